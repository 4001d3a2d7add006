/*
 * Shows a paged list of the current account's balance flow records. The records are requested from
 * getRequestUrl with an offset equal to the count already held, and each reply is appended to
 * data. The first reply calls requestSuccess, which leads NetworkRequestActivity to build the
 * screen through showLoadedView. Later replies come from load-more and refresh the adapter. An
 * empty first page shows a placeholder instead of the list, and subclasses can change the URL,
 * title and currency sign through the overridable methods.
 */
package cn.calvebex.activity;

import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import apk.lib.activity.NetworkRequestActivity;
import apk.lib.coder.Typer;
import apk.lib.http.HttpPost;
import apk.lib.http.listener.JsonResponseListener;
import apk.lib.utils.WidgetUtils;
import apk.lib.widget.layout.RippleRelativeLayout;

import cn.calvebex.R;
import cn.calvebex.application.AppContext;
import cn.calvebex.holder.WalletFlowHolder;
import cn.calvebex.page.ErrorPage;
import cn.calvebex.utils.AppUtils;

import com.chanven.commonpulltorefresh.PtrClassicFrameLayout;
import com.chanven.commonpulltorefresh.PtrFrameLayout;
import com.chanven.commonpulltorefresh.PtrHandler;
import com.chanven.commonpulltorefresh.recyclerview.RecyclerAdapterWithHF;
import com.joanzapata.iconify.widget.IconTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * <b>账户钱包流水明细基础类</b><br>
 */
public class VirtualCurrencyFlowActivity extends NetworkRequestActivity
{

    // IOS回弹控件
    private PtrClassicFrameLayout ptrClassicFrameLayout;

    /** 适配器 **/
    private RecyclerAdapterWithHF adapter;

    /** 业务数据 **/
    private List<ArrayMap<String, Typer>> data;

    /** 请求数据最大值 **/
    private int maxResult = 10;

    /**
     * Its background alpha is made opaque in showLoadedView, after elevation is applied.
     */
    private Toolbar toolbar;

    /** 无记录容器 **/
    protected LinearLayout lytErrorPage;

    /**
     * RecyclerView控件
     */
    private RecyclerView recyclerView;

    /**
     * Built after the first request has succeeded, so data is already filled here. The toolbar,
     * back button and title are set up before the list.
     */
    @Override
    protected View showLoadedView(ViewGroup container, LayoutInflater inflate) {

        View view = inflate.inflate(R.layout.layout_wallet_detail, container, false);

        toolbar = findViewObject(view, R.id.toolbar);

        RippleRelativeLayout btnBack = findViewObject(toolbar, R.id.btnBack);

        WidgetUtils.setElevation(toolbar, AppUtils.ELEVATION);

        btnBack.setOnRippleCompleteListener(new RippleRelativeLayout.OnRippleCompleteListener() {

            @Override
            public void onComplete(RippleRelativeLayout rippleView) {
                finish();
            }
        });

        TextView txtPageTitle = findViewObject(toolbar, R.id.txtPageTitle);

        txtPageTitle.setText(getPageTitle());

        toolbar.getBackground().setAlpha(AppUtils.ALPHA_OPAQUE);

        lytErrorPage = findViewObject(view, R.id.lytErrorPage);
        ptrClassicFrameLayout = findViewObject(view, R.id.ptrClassicFrameLayout);

        // The list is only built when data exists, so on an empty first page recyclerView and
        // adapter stay null and load-more is never enabled.
        if (data.isEmpty()) {
            initNoResultPage((ViewGroup) view);
        } else {
            lytErrorPage.setVisibility(View.GONE);

            recyclerView = findViewObject(view, R.id.recyclerView);
            RecyclerAdapter ra = new RecyclerAdapter();
            adapter = new RecyclerAdapterWithHF(ra);// 适配器展示
            recyclerView.setLayoutManager(new LinearLayoutManager(this));// 为recycler设置布局样式
            recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

            recyclerView.setAdapter(adapter);
            // checkCanDoRefresh always returns false, which turns pull-to-refresh off; the frame
            // is used only for load-more.
            ptrClassicFrameLayout.setPtrHandler(new PtrHandler() {
                @Override
                public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                    return false;
                }

                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {

                }
            });
            // Load-more is offered only when the first page came back full. For example, 10
            // records with maxResult 10 may mean more exist, while 7 means everything is shown and
            // no handler is set.
            if (data.size() == maxResult) {
                ptrClassicFrameLayout.setLoadMoreEnable(true);
                ptrClassicFrameLayout.setLoadMoreHandler(new PtrFrameLayout.LoadMoreHandler() {

                    @Override
                    public void loadMore() {
                        getVirtualCurrencyDetail(false);
                    }
                });
            }
        }

