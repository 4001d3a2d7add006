/*
 * Shows a list of offline stores and lets the user narrow it by area, by rating order, by distance
 * order or by a typed name, with paged loading for every mode except the name search. requestData
 * assigns ctx and creates data, then fetches the first page; showLoadedView and every request
 * builder read both, so they depend on it having run first. Each search clears and refills the one
 * data list in place, and the result decides which fragment fills fragmentContainer. searchStatus,
 * together with the last area code, rating order and distance order, records the current query, so
 * loadMore can repeat it from offset data.size().
 */
package cn.calvebex.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import apk.lib.activity.NetworkRequestActivity;
import apk.lib.coder.Typer;
import apk.lib.http.HttpPost;
import apk.lib.http.listener.JsonResponseListener;
import apk.lib.utils.DialogUtils;
import apk.lib.utils.ToastUtil;
import apk.lib.utils.WidgetUtils;
import apk.lib.widget.layout.RippleRelativeLayout;
import apk.lib.widget.view.SearchBar;
import apk.lib.widget.view.SearchConditionAction;

import cn.calvebex.R;
import cn.calvebex.application.AppContext;
import cn.calvebex.fragment.EmptyFragment;
import cn.calvebex.fragment.NothingFragment;
import cn.calvebex.fragment.OfflineStoreListFragment;
import cn.calvebex.holder.AbstractViewHolder;
import cn.calvebex.utils.AppUtils;
import cn.calvebex.widget.PopupLayout;

