/*
 * A WebView with JavaScript turned on and a single WebViewClient. That client forwards
 * page-finished and error events to one CallBack, and asks the CallBack whether each link may load
 * inside this view. With no CallBack set, events are dropped and links load here.
 */
package apk.lib.widget.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 浏览器：页面完成、出错和是否在本控件内打开链接都交给CallBack
 */
public class Browser extends WebView {

	private CallBack callBack;

	public Browser(Context context) {
		// Delegating keeps the settings and client setup in one constructor.
		this(context, null);
	}

	@SuppressLint("SetJavaScriptEnabled")
	public Browser(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView from loading the URL. That happens only when a
				// CallBack exists and its isLoad returns false.
				return callBack != null && !callBack.isLoad(url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (callBack != null) callBack.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				if (callBack != null) callBack.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
	}

	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}

	public interface CallBack {
		void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

		void onPageFinished(WebView view, String url);

		/**
		 * @return true时链接在本控件内打开
		 */
		boolean isLoad(String url);
	}
}
