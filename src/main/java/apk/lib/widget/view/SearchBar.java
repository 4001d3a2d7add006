/*
 * Builds a search field in code: a single-line EditText centred between a search icon on the left
 * and a clear icon on the right, styled from the SearchBar attributes. Text changes show or hide
 * the clear icon and are passed to the listener. A search or Enter action is also passed on, and
 * the keyboard is hidden when the listener returns true. After the first layout pass a one-shot
 * listener narrows the field to fit between the icons and hides the clear icon. Tapping the clear
 * icon empties the text, which runs the same change path.
 */
package apk.lib.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apk.lib.R;
import apk.lib.widget.adapter.TextWatcherAdapter;

import com.joanzapata.iconify.widget.IconTextView;

/**
 * 搜索框控件
 */

public class SearchBar extends RelativeLayout {

    private EditText        text;
    private IconTextView    searchIcon;
    private IconTextView    closeIcon;
    /**
     * Optional: every place that calls it checks for null first, so the bar works without a
     * listener.
     */
    private SearchBarListener searchBarListener;


    private int   iconColor;
    private int   hintColor;
    private float hintSize;
    private float searchIconSize;
    private float closeIconSize;
    private String hintText;
    /**
     * Read from android:imeOptions; unset means IME_ACTION_UNSPECIFIED. It decides which action
     * the keyboard reports to onEditorAction.
     */
    private int imeOptions;

    public SearchBar(Context context) {
        this(context, null);
    }

    public SearchBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Unset attributes fall back to grey 0xff727272 for icons and hint, 14sp for hint size and
        // 18sp for both icon sizes; sizes are held in pixels.
        float sp = getResources().getDisplayMetrics().scaledDensity;
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.SearchBar, defStyleAttr, 0);

        iconColor = typedArray.getColor(R.styleable.SearchBar_sb_icon_color, 0xff727272);
        hintColor = typedArray.getColor(R.styleable.SearchBar_sb_hint_color, 0xff727272);
        hintSize = typedArray.getDimension(R.styleable.SearchBar_sb_hint_size, 14f * sp);
        searchIconSize = typedArray.getDimension(R.styleable.SearchBar_sb_search_icon_size, 18f * sp);
        closeIconSize = typedArray.getDimension(R.styleable.SearchBar_sb_close_icon_size, 18f * sp);
        hintText = typedArray.getString(R.styleable.SearchBar_sb_hint_text);
        imeOptions = typedArray.getInt(R.styleable.SearchBar_android_imeOptions, EditorInfo.IME_ACTION_UNSPECIFIED);
        typedArray.recycle();

        text = new EditText(getContext());
        RelativeLayout.LayoutParams textLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        textLp.setMargins(0, 0, 0, 0);
        text.setPadding(0, 0, 0, 0);
        text.setBackgroundColor(0xffff0000);
        // A missing sb_hint_text attribute gives an empty hint rather than null.
        text.setHint(hintText == null ? "" : hintText);
        text.setImeOptions(imeOptions);
        text.setHintTextColor(hintColor);
        // The sizes were already converted to pixels, so COMPLEX_UNIT_PX keeps them from being
        // scaled a second time; typed text also uses the hint size and hint colour.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, hintSize);
        text.setTextColor(hintColor);
        textLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        text.setLayoutParams(textLp);
        text.setBackgroundColor(Color.TRANSPARENT);
        text.setSingleLine(true);
        addView(text);

        searchIcon = new IconTextView(getContext());
        searchIcon.setText("{fa-search}");
        searchIcon.setTextColor(iconColor);
        searchIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX, searchIconSize);
        RelativeLayout.LayoutParams searchIconLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Margins set this way are raw pixels, not dp.
        searchIconLp.leftMargin = 20;
        searchIconLp.addRule(RelativeLayout.CENTER_VERTICAL);
        searchIcon.setLayoutParams(searchIconLp);
        addView(searchIcon);

        closeIcon = new IconTextView(getContext());
        closeIcon.setText("{fa-times-circle-o}");
        closeIcon.setTextColor(iconColor);
        closeIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX, closeIconSize);
        RelativeLayout.LayoutParams closeIconLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        closeIconLp.rightMargin = 20;
        closeIconLp.addRule(RelativeLayout.CENTER_VERTICAL);
        closeIconLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeIcon.setLayoutParams(closeIconLp);
        addView(closeIcon);

        text.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is shown only while there is text to clear.
                if (s.length() > 0) {
                    closeIcon.setVisibility(View.VISIBLE);
                } else {
                    closeIcon.setVisibility(View.GONE);
                }
                if (searchBarListener != null) {
                    searchBarListener.onTextChanged(s);
                }
            }
        });

        text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles the keyboard's search action, and an Enter key event only when a
                // listener is set; any other action returns false, so the default handling runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && searchBarListener != null)) {
                    // The keyboard is hidden only when the listener says it handled the search,
                    // but the action is consumed either way.
                    if (searchBarListener != null && searchBarListener.onEditorAction(v, actionId, event)) {
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
                    }
                    return true;
                }
                return false;
            }
        });
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs once, when the bar and both icons have sizes: the field gets the bar width
                // minus twice each icon's width, for example 600 - 2*40 - 2*40 = 440 px.
                text.getLayoutParams().width = getWidth() - searchIcon.getWidth() * 2 - closeIcon.getWidth() * 2;
                // Removing the listener stops later layouts from resizing the field again and from
                // hiding the clear icon after text is typed.
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // The clear icon stays visible until this point so its width counts in the
                // calculation above; from now on afterTextChanged alone sets its visibility.
                closeIcon.setVisibility(GONE);
            }
        });

        closeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing goes through afterTextChanged, so the icon hides and the listener
                // receives the empty text.
                text.setText("");
            }
        });
    }

    public void setSearchBarListener(SearchBarListener searchBarListener) {
        this.searchBarListener = searchBarListener;
    }

    /**
     * The boolean returned by onEditorAction decides whether the keyboard is hidden.
     */
    public interface SearchBarListener {
        void onTextChanged(Editable s);

        boolean onEditorAction(TextView v, int actionId, KeyEvent event);
    }

    /**
     * Text set through the returned field still goes through the change listener and the
     * clear-icon toggle.
     */
    public EditText getEditText(){
        return text;
    }

    public void setHintText(String hint){
        text.setHint(hint);
    }

}
