/*
 * Page header built on Pager, holding a banner, two fixed action buttons, a more button and an
 * announcement list. viewBind finds the views, puts one placeholder image in the banner with
 * autoplay off, and styles the two buttons. updateDataChange later replaces the banner pages and
 * the announcement rows from server data, wiring each one to an ActionsListener. The three button
 * getters let the caller attach handlers, since none are set here.
 */
package cn.calvebex.page;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import apk.lib.coder.Typer;
import apk.lib.image.ImageUtils;
import apk.lib.widget.banner.Banner;
import apk.lib.widget.layout.RippleRelativeLayout;
import apk.lib.widget.view.CircleImageView;

import cn.calvebex.R;
import cn.calvebex.application.Actions;
import cn.calvebex.application.AppContext;
import cn.calvebex.application.ViewAction;
import cn.calvebex.listener.ActionsListener;

import java.util.ArrayList;
import java.util.List;

public class FoundHeaderPage extends Pager
{

	private Banner banner;
	private RippleRelativeLayout btnOpenShopMall;
	private RippleRelativeLayout btnOpenTeaHouse;
	private RippleRelativeLayout btnMore;
	private LinearLayout layoutAnnouncement;

	public FoundHeaderPage(Context context, ViewGroup container)
	{
		super(context, container);
	}
	
	@Override
	protected View inflat(LayoutInflater inflater, ViewGroup container)
	{
		// Inflates with a null parent, so the root's layout_ attributes are not applied and
		// nothing is attached to the container.
		return inflater.inflate(R.layout.layout_found_page_header,null);
	}


