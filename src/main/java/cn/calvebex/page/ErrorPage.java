/*
 * Error screen built on Pager. inflat supplies the error layout, viewBind looks up its icon, image
 * and message views, and the getters hand those views to callers to fill in. updateDataChange does
 * nothing, so content arrives only through the getters.
 */
package cn.calvebex.page;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import apk.lib.coder.Typer;

import cn.calvebex.R;

import com.joanzapata.iconify.widget.IconTextView;

public class ErrorPage extends Pager
{

	private IconTextView txtErrorIcon;
	public IconTextView getErrorIcon()
	{
		return txtErrorIcon;
	}

	public ImageView getErrorImage()
	{
		return imgErrorImage;
	}

	public TextView getErrorTxt()
	{
		return txtErrorTxt;
	}
	private ImageView imgErrorImage;
	private TextView txtErrorTxt;
	
	public ErrorPage(Context context, ViewGroup container)
	{
		super(context, container);
	}
	
	/**
	 * Binds against an already inflated view and skips inflat, so that view must contain the three
	 * ids looked up in viewBind.
	 */
	public ErrorPage(Context context, ViewGroup container, View rootView)
	{
		super(context, container, rootView);
	}
	

	@Override
	protected void viewBind(View rootView)
	{
		txtErrorIcon=findViewById(rootView,R.id.txtErrorIcon);
		imgErrorImage=findViewById(rootView,R.id.imgErrorImage);
		txtErrorTxt=findViewById(rootView,R.id.txtErrorTxt);
	}
	
	@Override
	protected View inflat(LayoutInflater inflater, ViewGroup container)
	{
		return inflater.inflate(R.layout.layout_error_page,container,false);
	}

	@Override
	public void updateDataChange(ArrayMap<String, Typer> data) 
	{
	}

	
}
