/*
 * Shows a piece of text under a toolbar titled for scan results; start() passes the text through
 * the "text" extra, which onCreate reads back into the TextView. The scanner uses it both for raw
 * scan results and for server error messages.
 */
package cn.calvebex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import apk.lib.activity.DragLeftBackActivity;
import apk.lib.utils.WidgetUtils;

import cn.calvebex.R;

public class QRCodeScanResultActivity extends DragLeftBackActivity {

	private Toolbar baseToolbar;
	private TextView txtScanResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_qrcode_result);

		baseToolbar = WidgetUtils.addToolbarToActivity(this, null);
		WidgetUtils.setBaseToolbarTitle(baseToolbar, "扫描结果");
		txtScanResult = findViewObject(R.id.txtScanResult);
		txtScanResult.setText(getIntent().getStringExtra("text"));

	}

	public static final void start(Activity activity, String text) {
		Intent intent = new Intent(activity, QRCodeScanResultActivity.class);
		intent.putExtra("text", text);
		activity.startActivity(intent);
	}
}