import com.chanven.commonpulltorefresh.PtrClassicFrameLayout;
import com.joanzapata.iconify.widget.IconTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OfflineStoreSearchActivity extends NetworkRequestActivity implements 
	SearchConditionAction.OnSearchConditionActionClickListener, RippleRelativeLayout.OnRippleCompleteListener,
		OfflineStoreListFragment.LoadMoreHandler, AbstractViewHolder.OnItemClickListener{
	
    /**
     * Mode codes kept in searchStatus; loadMore switches on them to rebuild the current query, and
     * KEY_SEARCH is the one mode it does not page.
     */
    private final static int BASE_SEARCH = 0;
    private final static int AREA_SEARCH = 1;
    private final static int EVALUATE_SEARCH = 2;
    private final static int DISTANCE_SEARCH = 3;
    private final static int KEY_SEARCH = 4;
    
	private RippleRelativeLayout btnDoSearch;
	private RippleRelativeLayout btnBack;
	
	private Toolbar toolbar;
	private SearchBar searchBar;
	
	private PopupLayout layPopupWindow;
	
	private OfflineStoreListFragment storeFragment;
	/**
	 * Built with false and given no load-more handler; only the name search shows it.
	 */
	private OfflineStoreListFragment unLoadMoreFragment;
	private NothingFragment nothingFragment;
	private EmptyFragment emptyFragment;
	
	private SearchConditionAction buttonByArea;
	private SearchConditionAction buttonByEevaluate;
	private SearchConditionAction buttonByDistance;
	private SearchConditionAction[] actions;
	
	private AppContext ctx;
	private FragmentManager fm;
	/**
	 * Rows of the popup list, each with an "id" that picks the search to run and a "name" that the
	 * adapter shows in txtItem.
	 */
	private List<Map<String, String>> chooseList;
	
	private int oldColor;
	
	private SimpleAdapter adapter;
	
	private List<ArrayMap<String, Typer>> data;
	/**
	 * Page size sent as maxResult; the matching "first" offset is the number of rows already in
	 * data.
	 */
	private int maxResult = 6;
	private int searchStatus;
	
	
	/**
	 * Last area code, rating order and distance order sent, kept so loadMore can ask for the next
	 * page of the same query.
	 */
	private String areaCode;
	private String evaluateStatus;
	private String isReverse;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fm = getSupportFragmentManager();
	}
	
	@Override
	protected View showLoadedView(ViewGroup container, LayoutInflater inflate) {
		View root = inflate.inflate(R.layout.activity_offlinestore_list, container, false);

		buttonByArea = findViewObject(root, R.id.buttonByArea);
		buttonByEevaluate = findViewObject(root, R.id.buttonByEevaluate);
		buttonByDistance = findViewObject(root, R.id.buttonByDistance);
		// Read before any styling is applied, so changeActionStyle can put an untoggled action
		// back to this color.
		oldColor = buttonByArea.getTextColor();
		actions = new SearchConditionAction[]{buttonByArea, buttonByEevaluate, buttonByDistance};
		for(SearchConditionAction action : actions){
			action.setSearchConditionActionClickListener(this);
		}
		
		storeFragment = new OfflineStoreListFragment(true);
		// Both list fragments are handed the same data list, which is why the searches clear and
		// add to it rather than assign a new list.
		storeFragment.setData(data);
		storeFragment.setOnItemClickListener(this);
		storeFragment.setLoadMoreHandler(this);
		
		unLoadMoreFragment = new OfflineStoreListFragment(false);
		unLoadMoreFragment.setData(data);
		unLoadMoreFragment.setOnItemClickListener(this);
		
		nothingFragment = new NothingFragment();
		emptyFragment = new EmptyFragment();
		
		btnDoSearch = findViewObject(root, R.id.btnDoSearch);
		btnDoSearch.setOnRippleCompleteListener(this);
		
		searchBar = findViewObject(root, R.id.searchBar);
		searchBar.setHintText("输入茶楼名称进行搜索");
		searchBar.setSearchBarListener(new SearchBar.SearchBarListener() {
			
			@Override
			public void onTextChanged(Editable s) {
				
			}
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only non-empty text starts a search and reports the action as handled; an empty
				// field returns false.
				boolean flag = false;
				String key = v.getText().toString();
				if(!key.equals("")){
					doSearchKey(key);
					flag = true;
				}
				return flag;
			}
		});
		
		setToolbar(root);
		setPopupLayout(root);
		setContent();
		return root;
	}
	
	private void setPopupLayout(View root){
		layPopupWindow = findViewObject(root, R.id.layPopupWindow);
		layPopupWindow.setVisibility(View.GONE);
		chooseList = new ArrayList<Map<String, String>>();
		adapter = new SimpleAdapter(this, chooseList, R.layout.layout_simple_result_item, 
							new String[]{"name"}, new int[]{R.id.txtItem});
		ListView listView = new ListView(this);
		listView.setAdapter(adapter);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		listView.setLayoutParams(lp);
		listView.setDividerHeight(0);
		listView.setDivider(null);
		layPopupWindow.addView(listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View myView, int position, long id) {
				// Picking a row closes the popup and puts every condition button back to its
				// untoggled style.
				layPopupWindow.hideLayout();
				for(SearchConditionAction curr : actions){
					curr.setToogleStatusUp();
					changeActionStyle(curr.getTextView(), curr.getIconTextView(), SearchConditionAction.TOOGLE_STATUS_UP);
				}
				HttpPost post = null;
				// The id picks the request: "0" and "1" send that rating order, "2" becomes
				// distance order "0" and "3" becomes "1", "all" runs the base search, and any
				// other id is sent as an area code. For example, picking "3" calls
				// getDistanceSearch(true, "1").
				String choose = chooseList.get(position).get("id");
				
				
				if(choose.equals("0")){ //从低到高
					post = getEvaluateSearch(true, "0");
				}else if(choose.equals("1")){ //从高到低
					post = getEvaluateSearch(true, "1");
				}else if(choose.equals("2")){ //从远到近
					post = getDistanceSearch(true, "0");
				}else if(choose.equals("3")){ //从近到远
					post = getDistanceSearch(true, "1");
				}else if(choose.equals("all")){
					post = getBaseSearch(true);
				}else{
					post = getAreaSearch(true, choose);
				}
				
				// Each builder was called with isClear true, so data is already empty and the
				// request asks from offset 0 while the empty fragment stands in.
				final Dialog dialog = DialogUtils.showLoadingDialog(OfflineStoreSearchActivity.this, "正在搜索请稍后...");
				FragmentTransaction ft = fm.beginTransaction();
				ft.replace(R.id.fragmentContainer, emptyFragment);
				ft.commit();
				dialog.show();
				ctx.getHttpExecutor().doRequest(post, new JsonResponseListener() {

					@Override
					protected void onSuccess(ArrayMap<String, Typer> t) {
						FragmentTransaction ft = fm.beginTransaction();
						dialog.dismiss();
						// Only a missing "offlineStore" key leads to the nothing fragment; an
						// empty list still shows the store list.
						if(t.get("offlineStore")!=null){
							List<ArrayMap<String, Typer>> result = t.get("offlineStore").getList();
							for(ArrayMap<String, Typer> r : result){
								data.add(r);
							}
							ft.replace(R.id.fragmentContainer, storeFragment);
							// a list that has no view yet reads the data when it is shown
							if (storeFragment.getView() != null) storeFragment.notifyDataChange();
						}else{
							logger.e("nothing_1");
							ft.replace(R.id.fragmentContainer, nothingFragment);
						}
						ft.commit();
					}
					
					@Override
					public void fail(String url, Map<String, Typer> params, Exception e) {
						super.fail(url, params, e);
						dialog.dismiss();
						FragmentTransaction ft = fm.beginTransaction();
						logger.e("nothing_2");
						ft.replace(R.id.fragmentContainer, nothingFragment);
						ft.commit();
					}
					
				});
			}
			
		});
		
		// Tapping the popup layout also resets the toggle style of all the condition buttons.
		layPopupWindow.setOnLayoutClickListener(new PopupLayout.OnLayoutClickListener() {
			
			@Override
			public boolean onClick() {
				for(SearchConditionAction curr : actions){
					curr.setToogleStatusUp();
					changeActionStyle(curr.getTextView(), curr.getIconTextView(), SearchConditionAction.TOOGLE_STATUS_UP);
				}
				return false;
			}
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// toolbar is only set once showLoadedView has run, so a start before that skips the alpha
		// reset.
		if(toolbar!=null){
			toolbar.getBackground().setAlpha(AppUtils.ALPHA_OPAQUE); 
		}
	}
	
	private void setContent(){
		FragmentTransaction ft = fm.beginTransaction();
		// The first screen shows the nothing fragment when the first page brought no rows, whether
		// the server sent none or the request failed.
		if(data.isEmpty()){
			ft.replace(R.id.fragmentContainer, nothingFragment);
		}else{
			ft.replace(R.id.fragmentContainer, storeFragment);
		}
		ft.commit();
	}
	
	private void setToolbar(View root){
		toolbar = findViewObject(root, R.id.toolbar);
		btnBack = findViewObject(root, R.id.btnBack);
		toolbar.getBackground().setAlpha(AppUtils.ALPHA_OPAQUE);
		WidgetUtils.setElevation(toolbar, AppUtils.ELEVATION);
		btnBack.setOnRippleCompleteListener(this);
	}
	
	@Override
	protected void requestData() {
		// ctx and data are assigned here, before any view is built, because showLoadedView and the
		// builders use both.
		ctx = AppContext.getInstance();
		data = new ArrayList<ArrayMap<String, Typer>>();
		HttpPost post = getBaseSearch(true);
		ctx.getHttpExecutor().doRequest(post, new JsonResponseListener() {

			@Override
			protected void onSuccess(ArrayMap<String, Typer> t) {
				if(t.get("offlineStore")!=null){
					List<ArrayMap<String, Typer>> result = t.get("offlineStore").getList();
					for(ArrayMap<String, Typer> r : result){
						data.add(r);
					}
				}
				// A response without "offlineStore" still completes the load, leaving data empty.
				requestSuccess();
			}
			
			@Override
			public void fail(String url, Map<String, Typer> params, Exception e) {
				super.fail(url, params, e);
				// Failure also calls requestSuccess, so the page opens on the nothing fragment and
				// not on an error state.
				requestSuccess();
			}
			
		});
	}
	
	private HttpPost getBaseSearch(boolean isClear){
		// The status change runs before data.size() is read, so a cleared search asks from 0. A
		// next page with 12 rows loaded sends first=12 and maxResult=6.
		changeSearchStatus(BASE_SEARCH, isClear);
		HttpPost post = new HttpPost(ctx.getFullUrl("get_offline_store_by_area"));
		post.addRequestParameter("first", data.size());
		post.addRequestParameter("maxResult", maxResult);
		addCoordinate(post);
		post.addRequestParameter("areaCode", ctx.getAreaIdString());
		post.addRequestParameter("isReverse", 1);
		return post;
	}

	/**
	 * The user's position, for the server to measure distances; a start without a position fix
	 * sends none.
	 */
	private void addCoordinate(HttpPost post){
		if (ctx.getCoordinate() != null) {
			post.addRequestParameter("latitude", ctx.getCoordinate().latitude);
			post.addRequestParameter("longitude", ctx.getCoordinate().longitude);
		}
	}
	
	/**
	 * Sends only the name, with no offset or page size, so the whole result comes in one response
	 * and loadMore has nothing to ask for.
	 */
	private HttpPost getKeySearch(boolean isClear, String searchKey){
		changeSearchStatus(KEY_SEARCH, isClear);
		HttpPost post = new HttpPost(ctx.getFullUrl("get_offline_store_by_name"));
		post.addRequestParameter("storeName",  searchKey);
		return post;
	}
	
	private HttpPost getAreaSearch(boolean isClear, String areaCode){
		changeSearchStatus(AREA_SEARCH, isClear);
		HttpPost post = new HttpPost(ctx.getFullUrl("get_offline_store_by_area"));
		post.addRequestParameter("first", data.size());
		post.addRequestParameter("maxResult", maxResult);
		addCoordinate(post);
		post.addRequestParameter("areaCode", areaCode);
		post.addRequestParameter("isReverse", 1);
		// Stored only after the parameters are set, for loadMore to reuse the same area.
		this.areaCode = areaCode;
		return post;
	}
	
	private HttpPost getEvaluateSearch(boolean isClear, String evaluateStatus){
		changeSearchStatus(EVALUATE_SEARCH, isClear);
		// Unlike the area and distance searches, this request carries no coordinates and no area
		// code.
		HttpPost post = new HttpPost(ctx.getFullUrl("get_offline_store_list_by_evaluate"));
		post.addRequestParameter("first", data.size());
		post.addRequestParameter("maxResult", maxResult);
		post.addRequestParameter("evaluateStatus", evaluateStatus);
		this.evaluateStatus = evaluateStatus;
		return post;
	}
	
	private HttpPost getDistanceSearch(boolean isClear, String isReverse){
		changeSearchStatus(DISTANCE_SEARCH, isClear);
		HttpPost post = new HttpPost(ctx.getFullUrl("get_offline_store_by_area"));
		post.addRequestParameter("first", data.size());
		post.addRequestParameter("maxResult", maxResult);
		addCoordinate(post);
		post.addRequestParameter("areaCode", ctx.getAreaIdString());
		// Passes the chosen order as given: "0" for the far-to-near row and "1" for the
		// near-to-far row.
		post.addRequestParameter("isReverse", isReverse);
		this.isReverse = isReverse;
		return post;
	}
	
	/**
	 * With isClear false the rows are kept and the new page is appended after them.
	 */
	private void changeSearchStatus(int status, boolean isClear){
		if(isClear){
			data.clear();
		}
		searchStatus = status;
	}
	
	private void changeActionStyle(TextView textView, IconTextView iconTextView, int toogleStatus){
		// The down state marks the open condition in red with an up caret; any other state
		// restores oldColor and a down caret.
		if(toogleStatus == SearchConditionAction.TOOGLE_STATUS_DOWN){
			int red = getResources().getColor(R.color.red_500);
			textView.setTextColor(red);
			iconTextView.setTextColor(red);
			iconTextView.setText("{fa-caret-up}");
		}else{
			textView.setTextColor(oldColor);
			iconTextView.setTextColor(oldColor);
			iconTextView.setText("{fa-caret-down}");
		}
	}

	@Override
	public void onSearchConditionActionClick(SearchConditionAction action, TextView textView,
			IconTextView iconTextView, int toogleStatus) {
		changeActionStyle(textView, iconTextView, toogleStatus);
		// The clicked action is matched by view id; all the others are set back to the up state,
		// so at most one condition stays open.
		for(SearchConditionAction curr : actions){
			if(curr.getId()!=action.getId()){
				changeActionStyle(curr.getTextView(), curr.getIconTextView(), SearchConditionAction.TOOGLE_STATUS_UP);
				curr.setToogleStatusUp();
			}
		}
		if(action == buttonByArea){
			List<ArrayMap<String, String>> areaCode = ctx.getAreaCodes();
			chooseList.clear();
			
			// The "all" row comes first and maps to the base search for the app's own area id.
			Map<String, String> allArea = new HashMap<String, String>();
			allArea.put("id", "all");
			allArea.put("name", "所有区域");
			chooseList.add(allArea);
			
			// Every key of an area map rewrites the same "id" and "name", so a map with several
			// entries keeps only the last key iterated.
			for(ArrayMap<String, String> area : areaCode){
				Map<String, String> choose = new HashMap<String, String>();
				Set<String> keys = area.keySet();
				for(String key : keys){
					choose.put("id", key);
					choose.put("name", area.get(key));
				}
				chooseList.add(choose);
			}
		}else if(action == buttonByEevaluate){
			chooseList.clear();
			Map<String, String> up = new HashMap<String, String>();
			up.put("id", "0");
			up.put("name", "评价从低到高");
			chooseList.add(up);
			
			Map<String, String> down = new HashMap<String, String>();
			down.put("id", "1");
			down.put("name", "评价从高到低");
			chooseList.add(down);
			
		}else if(action == buttonByDistance){
			chooseList.clear();
			Map<String, String> up = new HashMap<String, String>();
			up.put("id", "2");
			up.put("name", "距离从远倒近");
			chooseList.add(up);
			
			Map<String, String> down = new HashMap<String, String>();
			down.put("id", "3");
			down.put("name", "距离从近到远");
			chooseList.add(down);
		}
		// Going back up closes the popup; opening it first refreshes the adapter so the rows just
		// built are shown.
		if(toogleStatus == SearchConditionAction.TOOGLE_STATUS_UP){
			layPopupWindow.hideLayout();
		}else{
			adapter.notifyDataSetChanged();
			layPopupWindow.openLayout();
		}
	}
	
	private void doSearchKey(String key){
		// The back button and search button reach this method without the editor check, so the
		// empty test is repeated here.
		if(!key.equals("")){
			layPopupWindow.hideLayout();
			HttpPost post = null;
			for(SearchConditionAction curr : actions){
				curr.setToogleStatusUp();
				changeActionStyle(curr.getTextView(), curr.getIconTextView(), SearchConditionAction.TOOGLE_STATUS_UP);
			}
			final Dialog dialog = DialogUtils.showLoadingDialog(OfflineStoreSearchActivity.this, "正在搜索请稍后...");
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.fragmentContainer, emptyFragment);
			ft.commit();
			dialog.show();
			// Built after the dialog is up; isClear empties data and sets searchStatus to
			// KEY_SEARCH, which stops later paging.
			post = getKeySearch(true, key);
			ctx.getHttpExecutor().doRequest(post, new JsonResponseListener() {

				@Override
				protected void onSuccess(ArrayMap<String, Typer> t) {
					FragmentTransaction ft = fm.beginTransaction();
					dialog.dismiss();
					if(t.get("offlineStore")!=null){
						List<ArrayMap<String, Typer>> result = t.get("offlineStore").getList();
						for(ArrayMap<String, Typer> r : result){
							data.add(r);
						}
						// Name results go to the fragment with no load-more handler, matching the
						// single response.
						ft.replace(R.id.fragmentContainer, unLoadMoreFragment);
						if (unLoadMoreFragment.getView() != null) unLoadMoreFragment.notifyDataChange();
					}else{
						logger.e("nothing_1");
						ft.replace(R.id.fragmentContainer, nothingFragment);
					}
					ft.commit();
				}

				@Override
				public void fail(String url, Map<String, Typer> params, Exception e) {
					super.fail(url, params, e);
					dialog.dismiss();
					FragmentTransaction ft = fm.beginTransaction();
					logger.e("nothing_2");
					ft.replace(R.id.fragmentContainer, nothingFragment);
					ft.commit();
				}
			});
		}
	}

	@Override
	public void onComplete(RippleRelativeLayout rippleView) {
		// Both buttons share this listener, so the ripple view's id decides the action.
		switch (rippleView.getId()) {
			case R.id.btnBack:
				finish();
				break;
				
			case R.id.btnDoSearch:
				String key = searchBar.getEditText().getText().toString();
				doSearchKey(key);
				break;
	
			default:
				break;
		}
	}

	@Override
	public void itemClick(int position) {
		// The position indexes into data, which every search keeps in list order, and the row's
		// "id" names the store to open.
		String storeid = data.get(position).get("id").getString();
		OfflineStoreInfoActivity.start(this, storeid);
	}

	@Override
	public void loadMore(final PtrClassicFrameLayout ptrClassicFrameLayout, final RecyclerView recyclerView, 
							final List<ArrayMap<String, Typer>> data) {
		HttpPost post = null;
		// Each builder is called with isClear false and the remembered parameters, so the next
		// page continues the same query.
		if(searchStatus == BASE_SEARCH){
			post = getBaseSearch(false);
		}else if(searchStatus == AREA_SEARCH){
			post = getAreaSearch(false, areaCode);
		}else if(searchStatus == EVALUATE_SEARCH){
			post = getEvaluateSearch(false, evaluateStatus);
		}else if(searchStatus == DISTANCE_SEARCH){
			post = getDistanceSearch(false, isReverse);
		}else if(searchStatus == KEY_SEARCH){
			// A name search never pages, so the control is told at once that there is no more data
			// and no request is sent.
			ptrClassicFrameLayout.setNoMoreData();
		}
		if(post!=null){
			ctx.getHttpExecutor().doRequest(post, new JsonResponseListener() {

				@Override
				protected void onSuccess(ArrayMap<String, Typer> t) {
					if(t.get("offlineStore")!=null){
						List<ArrayMap<String, Typer>> result = t.get("offlineStore").getList();
						for(ArrayMap<String, Typer> r : result){
							data.add(r);
						}
						// after the loop, so an empty page completes the load too
						recyclerView.getAdapter().notifyDataSetChanged();
						ptrClassicFrameLayout.loadMoreComplete(true);
					}else{
						// A response with no "offlineStore" key is taken as the end of the list.
						ptrClassicFrameLayout.setNoMoreData();
					}
				}
				
				@Override
				public void fail(String url, Map<String, Typer> params, Exception e) {
					// A failed page shows a toast and ends the load with true, so the control is
					// not left loading.
					ToastUtil.showShortToastByString(OfflineStoreSearchActivity.this, "网络异常");
					ptrClassicFrameLayout.loadMoreComplete(true);
				}
			});
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back closes an open condition popup first, and only leaves the screen when it is already
		// hidden or not built yet.
		if(layPopupWindow != null && layPopupWindow.getVisibility() == View.VISIBLE){
			layPopupWindow.hideLayout();
		}else{
			super.onBackPressed();
		}
	}
	
	
}
