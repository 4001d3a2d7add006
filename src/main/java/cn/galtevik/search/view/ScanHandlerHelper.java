/*
 * Drives a QR scan from camera preview frames. Once the surface exists, initCamera opens the
 * camera, starts the preview and creates a main-thread CaptureHandler plus a decode HandlerThread.
 * Each requested preview frame is posted to DecodeHandler, which replies with decode_succeeded or
 * decode_failed. A failure requests the next frame. A success plays the beep, vibrates and
 * notifies listeners, and no new frame is requested until a restart_preview message arrives.
 * Autofocus repeats on its own timer through the capture handler. onResume and onPause must
 * bracket use, and onDestroy frees the beep player.
 */
package cn.galtevik.search.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.galtevik.search.R;
import cn.galtevik.search.decoding.ScanerHandler;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * 扫描辅助：在SurfaceView上打开相机预览，在解码线程里用zxing识别预览帧，识别成功后在主线程提示音、振动并通知监听
 */
public class ScanHandlerHelper implements ScanerHandler, SurfaceHolder.Callback {

	/**
	 * The delay in milliseconds between the end of one autofocus and the next request.
	 */
	private static final long AUTO_FOCUS_INTERVAL = 1500L;
	private final Activity activity;
	private final ViewfinderView viewfinderView;
	private final SurfaceView surfaceView;
	private final List<ScanResultListener> listeners = new ArrayList<ScanResultListener>();
	private final Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
	private Camera camera;
	private boolean hasSurface;
	private HandlerThread decodeThread;
	private Handler decodeHandler;
	private Handler captureHandler;
	private MediaPlayer beep;

