package apk.lib.widget.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/**
 * 波纹效果：点击后从按下点扩散一个圆，持续duration毫秒，结束时执行完成回调
 */
class RippleEffect {

	private final View view;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int duration = 200;
	private float x = -1, y = -1;
	private long start;
	private boolean running;

	RippleEffect(View view) {
		this.view = view;
		paint.setColor(0x33000000);
		view.setWillNotDraw(false);
		view.setClickable(true);
	}

	void setDuration(int duration) {
		this.duration = duration;
	}

	void setColor(int color) {
		paint.setColor(color);
	}

	void onTouch(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			x = event.getX();
			y = event.getY();
		}
	}

	/**
	 * 开始波纹，结束后执行complete
	 */
	void start(Runnable complete) {
		if (x < 0) {
			x = view.getWidth() / 2f;
			y = view.getHeight() / 2f;
		}
		start = SystemClock.uptimeMillis();
		running = true;
		view.invalidate();
		view.postDelayed(complete, duration);
	}

	void draw(Canvas canvas) {
		if (!running) return;
		float progress = (SystemClock.uptimeMillis() - start) / (float) duration;
		if (progress >= 1) {
			running = false;
			x = y = -1;
			return;
		}
		float radius = (float) Math.hypot(view.getWidth(), view.getHeight()) * progress;
		canvas.drawCircle(x, y, radius, paint);
		view.postInvalidateOnAnimation();
	}
}
