/*
 * Shows a city picker. requestData fills the hot-city map and the city list, taking the list from
 * the disk cache when an entry exists and from the city_list request otherwise, then calls
 * requestSuccess. The city list feeds a RecyclerView with a search header on top, and the A-Z
 * index bar scrolls that list. Typing in the search box refills filterCity and opens a popup list
 * over the screen. filterCity and hotCity are created in requestData and read while building the
 * view, so requestData has to run before showLoadedView, and the back key closes an open popup
 * before it leaves the screen.
 */
package cn.calvebex.activity;

import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import apk.lib.activity.NetworkRequestActivity;
import apk.lib.cache.impl.JsonDiskCacher;
import apk.lib.coder.Typer;
import apk.lib.http.HttpGet;
import apk.lib.http.listener.AbstractHttpResponseListener;
import apk.lib.http.listener.JsonResponseListener;
import apk.lib.utils.ToastUtil;
import apk.lib.utils.WidgetUtils;
import apk.lib.widget.adapter.TextWatcherAdapter;
import apk.lib.widget.layout.RippleRelativeLayout;
import apk.lib.widget.view.FastIndexBar;

import cn.calvebex.R;
import cn.calvebex.application.AppContext;
import cn.calvebex.entity.City;
import cn.calvebex.holder.AbstractViewHolder;
import cn.calvebex.holder.CityHolder;
import cn.calvebex.utils.AppUtils;
import cn.calvebex.widget.PopupLayout;

import com.chanven.commonpulltorefresh.recyclerview.RecyclerAdapterWithHF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @ClassName: CityChooseActivity
 * @Description: 城市选择界面
 */