	@Override
	public void updateDataChange(ArrayMap<String, Typer> data)
	{
		AppContext ctx=AppContext.getInstance();
		// The banner and announcement sections are checked separately, so a map may carry either
		// key, both or neither. A missing key or an empty list leaves that section as it was.
		if(data!=null){
			if(data.containsKey("bannerPage")){
				List<ArrayMap<String, Typer>> bannerList=data.get("bannerPage").getList();
				if (!bannerList.isEmpty())
				{
					List<View> views=banner.getViews();
					// Clearing first drops the placeholder from initBanner, or the pages of an
					// earlier update, before the new ones are added.
					views.clear();
					for(ArrayMap<String, Typer> bannerData:bannerList){
						ImageView imageView=new ImageView(getContext());
						imageView.setScaleType(ImageView.ScaleType.FIT_XY);
						imageView.setImageResource(R.mipmap.empty_4_3);
						
						//load banner image
						String url=bannerData.get("url").getString();
						// Image paths are joined onto the image server URL, and each image is
						// requested at the banner's layout-param size while the empty_4_3
						// placeholder shows.
						url=ctx.getImageServerUrl()+url;
						ctx.getImageLoader().loadImage(url,imageView,banner.getLayoutParams().width,banner.getLayoutParams().height);
						//register banner jump action
						ViewAction viewAction=new ViewAction();
						viewAction.setActionIntent(bannerData.get("actionIntent").getString());
						viewAction.setActionName(Actions.getActions(bannerData.get("actionName").getInt(1)));
						viewAction.setExtarParams(bannerData.get("extarParams").getString());
						imageView.setOnClickListener(new ActionsListener(viewAction));
						views.add(imageView);
					}
					// Autoplay needs at least three pages: two banners stay still, while three or
					// more rotate.
					if(views.size()>=3){
						banner.setAutoPlayAble(true);
					}else{
						banner.setAutoPlayAble(false);
					}
					banner.setViews(views);
					banner.getAdapter().notifyDataSetChanged();
				}
			}
		}
		if(data!=null){
			if(data.containsKey("announcement")){
				List<ArrayMap<String, Typer>> announcementList=data.get("announcement").getList();
				if(!announcementList.isEmpty()){
					layoutAnnouncement.setVisibility(View.VISIBLE);
					// Old rows are removed so that repeated updates replace the list rather than
					// append to it.
					layoutAnnouncement.removeAllViews();
					LayoutInflater inflate=LayoutInflater.from(getContext());
					int index=0;
					for(ArrayMap<String, Typer> announ:announcementList){
						View al=inflate.inflate(R.layout.component_announcement_1,layoutAnnouncement,false);
						layoutAnnouncement.addView(al);
						// Only the first row gets the top-and-bottom border; later rows keep the
						// layout's own background.
						if(index==0){
							al.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.border_top_bottom));
						}
						ImageView imgContent=(ImageView)al.findViewById(R.id.imgContent);
						ctx.getImageLoader().loadImage(ctx.getImageServerUrl()+announ.get("contentImage").getString(),imgContent,imgContent.getLayoutParams().width,imgContent.getLayoutParams().height);
						
						ImageView imgTitle=(ImageView)al.findViewById(R.id.imgTitle);
						ctx.getImageLoader().loadImage(ctx.getImageServerUrl()+announ.get("headImage").getString(),imgTitle,imgTitle.getLayoutParams().width,imgTitle.getLayoutParams().height);
						
						TextView txtTitle=(TextView)al.findViewById(R.id.txtTitle);
						txtTitle.setText(announ.get("title").getString());
						
						TextView txtContent=(TextView)al.findViewById(R.id.txtContent);
						txtContent.setText(announ.get("contentText").getString());
						
						TextView txtSubContent=(TextView)al.findViewById(R.id.txtSubContent);
						txtSubContent.setText(announ.get("contentSubText").getString());
						
						RippleRelativeLayout btnAction=(RippleRelativeLayout)al.findViewById(R.id.btnAction);
						ViewAction viewAction=new ViewAction();
						viewAction.setActionIntent(announ.get("actionIntent").getString());
						viewAction.setActionName(Actions.getActions(announ.get("actionName").getInt(2)));
						viewAction.setExtarParams(announ.get("extarParams").getString());
						// Each row gets its own ViewAction and listener, fired when that row's
						// button finishes its ripple.
						btnAction.setOnRippleCompleteListener(new ActionsListener(viewAction));
						
						TextView btnActionText=(TextView)al.findViewById(R.id.btnActionText);
						btnActionText.setText(announ.get("buttonText").getString());
						
						TextView txtSubAction=(TextView)al.findViewById(R.id.txtSubAction);
						txtSubAction.setText(announ.get("buttonSubText").getString());
						
						index++;
					}
				}
			}
		}

	}


	@Override
	protected void viewBind(View rootView)
	{
		// Runs from the Pager constructor, before any field initializer of this class would apply;
		// these fields have none, so the assignments made here survive.
		btnMore=findViewById(R.id.btnMore);
		layoutAnnouncement=findViewById(R.id.layoutAnnouncement);
		initBanner();
		initActionButton();
	}
	
	
	
	
	private void initBanner()
	{
		banner=findViewById(R.id.banner);
		List<View> bannerViews=new ArrayList<View>();
		// Placeholder page, so the banner is not empty before updateDataChange supplies real
		// pages.
		ImageView emptyImg=new ImageView(getContext());
		emptyImg.setScaleType(ImageView.ScaleType.FIT_XY);
		emptyImg.setImageResource(R.mipmap.logo);
		bannerViews.add(emptyImg);
		banner.setAutoPlayAble(false);
		banner.setViews(bannerViews);
	}
	
	
	private void initActionButton()
	{
		btnOpenShopMall=findViewById(R.id.btnOpenShopMall);
		setButtonInfo(btnOpenShopMall,R.mipmap.shopmall,"茶码头商城","买茶就上茶码头",R.color.pink_400,R.color.secondary_text);
		btnOpenTeaHouse=findViewById(R.id.btnOpenTeaHouse);
		setButtonInfo(btnOpenTeaHouse,R.mipmap.teahouse,"喝茶去","会员专享茶楼特权",R.color.blue_400,R.color.secondary_text);
	}
	
	
	/**
	 * Both buttons share one child layout, so the same three ids are looked up inside each. The
	 * icon is decoded from resources, sampled down to the image view's layout-param width and
	 * height.
	 */
	private void setButtonInfo(RippleRelativeLayout layout,int bitmapId,String title,String sub,int titleColor,int subColor)
	{
		layout.setRippleDuration(200);
		CircleImageView img=(CircleImageView)layout.findViewById(R.id.imgShopmall);
		TextView txtShopmall=(TextView)layout.findViewById(R.id.txtShopmall);
		TextView txtShopmallSmall=(TextView)layout.findViewById(R.id.txtShopmallSmall);
		int reqWidth=img.getLayoutParams().width;  
		int reqHeight=img.getLayoutParams().height;  
		img.setImageBitmap(ImageUtils.decodeSampledBitmap(getResource(),bitmapId,reqWidth,reqHeight));  
		txtShopmall.setText(title);
		txtShopmall.setTextColor(getResourceColorById(titleColor));
		txtShopmallSmall.setText(sub);
		txtShopmallSmall.setTextColor(getResourceColorById(subColor));
	}
	
	/**
	 * Returned without a listener; the caller decides what a tap does.
	 */
	public RippleRelativeLayout getShopMallButton()
	{
		return btnOpenShopMall;
	}


	public RippleRelativeLayout getTeaHouseButton()
	{
		return btnOpenTeaHouse;
	}
	
	public RippleRelativeLayout getButtonMore()
	{
		return btnMore;
	}

	
}
