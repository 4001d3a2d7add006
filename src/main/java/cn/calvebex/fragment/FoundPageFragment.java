/*
 * Builds the Discover channel: a toolbar with a QR-scan button, and a recycler list whose header
 * shows a banner and an announcement and whose rows are offline store discounts.
 * updateDataForNetwork draws any disk-cached banner and announcement at once. It then requests
 * both and redraws the header only when the fresh src_json differs from the cache. It also fetches
 * the next page of discounts. updateDataToItem pages by the current row count, appends each
 * storeDiscount row, and on failure falls back to a cached reply. Ripple taps on the toolbar and
 * header buttons all end in onComplete.
 */
package cn.calvebex.fragment;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apk.lib.activity.AbstractActivity;
import apk.lib.activity.AbstractFragment;
import apk.lib.activity.BrowserActivity;
import apk.lib.cache.Cacher;
import apk.lib.cache.impl.JsonDiskCacher;
import apk.lib.coder.Typer;
import apk.lib.http.HttpGet;
import apk.lib.http.HttpPost;
import apk.lib.http.listener.AbstractHttpResponseListener;
import apk.lib.http.listener.JsonResponseListener;
import apk.lib.utils.BindingUtil;
import apk.lib.utils.WidgetUtils;
import apk.lib.widget.layout.RippleRelativeLayout;

import cn.calvebex.R;
import cn.calvebex.activity.OfflineStoreDiscountActivity;
import cn.calvebex.activity.OfflineStoreSearchActivity;
import cn.calvebex.activity.QRCodeScanActivity;
import cn.calvebex.application.AppContext;
import cn.calvebex.application.Coordinate;
import cn.calvebex.holder.AbstractViewHolder;
import cn.calvebex.holder.ProductPage1Holder;
import cn.calvebex.page.FoundHeaderPage;
import cn.calvebex.utils.AppUtils;

import com.chanven.commonpulltorefresh.PtrClassicFrameLayout;
import com.chanven.commonpulltorefresh.PtrFrameLayout;
import com.chanven.commonpulltorefresh.PtrHandler;
import com.chanven.commonpulltorefresh.recyclerview.RecyclerAdapterWithHF;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * "发现"频道
 */
public class FoundPageFragment extends AbstractFragment implements RippleRelativeLayout.OnRippleCompleteListener {
	private RippleRelativeLayout btnSearchQrCode;
	private Toolbar toolbar;
	private TextView txtTitle;
	private RecyclerView recyclerView;
	private FoundHeaderPage headerPage;
	private PtrClassicFrameLayout ptrClassicFrameLayout;
	private RecyclerAdapterWithHF adapter;
	/**
	 * Discount rows in display order; its size is also the paging offset sent to the server, and
	 * it is cleared on destroy.
	 */
	private List<ArrayMap<String,Typer>> itemData;
	private AppContext ctx;
	@Override
	protected void createPageView(ViewGroup container, Bundle savedInstanceState) {
		// Fills the view fields, which no other line assigns, so it must run before initToolbar
		// and initRecyclerView use them.
		BindingUtil.fragmentBinding(this,R.class);
		ctx=AppContext.getInstance();
		initToolbar();
		initRecyclerView(container);
	}
	