@SuppressWarnings("ResourceAsColor")
public class CityChooseActivity extends NetworkRequestActivity 
implements RippleRelativeLayout.OnRippleCompleteListener {

	private AppContext ctx;
	private Toolbar toolbar;
	private PopupLayout layPopupWindow;
	private ListView listView;
	private EditText editSearchText;
	private RecyclerView recyclerView;
	private RecyclerAdapterWithHF adapter;
	/**
	 * Holds every row shown in the RecyclerView, in order; adapter positions and the index-bar
	 * scan both index into it.
	 */
	private List<City> citys; // 网络请求返回所有城市的列表
	/**
	 * Backs the popup's SimpleAdapter by reference, so it is cleared and refilled in place rather
	 * than replaced; each entry maps "text" to one matched city name.
	 */
	private List<ArrayMap<String, Typer>> filterCity; // 搜索用户输入筛选出能见着
	/**
	 * Maps a hot city's display name to its code; the grid shows the names in HashMap iteration
	 * order, not the order they were put.
	 */
	private Map<String, String> hotCity; // 热门城市
	private FastIndexBar fastIndexBar; // a-z索引条
	
	@Override
	protected View showLoadedView(ViewGroup contaner, LayoutInflater inflate) {
		View view = inflate.inflate(R.layout.activity_city_choose, contaner, false);
		toolbar = findViewObject(view, R.id.toolbar);
		WidgetUtils.setElevation(toolbar, AppUtils.ELEVATION);
		WidgetUtils.setBaseToolbarTitle(toolbar, "城市选择");
		RippleRelativeLayout btnToBack = 
				findViewObject(toolbar, R.id.btnToBack);
		btnToBack.setOnRippleCompleteListener(this);
		
		fastIndexBar = findViewObject(view, R.id.fastIndexBar);
		recyclerView = findViewObject(view, R.id.recyclerView);
		RecyclerAdapter ra = new RecyclerAdapter();
		adapter = new RecyclerAdapterWithHF(ra);
		// The header takes adapter position 0, so each city row sits one position after its index
		// in citys.
		adapter.addHeader(this.getHeader());
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		recyclerView.setAdapter(adapter);
		
		fastIndexBar.setOnLetterUpdateListener(new FastIndexBar.OnLetterUpdateListener() {
			@Override
			public void onLetterUpdate(String letter) {
				ToastUtil.showShortToastByString(CityChooseActivity.this, letter);
				int index = 0;
				// Linear scan for the first row whose name equals the letter ignoring case; if
				// none matches, index stays 0 and the list goes to its first city.
				for(int i = 0; i < citys.size(); i++)
				{
					if(citys.get(i).getName().equalsIgnoreCase(letter))
					{
						index = i;
						break;
					}
				}

				// 注意，没有办法滚动城市名一样的城市，只能滚动到第一个
			    LinearLayoutManager lm = (LinearLayoutManager)recyclerView.getLayoutManager();
			    // Adding 1 skips the header row: a match at citys index 5 scrolls to adapter
			    // position 6 and puts it flush with the top.
			    lm.scrollToPositionWithOffset(index + 1, 0);
			}
		});
		
		// 监听搜索框输入变化
		// 支持汉语拼音与名字匹配
		editSearchText = findViewObject(view, R.id.editSearchText);
		editSearchText.addTextChangedListener(new TextWatcherAdapter() {
			@Override
			public void afterTextChanged(Editable s) {
				String inputText = 
						editSearchText.getText().toString().toLowerCase();
				List<String> matchs = new ArrayList<String>(); 
				
				// Input made only of Latin letters is matched as a prefix of each city's
				// lowercased getSpinyin value, so "ch" matches any spinyin starting with "ch"; any
				// other input, such as Chinese characters, is matched as a prefix of the name.
				if(inputText.matches("[a-zA-Z]+"))
				{
					for(City city: citys)
					{
						String spinyin = city.getSpinyin().toLowerCase();
						// Names of one character are never matched, so single-character rows stay
						// out of the search results.
						if(spinyin.startsWith(inputText) && city.getName().length() > 1)
						{
							matchs.add(city.getName());
						}
					}
				}else{
					for(City city: citys)
					{
						String name = city.getName();
						if(name.startsWith(inputText) && city.getName().length() > 1)
						{
							matchs.add(city.getName());
						}
					}
				}
					
				// When nothing matches, filterCity keeps its previous results and the popup is
				// neither opened nor refreshed.
				if(!matchs.isEmpty())
				{
					filterCity.clear();
					for(int i = 0 ; i < matchs.size(); i++)
					{
						ArrayMap<String, Typer> data = new ArrayMap<String, Typer>();
						data.put("text", new Typer(matchs.get(i)));
						filterCity.add(data);
					}
					
					layPopupWindow.openLayout();
					((SimpleAdapter) listView.getAdapter()).notifyDataSetChanged();
				}
			}
		});
		
		// 搜索结果弹出布局，默认隐藏
		layPopupWindow = findViewObject(view, R.id.layPopupWindow);
		// Hidden at start; openLayout shows it once a search finds a match.
		layPopupWindow.setVisibility(View.GONE);
		
		// The popup's list is built in code and added into layPopupWindow, wrapping its content
		// height with no dividers.
		listView = new ListView(this);
		SimpleAdapter adapter = new SimpleAdapter(this, filterCity, R.layout.layout_simple_result_item, 
								new String[]{"text"}, new int[]{R.id.txtItem});
		listView.setAdapter(adapter);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		listView.setLayoutParams(lp);
		listView.setDividerHeight(0);
		listView.setDivider(null);
		layPopupWindow.addView(listView);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
		return view;
	}
	
	/**
	 * Inflates the search header that sits above the city rows: a grid of hot cities built from
	 * hotCity, and the current-city button, whose ripple goes to onComplete. hotCity must already
	 * be filled by requestData.
	 */
	public View getHeader() {
		ViewGroup lytContainer = findViewObject(R.id.lytContainer);
		View header = getLayoutInflater().inflate(R.layout.layout_city_search_header, lytContainer, false);
		GridView hotCityGrid = findViewObject(header, R.id.gvHotCity);
        List<Map<String, Object>> data_list = new ArrayList<Map<String, Object>>();  
  
        Set<String> keys = hotCity.keySet();  
          
        for (String key: keys) {  
            Map<String, Object> map = new HashMap<String, Object>();  
            map.put("text", key);  
            // Each grid item also carries the city code under "id", though only "text" is bound to
            // the button label.
            map.put("id", hotCity.get(key));
            data_list.add(map);  
        }  
          
        SimpleAdapter adapter = new SimpleAdapter(this, data_list,  
                R.layout.component_city_choose_button, new String[] { "text" },  
                new int[] { R.id.txtCurrCity });  
        hotCityGrid.setAdapter(adapter);
        hotCityGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, 
					int position, long id) {
			}  
        });
		RippleRelativeLayout btnCurrCity = findViewObject(header, R.id.btnCurrCity);
		btnCurrCity.setOnRippleCompleteListener(this);
		return header;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// toolbar is set only in showLoadedView, so onResume may run while it is still null.
		if(null != toolbar)
			toolbar.getBackground().setAlpha(AppUtils.ALPHA_OPAQUE);
	}
	
	@SuppressWarnings({ "unused", "deprecation" })
	@Override
	protected void requestData() {
		filterCity = new ArrayList<ArrayMap<String,Typer>>();
		this.hotCity = new HashMap<String, String>();
		hotCity.put("成都市", "510100");
		hotCity.put("自贡市", "510300");
		ctx = AppContext.getInstance();
		// 优先使用磁盘缓存的城市列表
		JsonDiskCacher cacher = ctx.getJsonDiskCacher();
		HttpGet get = new HttpGet(ctx.getFullUrl("city_list"));
		// The cache key is derived statically from the request URI with null parameters; a hit
		// builds the list and reports success at once without any network call.
		ArrayMap<String, Typer> cacheData = cacher.recovery(
				AbstractHttpResponseListener.buildCacheKeyByStatic(get.getUri(), null));
		if(null != cacheData)
		{
			citys = City.buildByJson(cacheData);
			this.requestSuccess();
		}else{
			// On a cache miss the request goes out with the cacher handed to the listener; success
			// builds the list and calls requestSuccess, while failure runs the base handling and
			// then requestFail.
			ctx.getHttpExecutor().doRequest(get, new JsonResponseListener(ctx.getExecuterQueue(), cacher){
				@Override
				protected void onSuccess(ArrayMap<String, Typer> t) {
					citys = City.buildByJson(t);
					CityChooseActivity.this.requestSuccess();
				}
				
				@Override
				public void fail(String url, Map<String, Typer> params, Exception e) {
					super.fail(url, params, e);
					CityChooseActivity.this.requestFail();
				}
			});
		}
	}
	
	/**
	 * Binds each city to a CityHolder; the holder is told a header exists, and positions here are
	 * indexes into citys.
	 */
	public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			CityHolder holder = CityHolder.getInstance(CityChooseActivity.this, parent);
			holder.setHasHeader(true);
			holder.setOnItemClickListener(new AbstractViewHolder.OnItemClickListener() {
				@Override
				public void itemClick(int position) {
					City city = citys.get(position);
				}
			});
			return holder;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			CityHolder h = (CityHolder) holder;
			City city = citys.get(position);
			// The name and the isLast flag reach the holder as a Typer map keyed "name" and
			// "isLast".
			ArrayMap<String, Typer> data = new ArrayMap<String, Typer>();
			data.put("name", new Typer(city.getName()));
			data.put("isLast", new Typer(city.isLast()));
			h.onDataBind(data, position);
		}

		@Override
		public int getItemCount() {
			// Counts only cities; the header row is added by the wrapping RecyclerAdapterWithHF.
			return citys.size();
		}
	}

	@Override
	public void onComplete(RippleRelativeLayout rippleView) {
		// Only the toolbar back button finishes the screen; other ripple views, including the
		// header's current-city button, fall through to default.
		switch(rippleView.getId())
		{
			case R.id.btnToBack:
				CityChooseActivity.this.finish();
				break; 
			default:break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// A visible search popup is hidden first, so the back key only leaves the screen when no
		// popup is shown.
		if(layPopupWindow != null && layPopupWindow.getVisibility() == View.VISIBLE)
			layPopupWindow.hideLayout();
		else super.onBackPressed();
	}
}
