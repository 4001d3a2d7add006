/*
 * Draws one shape in one colour: either a circle centred in the view or a rounded rectangle
 * anchored at the top-left, filled or outlined. onMeasure uses the preset width and height for any
 * axis measured AT_MOST and keeps the rectangle bounds matched to the measured size. onDraw reads
 * the current fields each time, so setters take effect on the next redraw. The shared Paint's
 * colour, style and stroke width are saved before drawing and restored afterwards.
 */
package apk.lib.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import apk.lib.R;

/**
 * 圆形View
 *
 */
public class CircleView extends View {

    /**
     * Values for drawType; any value other than TYPE_CIRCLE draws the rounded rectangle.
     */
    public static final int TYPE_ROUND = 0;
    public static final int TYPE_CIRCLE = 1;

    private int bgColor;
    private boolean isStoke;
    private float stokeWidth;
    /**
     * Fallback sizes in pixels, used only for axes measured AT_MOST; set through setWidth and
     * setHeight.
     */
    private int width = 10;
    private int height = 10;
    private Paint paint;

    private int drawType;
    private float roundRadius;
    private RectF rect;

    public CircleView(Context context) {
        this(context, null);
    }

    public CircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.CircleView, defStyle, 0);
        bgColor = array.getColor(R.styleable.CircleView_cv_color, 0xffff0000);
        drawType = array.getInt(R.styleable.CircleView_cv_type, TYPE_CIRCLE);
        roundRadius = array.getDimension(R.styleable.CircleView_cv_round_radius, 10);
        // Read as a plain float rather than a dimension, so no unit conversion is applied.
        stokeWidth = array.getFloat(R.styleable.CircleView_cv_stoke_width,1);
        array.recycle();

        rect = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int oldColor = paint.getColor();
        Paint.Style oldStyle = paint.getStyle();
        float oldStokeWidth = paint.getStrokeWidth();

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(bgColor);
        if (isStoke) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stokeWidth);
        } else {
            paint.setStyle(Paint.Style.FILL);
        }

        // The radius is half the measured width minus the stroke width when outlined, e.g. a 60x60
        // view with stroke 2 draws radius 28 at (30,30).
        if (drawType == TYPE_CIRCLE) {
            int w2 = getMeasuredWidth() / 2;
            int h2 = getMeasuredHeight() / 2;
            if (isStoke) {
                canvas.drawCircle(w2, h2, w2 - stokeWidth, paint);
            } else {
                canvas.drawCircle(w2, h2, w2, paint);
            }
        } else {
            rect.left = 0;
            rect.top = 0;
            // The rectangle ends stokeWidth short of the right and bottom edges even when filled,
            // e.g. 100x50 with width 1 spans 0,0 to 99,49.
            rect.right = getMeasuredWidth() - stokeWidth;
            rect.bottom = getMeasuredHeight() - stokeWidth;

            if (isStoke) {
                canvas.drawRoundRect(rect, roundRadius, roundRadius, paint);
            } else {
                canvas.drawRoundRect(rect, roundRadius, roundRadius, paint);
            }
        }

        paint.setColor(oldColor);
        paint.setStyle(oldStyle);
        paint.setStrokeWidth(oldStokeWidth);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode =   MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // When neither axis is AT_MOST, for example both EXACTLY, the size set by super.onMeasure
        // is kept.
        if(widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(width, height);
        } else if(widthMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(width, heightSize);
        } else if(heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(widthSize ,height);
        }
        // Bounds follow every measure; onDraw sets the same values again, so both places must
        // compute them the same way.
        rect.set(0,0,getMeasuredWidth() - stokeWidth,getMeasuredHeight() - stokeWidth);
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public boolean isStoke() {
        return isStoke;
    }

    public void setStoke(boolean isStoke) {
        this.isStoke = isStoke;
    }

    public float getStokeWidth() {
        return stokeWidth;
    }

    public void setStokeWidth(float stokeWidth) {
        this.stokeWidth = stokeWidth;
    }

    public void  setWidth(int width){
        this.width = width;
    }

    public void setHeight(int height){
        this.height = height;
    }

    public int getDrawType() {
        return drawType;
    }

    public void setDrawType(int drawType) {
        this.drawType = drawType;
    }

    public float getRoundRadius() {
        return roundRadius;
    }

    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
    }
}
