/*
 * Draws a scanning overlay: the area outside a centred square is darkened, or tinted once a result
 * exists, and the square then shows either the result bitmap or a green frame with a moving scan
 * line and the candidate points gathered since the last frame. While no result bitmap is set, each
 * draw schedules a redraw of the square 80 ms later, which animates the line. drawResultBitmap
 * stops that loop and drawViewfinder restarts it. addPossibleResultPoint and onDraw share the
 * point list under the view's lock.
 */
package cn.galtevik.search.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import cn.galtevik.search.R;

import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 取景框：框外蒙层，框线和扫描线，识别出的点；识别成功后显示结果图
 */
public final class ViewfinderView extends View {

	private static final long ANIMATION_DELAY = 80L;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int maskColor;
	private final int resultColor;
	private final int resultPointColor;
	private Bitmap resultBitmap;
	/**
	 * Holds the points gathered since the last draw. onDraw replaces this list rather than
	 * clearing it, and every access holds the lock on this.
	 */
	private List<ResultPoint> possibleResultPoints = new ArrayList<ResultPoint>();
	/**
	 * The scan line's offset below the frame top. It grows 6 px per draw and wraps at the frame
	 * height.
	 */
	private int scanLine;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maskColor = getResources().getColor(R.color.viewfinder_mask);
		resultColor = getResources().getColor(R.color.result_view);
		resultPointColor = getResources().getColor(R.color.possible_result_points);
	}

	/**
	 * 取景框：居中的正方形，边长为较短边的五分之三
	 */
	private Rect getFramingRect() {
		// Example: a 1080x1920 view gives size 1080*3/5 = 648, left (1080-648)/2 = 216 and top
		// (1920-648)/2 = 636.
		int size = Math.min(getWidth(), getHeight()) * 3 / 5;
		int left = (getWidth() - size) / 2, top = (getHeight() - size) / 2;
		return new Rect(left, top, left + size, top + size);
	}

	@Override
	public void onDraw(Canvas canvas) {
		Rect frame = getFramingRect();
		int width = getWidth(), height = getHeight();
		paint.setColor(resultBitmap != null ? resultColor : maskColor);
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
		canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
		canvas.drawRect(0, frame.bottom + 1, width, height, paint);
		// The early return skips postInvalidateDelayed, so redrawing stops until drawViewfinder
		// clears the bitmap.
		if (resultBitmap != null) {
			canvas.drawBitmap(resultBitmap, null, frame, paint);
			return;
		}
		paint.setColor(0xFF4CAF50);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
		canvas.drawRect(frame, paint);
		// The paint is shared, so its style goes back to FILL after the stroke; the scan line and
		// the dots are filled.
		paint.setStyle(Paint.Style.FILL);
		// Math.max keeps the modulus non-zero before layout. With a 648 px frame, 642 becomes 648
		// % 648 = 0, back at the top.
		scanLine = (scanLine + 6) % Math.max(1, frame.height());
		canvas.drawRect(frame.left + 4, frame.top + scanLine, frame.right - 4, frame.top + scanLine + 3, paint);
		paint.setColor(resultPointColor);
		List<ResultPoint> points;
		// Swapping the list under the lock means points added during drawing land in the new list,
		// and each point is drawn once.
		synchronized (this) {
			points = possibleResultPoints;
			possibleResultPoints = new ArrayList<ResultPoint>();
		}
		for (ResultPoint point : points) {
			// Scales view coordinates into the frame. For x = 540 in a 1080-wide view with the
			// frame above: 216 + 540*648/1080 = 540.
			canvas.drawCircle(frame.left + point.getX() * frame.width() / Math.max(1, width), frame.top + point.getY() * frame.height() / Math.max(1, height), 6, paint);
		}
		postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
	}

	public void drawViewfinder() {
		resultBitmap = null;
		invalidate();
	}

	public void drawResultBitmap(Bitmap barcode) {
		resultBitmap = barcode;
		invalidate();
	}

	public synchronized void addPossibleResultPoint(ResultPoint point) {
		possibleResultPoints.add(point);
	}
}
