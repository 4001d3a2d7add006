/*
 * Drives the QR scanner without a real camera. A test opens the scanner from the main screen,
 * fires the surface callbacks so the screen opens its camera, reads that camera out of private
 * fields, and feeds it one synthetic preview frame that holds a QR code. The screen opened next
 * shows how the decoded text was routed: a store's pay code goes to that store's on-site payment,
 * and plain text goes to the result page.
 */
package cn.calvebex.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.calvebex.R;
import cn.calvebex.Wait;
import cn.calvebex.application.AppTestSupport;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.reflect.Field;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScanJobsTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.start();
		StartTest.started();
	}

	/** The scanner opened from the 发现 tab, its camera previewing on the screen's surface. */
	static Camera scanner(QRCodeScanActivity scan) throws Exception {
		SurfaceView surface = scan.findViewById(R.id.surfaceView);
		SurfaceHolder holder = surface.getHolder();
		// Robolectric's fake holder never creates a surface by itself, so each registered callback
		// is told that the surface exists. That is the point at which the screen opens its camera.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// Reflection reaches the camera through the screen's private scanHelper field and then the
		// helper's camera field.
		Object helper = field(scan, "scanHelper");
		return (Camera) field(helper, "camera");
	}

	static Object field(Object owner, String name) throws Exception {
		// getDeclaredField looks only at the object's own class, not its superclasses, so a field
		// inherited from a parent throws NoSuchFieldException.
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** A preview frame (NV21) of the camera's size, showing a QR code of the text. */
	static void showQrCode(Camera camera, String text) throws Exception {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The code fills three quarters of the shorter side; a 640×480 preview, for example, gives
		// a 360-pixel square.
		int side = Math.min(size.width, size.height) * 3 / 4;
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side, Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
		// An NV21 frame holds width×height luminance bytes followed by half as many interleaved
		// chroma bytes; 640×480 gives 460800 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// Every byte starts light, so the only dark pixels are the code's modules.
		java.util.Arrays.fill(frame, (byte) 0xF0);
		int left = (size.width - side) / 2, top = (size.height - side) / 2;
		for (int y = 0; y < side; y++) {
			for (int x = 0; x < side; x++) {
				// Only the luminance plane is written, row by row: module (x, y) lands at row
				// top+y and column left+x. For the 640×480 example, left is 140 and top is 60.
				if (code.get(x, y)) frame[(top + y) * size.width + left + x] = 0x10;
			}
		}
		// The frame is handed to the camera's preview callback as if the camera had captured it,
		// which starts decoding.
		shadowOf(camera).invokePreviewCallback(frame);
	}

	static QRCodeScanActivity openScanner() throws Exception {
		final UserFrameworkActivity main = Robolectric.buildActivity(UserFrameworkActivity.class).setup().get();
		main.findViewById(R.id.btnSearchQrCode).performClick();
		return Wait.opened(QRCodeScanActivity.class);
	}

	@Test
	public void aStoresCodeOpensItsOnSitePayment() throws Exception {
		// The store's pay code is tested while logged in; the plain-text test runs logged out.
		Wait.until(AccountJobsTest.logIn(AccountJobsTest.PHONE, "123456")::isFinishing);
		QRCodeScanActivity scan = openScanner();
		Camera camera = scanner(scan);
		showQrCode(camera, "offline_store_scan_pay/s3");
		OfflineStorePaymentOrder pay = Wait.opened(OfflineStorePaymentOrder.class);
		assertEquals("s3", pay.getIntent().getStringExtra("storeid"));
		assertEquals("宽窄巷子茶馆", pay.getIntent().getStringExtra("storeName"));
		// The rate extra comes from the server's data for store s3.
		assertEquals(10.0, pay.getIntent().getDoubleExtra("rate", 0), 0);
	}

	@Test
	public void plainTextShowsOnTheResultPage() throws Exception {
		QRCodeScanActivity scan = openScanner();
		Camera camera = scanner(scan);
		showQrCode(camera, "茶馆 WiFi: tea-2016");
		QRCodeScanResultActivity result = Wait.opened(QRCodeScanResultActivity.class);
		assertEquals("茶馆 WiFi: tea-2016", StoreJobsTest.text(result, R.id.txtScanResult));
	}
}