        return view;
    }

    /**
     * <b>没有数据时展示</b><br>
     */
    protected void initNoResultPage(ViewGroup container) {
        // Fills the shared error-page widgets with a large grey icon and the no-records text.
        ErrorPage page = new ErrorPage(this, container, lytErrorPage);
        IconTextView icon = page.getErrorIcon();
        icon.setText(getString(R.string.md_grid_off));
        icon.setTextColor(getResourceColorById(R.color.grey_300));
        icon.setTextSize(100F);
        TextView text = page.getErrorTxt();
        text.setText("尚无余额记录");
        text.setTextColor(getResourceColorById(R.color.grey_400));
        text.setTextSize(16F);
    }

    /**
     * <b>页面标题</b><br>
     */
    protected String getPageTitle() {
        return "账户余额明细";
    }

    /**
     * Called to start loading; passes true so the reply goes through requestSuccess instead of the
     * list refresh.
     */
    @Override
    protected void requestData() {
        getVirtualCurrencyDetail(true);
    }

    /**
     * <b>请求URL判断</b><br>
     */
    protected String getRequestUrl() {
        return "account_virtual_currency_detail";
    }

    /**
     * <b>获取用户流水数据</b><br>
     */
    private void getVirtualCurrencyDetail(final boolean isFirst) {
        // Created on the first call only. Paging uses data.size() as the offset, so with 20
        // records held the next request asks for first 20, maxResult 10.
        if (data == null) {
            data = new ArrayList<ArrayMap<String, Typer>>();
        }
        AppContext ctx = AppContext.getInstance();
        String account = ctx.getAccount();
        HttpPost post = new HttpPost(ctx.getFullUrl(getRequestUrl()));
        post.addRequestParameter("accountid", account);
        post.addRequestParameter("first", data.size());
        post.addRequestParameter("maxResult", maxResult);
        ctx.getHttpExecutor().doRequest(post, new JsonResponseListener() {

            @Override
            protected void onSuccess(ArrayMap<String, Typer> t) {
                // A missing "walletFlow" entry appends nothing. Whether it is present also decides
                // the load-more outcome below.
                Typer typer = t.get("walletFlow");
                if (typer != null) {
                    List<ArrayMap<String, Typer>> list = typer.getList();
                    for (ArrayMap<String, Typer> l : list) {
                        data.add(l);
                    }
                }

                // During load-more, a missing list marks no more data, while a present list, even
                // a short or empty one, completes loading and leaves load-more active.
                if (isFirst) {
                    requestSuccess();
                } else {
                    if (typer != null) {
                        adapter.notifyDataSetChanged();
                        ptrClassicFrameLayout.loadMoreComplete(true);
                    } else {
                        ptrClassicFrameLayout.setNoMoreData();
                    }
                }
            }

            // Any failed request, including a load-more, goes to requestFail.
            public void fail(String url, Map<String, Typer> params, Exception e) {
                super.fail(url, params, e);
                requestFail();
            }
        });
    }

    /**
     * <b>显示RMB正负号还是小U币正负号</b><br>
     */
    public boolean getIsYen() {
        return true;
    }

    /**
     * Wrapped by RecyclerAdapterWithHF. Each row binds the map at its position in data, and
     * headers are turned off on every holder.
     */
    public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            WalletFlowHolder holder = WalletFlowHolder.getInstance(VirtualCurrencyFlowActivity.this, parent, getIsYen());
            holder.setHasHeader(false);

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            WalletFlowHolder h = (WalletFlowHolder) holder;
            h.onDataBind(data.get(position), position);
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }
}
