/*
 * A selectable payment option row that shows a logo, a title, a subtitle and a check icon. Tapping
 * the row only hands this view to the ItemSelectListener. It does not change the selection, so the
 * listener must call setChoose on this option and on any others. flag and platformType are ints
 * stored for the caller and never read inside the view.
 */
package cn.calvebex.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import apk.lib.widget.layout.RippleRelativeLayout;

import cn.calvebex.R;

import com.joanzapata.iconify.widget.IconTextView;

/**
 * 用于选择支付平台的组件
 */
public class PayPlatformChoose extends FrameLayout {
    private ImageView imgPayLogo;// 支付的平台logo
    private TextView txtTitle; // 选项标题
    private TextView txtSub; // 选项的底部
    private IconTextView txtToogle; // 选中标识
    private ItemSelectListener listener; // 选中监听器

    /**
     * A caller-defined value; this class only stores and returns it.
     */
    private int flag;
    /**
     * Holds the value from the last setChoose call and is false before any call.
     */
    private boolean isChoose; // 是否选中
    private int platformType;
    public void setItemSelectListener(ItemSelectListener listener) {
        this.listener = listener;
    }

    public PayPlatformChoose(Context context) {
        this(context, null);
    }

    public PayPlatformChoose(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PayPlatformChoose(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.component_choose_pay_platform, this, true);
        imgPayLogo = (ImageView) findViewById(R.id.imgPayLogo);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtSub = (TextView) findViewById(R.id.txtSub);
        txtToogle = (IconTextView) findViewById(R.id.txtToogle);

        RippleRelativeLayout layout = (RippleRelativeLayout) findViewById(R.id.container);
        layout.setOnRippleCompleteListener(new RippleRelativeLayout.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleRelativeLayout rippleView) {
                // Reports the tap once the ripple animation has finished; with no listener set,
                // the tap has no effect.
                if (listener != null) { // 选项被点击则触发其他部件的监听器
                    listener.itemChoose(PayPlatformChoose.this);
                }
            }
        });
    }

    public void setTitle(String title) {
        txtTitle.setText(title);
    }

    public void setSubTitle(String subTitle) {
        txtSub.setText(subTitle);
    }

    public void setImgPayLogo(Bitmap bitmap) {
        imgPayLogo.setImageBitmap(bitmap);
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public boolean isChoose() {
        return isChoose;
    }

    /**
     * The check mark is an icon-font glyph read from string resources, so selecting swaps both the
     * glyph and its colour, and isChoose is updated afterwards.
     */
    public void setChoose(boolean choose) {
        if (choose) {
            txtToogle.setText(getResources().getString(R.string.ion_android_checkbox_outline));
            txtToogle.setTextColor(getResources().getColor(R.color.primary_dark));
        } else {
            txtToogle.setText(getResources().getString(R.string.ion_android_checkbox_outline_blank));
            txtToogle.setTextColor(getResources().getColor(R.color.secondary_text));
        }
        isChoose = choose;
    }

    /**
     * 获取支付平台
     */
    public int getPlatformType() {
        return platformType;
    }

    /**
     * 设置支付平台
     */
    public void setPlatformType(int platformType) {
        // Only stored; nothing in this view depends on it.
        this.platformType = platformType;
    }

    /**
     * Implemented by the code that owns a group of options, which receives the tapped view itself.
     */
    public interface ItemSelectListener {
        void itemChoose(PayPlatformChoose platform);
    }
}