	private void initRecyclerView(ViewGroup container) {
		// itemData must exist before updateDataForNetwork runs, because updateDataToItem reads its
		// size as the first offset.
		itemData=new ArrayList<>();
		RecyclerView.Adapter<RecyclerView.ViewHolder> ra=new RecyclerAdapter();
		adapter=new RecyclerAdapterWithHF(ra);
		headerPage=new FoundHeaderPage(getContext(),container);
		headerPage.getShopMallButton().setOnRippleCompleteListener(this);
		headerPage.getTeaHouseButton().setOnRippleCompleteListener(this);
		headerPage.getButtonMore().setOnRippleCompleteListener(this);
		updateDataForNetwork();
		adapter.addHeader(headerPage.getView());
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		recyclerView.setAdapter(adapter);
		ptrClassicFrameLayout.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				updateDataForNetwork();
			}
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Returning false tells the frame that a pull may not start a refresh, so rows
				// come in through load-more.
				return false;
			}
		});
		ptrClassicFrameLayout.setLoadMoreEnable(true);
		ptrClassicFrameLayout.setLoadMoreHandler(new PtrFrameLayout.LoadMoreHandler() {
			@Override
			public void loadMore() {
				updateDataToItem();
			}
		});
	}

	/**
	 * 获取网络数据,缓存数据获取
	 */
	private void updateDataForNetwork(){
		HttpGet bannerRequest=new HttpGet(ctx.getFullUrl("found_page_banner"));
		JsonDiskCacher cache=ctx.getJsonDiskCacher();
		// Looks up the last stored banner reply under a key built from the URI alone, so the
		// header can draw before the network answers.
		final ArrayMap<String,Typer> bannerCache= cache.recovery(AbstractHttpResponseListener.buildCacheKeyByStatic(bannerRequest.getUri(), null));
		if(bannerCache!=null){
			headerPage.updateDataChange(bannerCache);
		}
		ctx.getHttpExecutor().doRequest(bannerRequest, new JsonResponseListener(ctx.getExecuterQueue(),cache) {
			@Override
			public void fail(String url, Map<String, Typer> params, Exception e) {
				FoundPageFragment.this.logger.e(e);
			}

			@Override
			protected void onSuccess(ArrayMap<String, Typer> t) {
				// With no cache, any reply, even null, goes to notifyChange, so the refresh
				// indicator is still stopped.
				if(bannerCache==null){
					notifyChange(t);
				}else if(t!=null && !t.get("src_json").getString().equals(bannerCache.get("src_json").getString())){
					FoundPageFragment.this.logger.e(t.toString());
					notifyChange(t);
				}
			}
			private void notifyChange(ArrayMap<String, Typer> t){
				if(t!=null) {
					headerPage.updateDataChange(t);
				}
				ptrClassicFrameLayout.refreshComplete();
			}
		});
		// Loads a page of discounts alongside the header requests; on the first call itemData is
		// empty, so first is 0.
		updateDataToItem();
		HttpGet announcementRequest=new HttpGet(ctx.getFullUrl("found_page_announcement"));
		final	ArrayMap<String,Typer> announcementCache= cache.recovery(AbstractHttpResponseListener.buildCacheKeyByStatic(announcementRequest.getUri(),null));
		if(announcementCache!=null){
			headerPage.updateDataChange(announcementCache);
		}
		ctx.getHttpExecutor().doRequest(announcementRequest, new JsonResponseListener(ctx.getExecuterQueue(),ctx.getJsonDiskCacher()) {
			@Override
			protected void onSuccess(ArrayMap<String, Typer> t) {
				if(announcementCache==null){
					headerPage.updateDataChange(t);
				}else if(t!=null && !t.get("src_json").getString().equals(announcementCache.get("src_json").getString())){
					headerPage.updateDataChange(t);
				}
			}
			@Override
			public void fail(String url, Map<String, Typer> params, Exception e) {
				super.fail(url, params, e);
			}
		});
	}
	
	/**
	 * 刷新item
	 */
	private void updateDataToItem(){
		HttpPost requestItem=new HttpPost(ctx.getFullUrl("offlinestore_discount_for_buy_count"));
		// Offset of the next page: with 20 rows loaded, this asks for rows 20 to 29, since
		// maxResult is 10.
		requestItem.addRequestParameter("first",itemData.size());
		requestItem.addRequestParameter("maxResult", 10);
		Coordinate coordinate=ctx.getCoordinate();
		// Area and coordinates are sent only when a location is known; otherwise the request
		// carries only the paging fields.
		if(coordinate!=null){
			requestItem.addRequestParameter("areaCode",ctx.getAreaIdString());
			requestItem.addRequestParameter("latitude",coordinate.latitude);
			requestItem.addRequestParameter("longitude",coordinate.longitude);
		}
		ctx.getHttpExecutor().doRequest(requestItem, new JsonResponseListener(ctx.getExecuterQueue(),ctx.getJsonDiskCacher()) {
			@Override
			protected void onSuccess(ArrayMap<String, Typer> t) {
				notifyChange(t);
			}
			@Override
			public void fail(String url, Map<String, Typer> params, Exception e) {
				super.fail(url, params, e);
				// Falls back to the reply cached under the same URL and parameters; because
				// cacherData stores only first 0, later pages find no entry and end loading.
				ArrayMap<String,Typer> cacheData= recoveryResult(buildCacheKey(url,params));
				notifyChange(cacheData);
			}

			private void notifyChange(ArrayMap<String, Typer> cacheData) {
				// A reply without storeDiscount, or no reply at all, marks the list as having no
				// more data; any list, even an empty one, re-enables load-more.
				if(cacheData!=null && cacheData.containsKey("storeDiscount")) {
					List<ArrayMap<String, Typer>> list = cacheData.get("storeDiscount").getList();
					for (ArrayMap<String, Typer> l : list) {
						itemData.add(l);
					}
					ptrClassicFrameLayout.loadMoreComplete(true);
					// The recycler's adapter is the header-wrapping one, so this refreshes the
					// header row as well as the data rows.
					recyclerView.getAdapter().notifyDataSetChanged();
				}else
					ptrClassicFrameLayout.setNoMoreData();
			}
			// 只缓存第一页数据
			@Override
			protected void cacherData(Cacher<String, ArrayMap<String, Typer>> cacher, Map<String, Typer> params, String key, ArrayMap<String, Typer> result) {
				// A first that is missing or reads as anything but 0 (getInt falls back to -1)
				// skips storing, so only the first page is kept on disk.
				if(params.get("first")!=null) {
					int first=params.get("first").getInt(-1);
					if (first == 0)
						super.cacherData(cacher, params, key, result);
				}
			}
		});

	}

	@Override
	protected int getFragmentLayoutResource() {
		return R.layout.fragment_found_page;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(itemData!=null){
			itemData.clear();
		}
		// Calls stopRun on the executor taken from the app-wide AppContext, not on one owned by
		// this fragment.
		ctx.getHttpExecutor().stopRun();
	}

	private void initToolbar(){
		txtTitle.setText("发现");
		WidgetUtils.setElevation(toolbar,AppUtils.ELEVATION);
		btnSearchQrCode.setOnRippleCompleteListener(this);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so the toolbar is opaque again whenever the fragment comes back
		// into view.
		toolbar.getBackground().setAlpha(AppUtils.ALPHA_OPAQUE);
	}
	@Override
	public void onComplete(RippleRelativeLayout rippleView) {
		// Taps on the scan, shop-mall and tea-house buttons each open a screen; any other id falls
		// through and does nothing.
		switch(rippleView.getId()) {
		case R.id.btnSearchQrCode:
			AbstractActivity.fastStartActivity(getActivity(),QRCodeScanActivity.class);
			break;
		case R.id.btnOpenShopMall:
			// The shop mall opens as a web page with the current account added as a query
			// parameter.
			BrowserActivity.startActivity(getActivity(), "http://www.appsite.example?account=" + AppContext.getInstance().getAccount());
			break;
		case R.id.btnOpenTeaHouse:
			AbstractActivity.fastStartActivity(getActivity(),OfflineStoreSearchActivity.class);
			break;
		}
	}
	/**
	 * 适配器
	 */
	public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			ProductPage1Holder holder = ProductPage1Holder.getInstance(getContext(),parent);
			// Marks the holder as sitting under the wrapper's header; the position it reports to
			// itemClick is used directly as an itemData index.
			holder.setHasHeader(true);
			holder.setOnItemClickListener(new AbstractViewHolder.OnItemClickListener() {
				@Override
				public void itemClick(int position) {
					ArrayMap<String,Typer> data=itemData.get(position);
					String id=data.get("id").getString();
					OfflineStoreDiscountActivity.start(getActivity(),id);
				}
			});
			return holder;
		}
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			ProductPage1Holder pageHolder=(ProductPage1Holder) holder;
			pageHolder.onDataBind(itemData.get(position),position);
		}
		@Override
		public int getItemCount() {
			// Counts only data rows; RecyclerAdapterWithHF adds the header row itself.
			return itemData.size();
		}
	}
}
