/*
 * Shows a single store review: the reviewer name with its middle masked, a rating, the review text
 * and date, an avatar fetched by an HTTP request, and a wall of review pictures. The picture list
 * arrives Base64-encoded and separated by '&'. Each picture view is tagged with its index and the
 * whole name array, so onClick can rebuild full URLs and hand them to the ImageClickListener. When
 * the row has no storeEvaluate entry, the whole item is hidden.
 */
package cn.calvebex.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import apk.lib.coder.StringCoder;
import apk.lib.coder.Typer;
import apk.lib.http.HttpPost;
import apk.lib.http.listener.JsonResponseListener;
import apk.lib.image.ImageUtils;
import apk.lib.widget.layout.FlowImageWall;
import apk.lib.widget.view.CircleImageView;
import apk.lib.widget.view.HorizontalRatingBar;

import cn.calvebex.R;
import cn.calvebex.application.AppContext;

public class OfflineStoreEvaluateHolder extends AbstractViewHolder implements View.OnClickListener {

	public OfflineStoreEvaluateHolder(View itemView) {
		super(itemView);
	}

	private CircleImageView imageAccountHeard;
	private TextView textAccountName;
	private HorizontalRatingBar ratingBarAccountEvaluate;
	private TextView textAccountEvaluate;
	private FlowImageWall fwAccountEvaluate;
	private TextView textEvaluateContent;

	public static final OfflineStoreEvaluateHolder getInstance(Context context, ViewGroup container) {
		View itemView = LayoutInflater.from(context).inflate(R.layout.component_offlinestore_evaluate_item, container, false);
		OfflineStoreEvaluateHolder holder = new OfflineStoreEvaluateHolder(itemView);
		holder.setContainer(container);
		holder.setContext(context);
		return holder;
	}

	@Override
	protected void holderView() {
		imageAccountHeard = findViewById(R.id.imageAccountHeard);
		textAccountName = findViewById(R.id.textAccountName);
		ratingBarAccountEvaluate = findViewById(R.id.ratingBarAccountEvaluate);
		textAccountEvaluate = findViewById(R.id.textAccountEvaluate);
		textEvaluateContent = findViewById(R.id.textEvaluateContent);

		fwAccountEvaluate = findViewById(R.id.fwAccountEvaluate);
		// The three columns match onDataBind, which pads short picture rows up to three cells.
		fwAccountEvaluate.setColumnCount(3);
		fwAccountEvaluate.setUnifiedHeight(250);
		fwAccountEvaluate.setHsp(20);
		fwAccountEvaluate.setVsp(20);
		// These bitmaps are built from itemView's context because context is still unset while the
		// constructor runs. empty fills each picture cell until its image loads, and alpha pads
		// short rows.
		empty = ImageUtils.drawableToBitamp(itemView.getContext().getResources().getDrawable(R.mipmap.empty_4_3));
		alpha = ImageUtils.drawableToBitamp(itemView.getContext().getResources().getDrawable(R.mipmap.alpha));
		ctx = AppContext.getInstance();
	}

	private Bitmap empty;
	private Bitmap alpha;
	AppContext ctx;

	@Override
	public void onDataBind(ArrayMap<String, Typer> data, int position) {

		if(data.get("storeEvaluate") != null){
			ArrayMap<String, Typer> evaluate = data.get("storeEvaluate").getSignleResult();
			itemView.setVisibility(View.VISIBLE);

			// mask the middle of the account name, keeping the first and last three characters
			char[] account=evaluate.get("evaluateAccount").getString().toCharArray();
			// For "abcdefghijk" (11 characters), indexes 3 to 7 become '*', giving "abc*****ijk".
			// Names of six or fewer characters are left unchanged.
			for(int i=0;i<account.length;i++){
				if(i >2 && i<(account.length-3)){
					account[i]='*';
				}
			}
			this.textAccountName.setText(new String(account));
			this.textAccountEvaluate.setText(evaluate.get("detail").getString());
			this.textEvaluateContent.setText(evaluate.get("evaluateDate").getString());
			// The star count uses score as a float, with 0.0 as the fallback passed to getFloat.
			// The label shows the raw score string followed by 分.
			this.ratingBarAccountEvaluate.getRatingBar().setStar(evaluate.get("score").getFloat(0.0f));
			ratingBarAccountEvaluate.getScoreTextView().setText(String.format("%s分", evaluate.get("score").getString()));

			// Every bind sends a new request keyed by the unmasked account. The response's
			// headerUrl is appended to the image server URL and loaded into the avatar at its
			// layout size. Nothing happens when headerUrl is absent.
			HttpPost getAccountHeader=new HttpPost(ctx.getFullUrl("account_header_image"));
			getAccountHeader.addRequestParameter("accountid", evaluate.get("evaluateAccount").getString());
			ctx.getHttpExecutor().doRequest(getAccountHeader, new JsonResponseListener() {
				@Override
				protected void onSuccess(ArrayMap<String, Typer> results) {
					if(null!=results.get("headerUrl")){
						String imageUrl= ctx.getImageServerUrl()+results.get("headerUrl").getString();
						ctx.getImageLoader().loadImageUpdateForTag(imageUrl, getContainer(), imageAccountHeard,imageAccountHeard.getLayoutParams().width,imageAccountHeard.getLayoutParams().height);
					}
				}
			});

			String pic=evaluate.get("pictures").getString();
			// A null or empty pictures value hides the wall. Otherwise the decoded text is split
			// on '&', so "a.jpg&b.jpg" yields two entries with indexes 0 and 1.
			if(null != pic && !pic.equals("")){
				String[] pictures=StringCoder.androidBase64Decode(evaluate.get("pictures").getString()).split("&");

				// The wall is cleared first because a recycled holder still holds the images of
				// the review it showed before.
				fwAccountEvaluate.removeAll();
				fwAccountEvaluate.setVisibility(View.VISIBLE);
				for(int i=0;i<pictures.length;i++){
					ImageView image = fwAccountEvaluate.addWallImage(empty);
					image.setTag(R.id.picture_wall, pictures);
					image.setTag(R.id.picture_browser_item, i);
					image.setOnClickListener(this);
					// The position query uses the picture index, which is the same suffix onClick
					// rebuilds.
					String imageUrl=ctx.getImageServerUrl() + pictures[i]+ ctx.getImageSuffix()+"?position="+i;
					ctx.getImageLoader().loadImageUpdateForTag(imageUrl, getContainer(), image);
				}

				// pad the row with transparent placeholders
				if(pictures.length < 3){
					// With two pictures, one alpha cell is added to make three. With three or
					// more, none are added.
					for(int i=pictures.length;i<3;i++){
						fwAccountEvaluate.addWallImage(alpha);
					}
				}
			} else {
				fwAccountEvaluate.setVisibility(View.GONE);
			}

		} else {
			itemView.setVisibility(View.GONE);
		}
	}
	
	private ImageClickListener listener;
	
	public void setListener(ImageClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		if(listener != null){
			ImageView view=(ImageView)v;
			// The tagged array is cloned so that building full URLs leaves the shared tag, used by
			// every image in this row, unchanged for later clicks.
			String[] picUrls=((String[])view.getTag(R.id.picture_wall)).clone();
			for(int i=0;i<picUrls.length;i++){
				picUrls[i]=ctx.getImageServerUrl()+picUrls[i]+ ctx.getImageSuffix()+"?position="+i;
			}
			int item=(Integer)view.getTag(R.id.picture_browser_item);
			listener.onClick(view, picUrls, item);
		}
	}
	
	public static interface ImageClickListener {
		public void onClick(ImageView view, String[] picUrls, int item);
	}
}
