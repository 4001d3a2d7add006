/*
 * Shows the encyclopedia channel: a toolbar with a fixed title over a browser view that loads one
 * fixed article page when the page view is created. The browser callback ignores load errors. It
 * reads the finished page's title into a local that nothing uses. It answers true for every URL
 * asked about in isLoad.
 */
package cn.calvebex.fragment;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import apk.lib.activity.AbstractFragment;
import apk.lib.utils.WidgetUtils;
import apk.lib.widget.view.Browser;

import cn.calvebex.R;
import cn.calvebex.utils.AppUtils;

/**
 *百科频道
 */
public class DocPageFragment extends AbstractFragment {
    private Browser broswer;
    private Toolbar toolbar;
    @Override
    protected void createPageView(ViewGroup container, Bundle savedInstanceState) {
        broswer=findViewById(R.id.broswer);
        toolbar=findViewById(R.id.toolbar);
        ((TextView)toolbar.findViewById(R.id.txtTitle)).setText("百科");
        // Uses the app-wide elevation value so this toolbar matches the other channel pages.
        WidgetUtils.setElevation(toolbar,AppUtils.ELEVATION);
        broswer.setCallBack(new Browser.CallBack() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                String title=view.getTitle();
            }

            @Override
            public boolean isLoad(String url) {
                // Returns true for any URL, with no filtering by host or path.
                return true;
            }
        });
        broswer.loadUrl("http://www.appsite.example/app_article/baike.htm");
    }

    @Override
    protected int getFragmentLayoutResource() {
        return R.layout.fragment_doc_page;
    }

}
