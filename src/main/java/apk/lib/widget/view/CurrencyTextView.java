/*
 * Shows a money amount by formatting it into the rmb string resource, and can enlarge the digits
 * and strike the text through. The resource is loaded only outside the layout editor, so the
 * format string is not available there.
 */
package apk.lib.widget.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import apk.lib.R;
import apk.lib.utils.AndroidUtils;

/**
 * 货币TextView
 *
 *
 */
public class CurrencyTextView extends TextView {

    private String rmb;

    public CurrencyTextView(Context context) {
        this(context, null);
    }

    public CurrencyTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CurrencyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            rmb = getResources().getString(R.string.rmb);
        }
    }

    /**
     * 设置金额在TextView中显示
     *
     * @param amount
     */
    public void setAmount(float amount) {
        // String.valueOf keeps Java float formatting, e.g. 12.5f becomes "12.5" and 10f becomes
        // "10.0".
        String amountText = String.valueOf(amount);
        // The rmb resource is used as the format, with the amount text passed as its argument.
        setText(String.format(rmb, amountText));
    }

    /**
     * 可以设置金额的字体大小
     *
     * @param size
     */
    public void setAmountSize(int size) {
        SpannableString span = new SpannableString(getText());
        // The span covers everything after the first character, so the text must already be set by
        // setAmount; size is in sp converted to pixels, and a later setAmount replaces the text
        // and drops the span.
        span.setSpan(new AbsoluteSizeSpan(AndroidUtils.sp2px(getContext(), size)), 1, getText().length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(span);
    }

    /**
     * 删除线
     */
    public void setDeleteLine(){
        // Changes only the paint flags; nothing is invalidated here, so the strike shows on the
        // next redraw.
        getPaint().setFlags(getPaint().getFlags() | Paint. STRIKE_THRU_TEXT_FLAG);
    }

}
