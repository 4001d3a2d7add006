/*
 * Checks that the custom action resolves to BrowserActivity, then that the started screen's
 * toolbar holds the back button and its WebView was asked to load the url extra.
 */
package apk.lib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

import apk.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

	@Test
	public void theBrowserActionOpensTheGivenUrlUnderItsToolbar() {
		Intent intent = new Intent("cn.calvebex.broswer");
		intent.putExtra("url", "http://127.0.0.1:1/page.html");
		// Resolution goes through the declared intent filters, so this fails if no activity
		// declares the action.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		assertEquals(BrowserActivity.class.getName(), info.activityInfo.name);

		BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
		Toolbar toolbar = activity.findViewById(R.id.baseToolbar);
		assertNotNull(toolbar.findViewById(R.id.btnToBack));
		WebView web = activity.findViewById(R.id.broswer);
		// The shadow records the last url requested. The assertion does not depend on the page
		// actually loading from the unserved port.
		assertEquals("http://127.0.0.1:1/page.html", shadowOf(web).getLastLoadedUrl());
	}
}
