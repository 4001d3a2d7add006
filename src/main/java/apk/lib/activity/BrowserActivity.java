/*
 * Activity that shows a Browser view and loads the URL passed under the "url" extra. It adds a
 * toolbar and, whenever a page finishes, sets the toolbar title to that page's title. The static
 * startActivity helper writes the same extra and plays the default jump animation.
 */
package apk.lib.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

import apk.lib.R;
import apk.lib.utils.WidgetUtils;
import apk.lib.widget.view.Browser;

public class BrowserActivity extends DragLeftBackActivity {

    private Browser broswer;
    private Toolbar toolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browser_activity);
        // This is null when the activity is started without the "url" extra, and that null is
        // passed straight to loadUrl.
        String url = getIntent().getStringExtra("url");
        toolbar = WidgetUtils.addToolbarToActivity(this, null);
        broswer = findViewObject(R.id.broswer);
        broswer.setCallBack(new Browser.CallBack() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (view.getTitle()!=null){
                    WidgetUtils.setBaseToolbarTitle(toolbar, view.getTitle());
                }
            }

            @Override
            public boolean isLoad(String url) {
                // This answers true for every URL passed to it.
                return true;
            }

        });
        broswer.loadUrl(url);
    }

    /**
     * The extra key "url" here must match the key read in onCreate.
     */
    public static final void startActivity(Activity form,String url) {
        Intent intent = new Intent(form,BrowserActivity.class);
        intent.putExtra("url", url);
        form.startActivity(intent);
        ActivityJumpAnim anim = AbstractActivity.getDefulatJumpAnim();
        form.overridePendingTransition(anim.source, anim.target);

    }


}
