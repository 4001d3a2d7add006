/*
 * Requests the permissions passed in its intent and finishes with PERMISSIONS_GRANTED or
 * PERMISSIONS_DENIED as the result code. Callers read the outcome in onActivityResult under their
 * own request code. The static starter is the intended entry point, since it is what puts the
 * permission array into the intent.
 */
package cn.calvebex.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import apk.lib.activity.AbstractActivity;
import cn.calvebex.utils.PermissionsChecker;

/**
 * 权限申请页：申请传入的权限，全部授予时结果为0，被拒绝时为1
 */
public class PermissionsActivity extends AbstractActivity {

	public static final int PERMISSIONS_GRANTED = 0;
	public static final int PERMISSIONS_DENIED = 1;
	private static final String EXTRA_PERMISSIONS = "cn.calvebex.permission.extra_permission";
	private static final int PERMISSION_REQUEST_CODE = 0;

	/**
	 * The permissions travel as a string array extra, and the caller gets back its own requestCode
	 * in onActivityResult.
	 */
	public static void startActivityForResult(Activity activity, int requestCode, String... permissions) {
		Intent intent = new Intent(activity, PermissionsActivity.class);
		intent.putExtra(EXTRA_PERMISSIONS, permissions);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
		// A missing extra, or permissions that are all already held, skip the system dialog and
		// finish as granted.
		if (permissions == null || !new PermissionsChecker(this).lacksPermissions(permissions)) {
			allPermissionsGranted();
		} else {
			ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only answers to this screen's own request are handled.
		if (requestCode != PERMISSION_REQUEST_CODE) return;
		// A single denial ends the screen with PERMISSIONS_DENIED. An empty grantResults array
		// passes the loop and ends as granted.
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				setResult(PERMISSIONS_DENIED);
				finish();
				return;
			}
		}
		allPermissionsGranted();
	}

	private void allPermissionsGranted() {
		setResult(PERMISSIONS_GRANTED);
		finish();
	}
}
