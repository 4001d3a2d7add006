/*
 * Draws the letters A to Z stacked in equal-height cells down the view and reports which letter
 * the finger is over. onSizeChanged derives cell width and height from the measured size. onDraw
 * centres each letter in its cell and highlights the current one. onTouchEvent maps the touch's y
 * position to a cell index and calls the listener only when the letter changes. The default
 * listener only logs, so callers supply their own through setOnLetterUpdateListener.
 */
package apk.lib.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import apk.lib.utils.Logger;

/**
 * 一个字母索引的view
 *
 */
public class FastIndexBar extends View {

    private Logger logger = Logger.getLogger(FastIndexBar.class);

    private int cellWidth;
    private float cellHeight;

    /**
     * Letter currently touched; empty until the first touch and kept after the finger lifts, so
     * its highlight remains.
     */
    private String touctString = "";

    private String[] searchIndex = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private OnLetterUpdateListener listener;

    public void setOnLetterUpdateListener(OnLetterUpdateListener listener) {
        this.listener = listener;
    }

    public FastIndexBar(Context context, AttributeSet attr, int defRef) {
        super(context, attr, defRef);
        mPaint.setColor(Color.WHITE);
        mPaint.setTypeface(Typeface.DEFAULT_BOLD);
        listener = new OnLetterUpdateListener() {

            @Override
            public void onLetterUpdate(String letter) {
                logger.e("letter:" + letter);

            }
        };
        bounds = new Rect();
    }

    public FastIndexBar(Context context) {
        this(context, null);
    }

    public FastIndexBar(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    private Rect bounds;

    @Override
    protected void onDraw(Canvas canvas) {
        // Text size is 40% of the bar's width, e.g. 30px for a 75px-wide bar.
        mPaint.setTextSize((float) (cellWidth * 0.4));
        for (int i = 0; i < searchIndex.length; i++) {
            String text = searchIndex[i];
            // Centres each letter horizontally by its measured width.
            float xPos = cellWidth / 2.0F - mPaint.measureText(text) / 2.0F;
            int x = (int) xPos;

            mPaint.getTextBounds(text, 0, text.length(), bounds);
            int textHeight = bounds.height();
            // Baseline is the cell's middle plus half the glyph's bounds height, offset by i
            // cells; with 20px cells, a 10px-high letter at i = 2 lands at 10 + 5 + 40 = 55.
            float yPos = cellHeight / 2.0F + textHeight / 2.0F + i * cellHeight;

            int y = (int) yPos;
            if (touctString.equals(text)) {
                mPaint.setColor(Color.rgb(37, 155, 36));
            } else {
                mPaint.setColor(Color.rgb(97, 97, 97));
            }
            canvas.drawText(text, x, y, mPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        cellWidth = getMeasuredWidth();
        int mHeight = getMeasuredHeight();
        // Height is split evenly over the 26 letters, e.g. 520px gives 20px per cell.
        cellHeight = mHeight * 1.0F / searchIndex.length;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = MotionEventCompat.getActionMasked(event);
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                Log.e("tag", "move next");
                // falls through to share the letter lookup with ACTION_DOWN
            case MotionEvent.ACTION_DOWN:
                float yAxis = event.getY();
                // Truncation maps y to a cell, e.g. y = 45 with 20px cells gives index 2, letter
                // C; indices past the last cell fail the check below and are ignored.
                int index = (int) (yAxis / cellHeight);
                if (index >= 0 && index < searchIndex.length) {
                    if (!touctString.equals(searchIndex[index])) {
                        touctString = searchIndex[index];
                        listener.onLetterUpdate(touctString);
                    }
                }
                break;

        }
        // Redraws after every event, including up and cancel, and consumes every event so later
        // moves keep arriving.
        invalidate();
        return true;
    }

    public interface OnLetterUpdateListener {
        void onLetterUpdate(String letter);
    }
}
