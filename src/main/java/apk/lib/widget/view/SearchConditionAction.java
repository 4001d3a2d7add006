/*
 * A clickable bar with a centred label and a right-aligned icon, built in code from the
 * SearchConditionAction attributes on top of RippleRelativeLayout. It keeps an up/down toggle
 * state that starts as up. Each click flips the state and then passes the bar, both child views
 * and the new state to the registered listener. A click changes only the state value, so any
 * change to the label or icon is left to the listener through the views it receives.
 */
package apk.lib.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apk.lib.R;
import apk.lib.widget.layout.RippleRelativeLayout;

import com.joanzapata.iconify.widget.IconTextView;

public class SearchConditionAction extends RippleRelativeLayout {

    /**
     * The two toggle values; the click handler treats any value other than DOWN as up.
     */
    public static final int TOOGLE_STATUS_UP   = 0;
    public static final int TOOGLE_STATUS_DOWN = 1;
    /**
     * Holds TOOGLE_STATUS_UP or TOOGLE_STATUS_DOWN; it is set to UP during construction, before
     * the attributes are read.
     */
    private int               toogleStatus;
    private TextView          textView;
    private IconTextView      iconTextView;
    private String            text;
    private String            icon;
    private int               textColor;
    private int               iconColor;
    private float             textSize;
    private float             iconSize;

    private OnSearchConditionActionClickListener searchConditionActionClickListener;

    public SearchConditionAction(Context context) {
        this(context, null);
    }

    public SearchConditionAction(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchConditionAction(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setToogleStatusUp();
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.SearchConditionAction, defStyleAttr, 0);
        // text and icon are null when their attributes are unset; the defaults are applied when
        // the views are built.
        text = typedArray.getString(R.styleable.SearchConditionAction_sca_text);
        icon = typedArray.getString(R.styleable.SearchConditionAction_sca_icon);
        // Unset attributes fall back to 0xff212121 for text and icon, 16sp for text size and 14sp
        // for icon size; sizes are held in pixels.
        float sp = getResources().getDisplayMetrics().scaledDensity;
        textColor = typedArray.getColor(R.styleable.SearchConditionAction_sca_text_color, 0xff212121);
        iconColor = typedArray.getColor(R.styleable.SearchConditionAction_sca_icon_color, 0xff212121);
        textSize = typedArray.getDimension(R.styleable.SearchConditionAction_sca_text_size, 16f * sp);
        iconSize = typedArray.getDimension(R.styleable.SearchConditionAction_sca_icon_size, 14f * sp);
        typedArray.recycle();

        textView = new TextView(getContext());
        textView.setText(text != null ? text : "请输入内容");
        textView.setTextColor(textColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        RelativeLayout.LayoutParams textViewLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textViewLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        textView.setLayoutParams(textViewLp);
        addView(textView);

        iconTextView = new IconTextView(getContext());
        // The icon string is Iconify markup in braces, drawn by IconTextView.
        iconTextView.setText(icon != null ? icon : "{fa-caret-down}");
        iconTextView.setTextColor(iconColor);
        iconTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconSize);
        RelativeLayout.LayoutParams iconTextViewLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        iconTextViewLp.addRule(RelativeLayout.CENTER_VERTICAL);
        iconTextViewLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // A raw 20 px gap from the right edge, not dp.
        iconTextViewLp.rightMargin = 20;
        iconTextView.setLayoutParams(iconTextViewLp);
        addView(iconTextView);

        setDefaultEffect();

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state flips before the listener is notified, so the listener gets the state
                // after the click: a bar that is up reports DOWN on its first click.
                if (getToogleStatus() == TOOGLE_STATUS_DOWN) {
                    setToogleStatusUp();
                } else {
                    setToogleStatusDown();
                }
                // With no listener, a click only flips the state.
                if (searchConditionActionClickListener != null) {
                    searchConditionActionClickListener.onSearchConditionActionClick(SearchConditionAction.this, textView, iconTextView, toogleStatus);
                }
            }
        });
    }

    public OnSearchConditionActionClickListener getSearchConditionActionClickListener() {
        return searchConditionActionClickListener;
    }

    /**
     * Passing null stops the notifications; clicks still flip the state.
     */
    public void setSearchConditionActionClickListener(OnSearchConditionActionClickListener searchConditionActionClickListener) {
        this.searchConditionActionClickListener = searchConditionActionClickListener;
    }

    public int getToogleStatus() {
        return toogleStatus;
    }

    /**
     * Sets the state without notifying the listener and without changing either view.
     */
    public void setToogleStatusUp() {
        this.toogleStatus = TOOGLE_STATUS_UP;
    }

    public void setToogleStatusDown() {
        this.toogleStatus = TOOGLE_STATUS_DOWN;
    }

    /**
     * Returns the colour read at construction, even if the text view's colour has since been
     * changed.
     */
    public int getTextColor() {
        return textColor;
    }

    public int getIconColor() {
        return iconColor;
    }

    public TextView getTextView() {
        return textView;
    }

    public IconTextView getIconTextView() {
        return iconTextView;
    }

    /**
     * Called after each click with the status already flipped.
     */
    public interface OnSearchConditionActionClickListener {
        void onSearchConditionActionClick(SearchConditionAction searchConditionAction, TextView textView, IconTextView iconTextView, int toogleStatus);
    }

}
