/*
 * Click handler that turns a ViewAction into navigation. Plain clicks and completed ripples on
 * either ripple layout all reach click, which runs the optional OnCliekLife callback first. It
 * then branches on the action name to open the in-app browser, start an activity by class name, or
 * open the system browser. Any other action name only runs the callback.
 */
package cn.calvebex.listener;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import apk.lib.widget.layout.RippleLinearLayout;
import apk.lib.widget.layout.RippleRelativeLayout;

import cn.calvebex.application.Actions;
import cn.calvebex.application.AppContext;
import cn.calvebex.application.ViewAction;

public class ActionsListener implements View.OnClickListener,RippleRelativeLayout.OnRippleCompleteListener,RippleLinearLayout.OnRippleCompleteListener
{

	private ViewAction viewAction;
	private OnCliekLife onCliekLife;

	public ActionsListener(ViewAction viewAction)
	{
		this.viewAction = viewAction;
	}
	@Override
	public void onClick(View v)
	{
		click(v);
	}

	public void setOnCliekLife(OnCliekLife onCliekLife)
	{
		this.onCliekLife = onCliekLife;
	}
	

	private void click(View v)
	{
		if (onCliekLife != null)
		{
			onCliekLife.after();
		}
		// Example: actionIntent "page", account "a1" and extarParams "x=1" give
		// "page?account=a1&x=1" in either browser branch; null or empty extras leave
		// "page?account=a1".
		String url = viewAction.getActionIntent()+"?account="+AppContext.getInstance().getAccount();
		if (viewAction.getActionName().equals(Actions.LOCAL_WEB_BROWSER))
		{
			if (viewAction.getExtarParams() != null&&!viewAction.getExtarParams().equals(""))
			{
				url += "&" + viewAction.getExtarParams();
			}
			openLocalBrowser(v.getContext(), url);
		}
		else if (viewAction.getActionName()
				 .equals(Actions.LOCATION_ACTIVITY))
		{
			try
			{
				// Here actionIntent is a fully qualified activity class name, and url is not used.
				// extarParams holds pairs joined by '&'; a pair without '=' is skipped. Only
				// ClassNotFoundException is caught.
				String extarParams = viewAction.getExtarParams();
				Class<?> clz = Class.forName(viewAction.getActionIntent());
				Intent intent = new Intent(v.getContext(), clz);
				String[] params = extarParams == null ? new String[0] : extarParams.split("&");
				Bundle bundle = new Bundle();
				for (String p:params)
				{
					// A pair with more than one '=' keeps only the text between the first two, so
					// "a=b=c" stores key a with value b.
					String[] param=p.split("=");
					if (param.length > 1)
						bundle.putString(param[0], param[1]);
				}
				intent.putExtras(bundle);
				v.getContext().startActivity(intent);
			}
			catch (ClassNotFoundException e)
			{
				e.printStackTrace();
			}
		}
		else if (viewAction.getActionName().equals(Actions.SYSTEM_WEB_BROWSER))
		{
			if (viewAction.getExtarParams() != null&&!viewAction.getExtarParams().equals(""))
			{
				url += "&" + viewAction.getExtarParams();
			}
			openSystemBrowser(v.getContext(), url);
		}
	}
	
	public final static void openSystemBrowser(Context c, String url)
	{
		Intent intent = new Intent();
		// Implicit VIEW intent on the parsed URI; if no app handles it, startActivity throws
		// ActivityNotFoundException.
		intent.setAction("android.intent.action.VIEW");
		Uri uri = Uri.parse(url);
		intent.setData(uri);
		c.startActivity(intent);
	}
	
	public static void openLocalBrowser(Context c,String url)
	{
		Intent intent = new Intent();
		// Resolved by this custom action, so some activity must declare it in an intent filter;
		// the page address travels in the "url" extra.
		intent.setAction("cn.calvebex.broswer");
		intent.putExtra("url",url);
		c.startActivity(intent);
	}
	public interface OnCliekLife
	{
		void after();
	}

	@Override
	public void onComplete(RippleRelativeLayout rippleView)
	{
		click(rippleView);
	}

	@Override
	public void onComplete(RippleLinearLayout rippleView)
	{
		click(rippleView);
	}


}
