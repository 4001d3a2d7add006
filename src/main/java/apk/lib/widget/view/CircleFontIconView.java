/*
 * Stacks a CircleView shape and a centred IconTextView glyph in a FrameLayout to show an icon
 * inside a filled or outlined circle or rounded rectangle. The constructor reads all styling from
 * XML attributes and combines the alpha attribute with the background colour. It then builds both
 * children, adding the shape first so the glyph draws on top. Most setters store the value and
 * forward it to the matching child, and the getters return the stored copies. Changes made
 * directly through getIcon or getCircleView are not reflected in those fields.
 */
package apk.lib.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;

import apk.lib.R;
import apk.lib.utils.ColorUtil;
import apk.lib.utils.Logger;

import com.joanzapata.iconify.widget.IconTextView;

/**
 * 带文字的图标，图标在圆圈中
 *
 */
public class CircleFontIconView extends FrameLayout {

    private static  final Logger logger = Logger
            .getLogger(CircleFontIconView.class);

    /**
     * Passed as both width and height of the shape in pixels, so it is the shape's full size; 40px
     * when the attribute is absent.
     */
    private float radius;
    private String iconText;
    private int iconColor;
    private float iconSize;
    private int bgAlpha;
    private int bgColor;
    private boolean isStoke;
    private float stokeWidth;
    private int drawType;
    private float roundRadius;
    private CircleView circle;
    private IconTextView icon;

    public CircleFontIconView(Context context) {
        this(context, null);
    }

    public CircleFontIconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleFontIconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.CircleFontIconView, defStyle, 0);
        radius = array.getDimension(R.styleable.CircleFontIconView_cfiv_radius, 40);
        iconText = array.getString(R.styleable.CircleFontIconView_cfiv_icon);
        iconColor = array.getColor(R.styleable.CircleFontIconView_cfiv_iconColor, 0xffffffff);
        // The default is 12sp converted to pixels through scaledDensity, e.g. 24px at
        // scaledDensity 2.
        iconSize = array.getDimension(R.styleable.CircleFontIconView_cfiv_iconSize, 12 * getResources().getDisplayMetrics().scaledDensity);
        bgAlpha = array.getInt(R.styleable.CircleFontIconView_cfiv_bg_alpha, 0xff);
        bgColor = array.getColor(R.styleable.CircleFontIconView_cfiv_color, 0xffff0000);
        // bgColor is replaced by ColorUtil.changeAlpha's result for the alpha attribute (0xff by
        // default), and that result is what the shape receives.
        bgColor = ColorUtil.changeAlpha(bgColor, bgAlpha);
        isStoke = array.getBoolean(R.styleable.CircleFontIconView_cfiv_isStoke, false);
        stokeWidth = array.getDimension(R.styleable.CircleFontIconView_cfiv_stoke_width, 1);
        drawType = array.getInt(R.styleable.CircleFontIconView_cfiv_type, CircleView.TYPE_CIRCLE);
        roundRadius = array.getDimension(R.styleable.CircleFontIconView_cfiv_round_radius, 10);
        array.recycle();

        circle = new CircleView(getContext());
        // CircleView uses these sizes only for axes measured AT_MOST, for example when this frame
        // wraps its content.
        circle.setWidth((int)radius);
        circle.setHeight((int)radius);
        circle.setBgColor(bgColor);
        circle.setStoke(isStoke);
        circle.setStokeWidth(stokeWidth);
        circle.setDrawType(drawType);
        circle.setRoundRadius(roundRadius);
        addView(circle);

        icon = new IconTextView(getContext());
        // Null icon text becomes an empty string, so the glyph view is never given null.
        icon.setText(iconText == null ?"" : iconText);
        // Pixel unit matches the dimension read above, so the size is not scaled a second time.
        icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconSize);
        icon.setTextColor(iconColor);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        addView(icon,lp);

    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
        // The shape does not request a new layout itself, so the new size applies at its next
        // measure.
        circle.setWidth((int)radius);
        circle.setHeight((int)radius);
    }

    public String getIconText() {
        return iconText;
    }

    public void setIconText(String iconText) {
        this.iconText = iconText;
        icon.setText(iconText == null ?"" : iconText);
    }

    public float getIconSize() {
        return iconSize;
    }

    public void setIconSize(float iconSize) {
        this.iconSize = iconSize;
        // The one-argument TextView setTextSize treats the value as sp, unlike the pixel unit used
        // in the constructor.
        icon.setTextSize(iconSize);
    }

    public int getIconColor() {
        return iconColor;
    }

    public void setIconColor(int iconColor) {
        this.iconColor = iconColor;
        icon.setTextColor(iconColor);
    }

    public IconTextView getIcon(){
        return icon;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
        circle.setBgColor(bgColor);
    }

    /**
     * Only the shape's colour changes; bgColor and bgAlpha keep their values, so each call starts
     * from the same stored colour and getBgColorAlpha still returns the XML value.
     */
    public void setBgColorAlpha(int alpha){
        int color = ColorUtil.changeAlpha(this.bgColor, alpha);
        circle.setBgColor(color);
        circle.invalidate();
    }

    public int getBgColorAlpha(){
        return bgAlpha;
    }

    public CircleView getCircleView(){
        return circle;
    }

    public boolean isStoke() {
        return isStoke;
    }

    public void setStoke(boolean isStoke) {
        this.isStoke = isStoke;
        circle.setStoke(isStoke);
    }

    public float getStokeWidth() {
        return stokeWidth;
    }

    public void setStokeWidth(float stokeWidth) {
        this.stokeWidth = stokeWidth;
        circle.setStokeWidth(stokeWidth);
    }

    public float getRoundRadius() {
        return roundRadius;
    }

    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
        circle.setRoundRadius(roundRadius);
    }

    public int getDrawType() {
        return drawType;
    }

    public void setDrawType(int drawType) {
        this.drawType = drawType;
        circle.setDrawType(drawType);
    }
}