	public ScanHandlerHelper(Activity activity, ViewfinderView viewfinderView, SurfaceView surfaceView) {
		this.activity = activity;
		this.viewfinderView = viewfinderView;
		this.surfaceView = surfaceView;
		// Only QR codes are tried and text is read as UTF-8. Possible points found while decoding
		// are passed to the viewfinder; this callback runs on the decode thread.
		hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ResultPointCallback() {
			public void foundPossibleResultPoint(ResultPoint point) {
				ScanHandlerHelper.this.viewfinderView.addPossibleResultPoint(point);
			}
		});
	}

	public void addScanResultListener(ScanResultListener listener) {
		listeners.add(listener);
	}

	public void onResume() {
		SurfaceHolder holder = surfaceView.getHolder();
		// After a pause the surface may still exist, so the camera opens at once; otherwise
		// surfaceCreated opens it.
		if (hasSurface) {
			initCamera(holder);
		} else {
			holder.addCallback(this);
		}
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// The player is created once and kept across pauses until onDestroy.
		if (beep == null) beep = MediaPlayer.create(activity, R.raw.beep);
	}

	public void onPause() {
		if (decodeThread != null) {
			// The quit message ends the decode looper after any frame it is working on, and join
			// waits at most 500 ms for that.
			Message.obtain(decodeHandler, R.id.quit).sendToTarget();
			try {
				decodeThread.join(500L);
			} catch (InterruptedException e) {
				// Restores the interrupt flag that catching the exception cleared.
				Thread.currentThread().interrupt();
			}
			decodeThread = null;
		}
		if (captureHandler != null) {
			// Drops pending autofocus and result messages. Nulling the handler makes late decode
			// results and late focus callbacks do nothing.
			captureHandler.removeCallbacksAndMessages(null);
			captureHandler = null;
		}
		if (camera != null) {
			// Clearing the callback before stopping means no further frame is sent to a decoder
			// that is quitting.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	public void onDestroy() {
		if (beep != null) {
			beep.release();
			beep = null;
		}
	}

	private void initCamera(SurfaceHolder holder) {
		// A second call while the camera is open does nothing, so surfaceCreated and onResume
		// cannot open it twice.
		if (camera != null) return;
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
		} catch (IOException | RuntimeException e) {
			// If open succeeded but setting the display failed, the camera is released rather than
			// left held.
			if (camera != null) camera.release();
			camera = null;
			return;
		}
		// Rotates the displayed preview by 90 degrees; the frames handed to the decoder keep the
		// camera's own orientation.
		camera.setDisplayOrientation(90);
		camera.startPreview();
		// Both handlers must exist before the frame and focus requests below use them.
		captureHandler = new CaptureHandler();
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new DecodeHandler(decodeThread.getLooper());
		restartPreviewAndDecode();
	}

	private void restartPreviewAndDecode() {
		requestPreviewFrame();
		requestAutoFocus();
		drawViewfinder();
	}

	private void requestPreviewFrame() {
		if (camera == null) return;
		// Size and target are captured now, so the callback that runs later posts to this
		// session's decode handler.
		final Camera.Size size = camera.getParameters().getPreviewSize();
		final Handler target = decodeHandler;
		camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
			public void onPreviewFrame(byte[] data, Camera cam) {
				// The frame size travels in arg1 and arg2, and the bytes travel in obj.
				Message.obtain(target, R.id.decode, size.width, size.height, data).sendToTarget();
			}
		});
	}

	private void requestAutoFocus() {
		if (camera == null) return;
		try {
			camera.autoFocus(new Camera.AutoFocusCallback() {
				public void onAutoFocus(boolean success, Camera cam) {
					// Whatever the focus outcome, focus is requested again after the interval
					// through the capture handler. That handler is null after onPause, which stops
					// the loop.
					if (captureHandler != null) captureHandler.sendEmptyMessageDelayed(R.id.auto_focus, AUTO_FOCUS_INTERVAL);
				}
			});
		} catch (RuntimeException e) {
			// 不支持对焦的相机
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// With the flag cleared, the next onResume waits for surfaceCreated instead of opening the
		// camera.
		hasSurface = false;
	}

	@Override
	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	@Override
	public Handler getHandler() {
		// This is null before the camera opens and after onPause.
		return captureHandler;
	}

	@Override
	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	@Override
	public void handleDecode(Result result, Bitmap bitmap) {
		if (beep != null) beep.start();
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) vibrator.vibrate(200L);
		viewfinderView.drawResultBitmap(bitmap);
		// Iterating over a copy lets a listener add listeners while it is being called.
		for (ScanResultListener listener : new ArrayList<ScanResultListener>(listeners)) {
			listener.success(result.getText(), bitmap);
		}
	}

	/**
	 * 主线程：按解码结果继续或结束
	 */
	private class CaptureHandler extends Handler {
		/**
		 * Bound to the main looper, so results and focus requests run on the UI thread whichever
		 * thread posts them.
		 */
		CaptureHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message message) {
			if (message.what == R.id.auto_focus) {
				requestAutoFocus();
			} else if (message.what == R.id.decode_succeeded) {
				Object[] decoded = (Object[]) message.obj;
				handleDecode((Result) decoded[0], (Bitmap) decoded[1]);
			} else if (message.what == R.id.decode_failed) {
				// A frame without a code asks for the next frame, which keeps scanning going.
				requestPreviewFrame();
			} else if (message.what == R.id.restart_preview) {
				restartPreviewAndDecode();
			}
		}
	}

	/**
	 * 解码线程
	 */
	private class DecodeHandler extends Handler {
		private final MultiFormatReader reader = new MultiFormatReader();

		DecodeHandler(Looper looper) {
			super(looper);
			// The reader is created with these hints and used only on the decode thread.
			reader.setHints(hints);
		}

		@Override
		public void handleMessage(Message message) {
			if (message.what == R.id.quit) {
				// Quitting this thread's looper lets the HandlerThread end.
				Looper.myLooper().quit();
			} else if (message.what == R.id.decode) {
				decode((byte[]) message.obj, message.arg1, message.arg2);
			}
		}

		private void decode(byte[] data, int width, int height) {
			// The handler is read once. A null target means onPause already stopped scanning, so
			// the frame is dropped.
			Handler target = captureHandler;
			if (target == null) return;
			Result result = null;
			PlanarYUVLuminanceSource source = null;
			try {
				// The whole frame is used as the scan area, without a horizontal flip.
				source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
				result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			} catch (ReaderException | IllegalArgumentException e) {
				// 本帧没有可识别的二维码
			} finally {
				// Resetting in finally keeps the state saved by decodeWithState from carrying into
				// the next frame, even after an exception.
				reader.reset();
			}
			if (result != null) {
				// The thumbnail is rendered from the same luminance source, so the bitmap shown is
				// a reduced copy of the scanned frame.
				int[] pixels = source.renderThumbnail();
				Bitmap thumbnail = Bitmap.createBitmap(pixels, source.getThumbnailWidth(), source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
				// The result and thumbnail travel together in an Object array, matching the
				// unpacking in CaptureHandler.
				Message.obtain(target, R.id.decode_succeeded, new Object[]{result, thumbnail}).sendToTarget();
			} else {
				Message.obtain(target, R.id.decode_failed).sendToTarget();
			}
		}
	}

	public interface ScanResultListener {
		void success(String result, Bitmap barcode);
	}
}
