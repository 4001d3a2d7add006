/*
 * Shows the signed-in account's tea-house orders as a paged list, fetched by POST eight rows at a
 * time. requestData starts getOrders, which fills the shared data list, and showLoadedView reads
 * it to build either the empty-result page or the RecyclerView with a load-more hook. Load-more
 * reuses getOrders with isFirst false and appends to the same list. Tapping a row opens either a
 * store page or a discount page, chosen by the row's isStore flag.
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
import cn.calvebex.holder.AbstractViewHolder;
import cn.calvebex.holder.OfflineStoreOrderHolder;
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

public class AccountOrderActivity extends NetworkRequestActivity {

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private RecyclerAdapterWithHF adapter;
    /**
     * Order rows received so far. Its size is the next request's offset, and adapter positions
     * index it directly.
     */
    private List<ArrayMap<String, Typer>> data;
    protected LinearLayout lytErrorPage;
    private PtrClassicFrameLayout ptrClassicFrameLayout;

    @Override
    protected View showLoadedView(ViewGroup container, LayoutInflater inflate) {
        View view = inflate.inflate(R.layout.layout_wallet_detail, container, false);

        toolbar = findViewObject(view, R.id.toolbar);
        // The opaque alpha is applied here and again in onStart.
        toolbar.getBackground().setAlpha(AppUtils.ALPHA_OPAQUE);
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

        lytErrorPage = findViewObject(view, R.id.lytErrorPage);
        ptrClassicFrameLayout = findViewObject(view, R.id.ptrClassicFrameLayout);

        // data must be non-null here, since only getOrders creates it. An empty
        // first result shows the error page instead of the list.
        if (data.isEmpty()) {
            initNoResultPage((ViewGroup) view);
        } else {
            lytErrorPage.setVisibility(View.GONE);
            recyclerView = findViewObject(view, R.id.recyclerView);
            RecyclerAdapter ra = new RecyclerAdapter();
            adapter = new RecyclerAdapterWithHF(ra);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            recyclerView.setAdapter(adapter);

            // Pull-to-refresh is disabled; only load-more is used
            ptrClassicFrameLayout.setPtrHandler(new PtrHandler() {
                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                }

                @Override
                public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                    return false;
                }
            });
            // Load-more is turned on only if the first page was full. For example, 8 rows enables
            // it and 3 rows does not.
            if (data.size() == maxResult) {
                ptrClassicFrameLayout.setLoadMoreEnable(true);
                ptrClassicFrameLayout.setLoadMoreHandler(new PtrFrameLayout.LoadMoreHandler() {
                    @Override
                    public void loadMore() {
                        getOrders(false);
                    }
                });
            }
        }

        return view;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // toolbar is null until showLoadedView runs, so the check skips the alpha reset before
        // then.
        if (toolbar != null)
            toolbar.getBackground().setAlpha(AppUtils.ALPHA_OPAQUE);
    }

    protected void initNoResultPage(ViewGroup container) {
        // The error page fills lytErrorPage, which only the list branch hides.
        ErrorPage page = new ErrorPage(this, container, lytErrorPage);
        IconTextView icon = page.getErrorIcon();
        icon.setText(getString(R.string.md_format_list_bulleted));
        icon.setTextColor(getResourceColorById(R.color.grey_300));
        icon.setTextSize(100f);

        TextView text = page.getErrorTxt();
        text.setText("尚无任何订单");
        text.setTextColor(getResourceColorById(R.color.grey_400));
        text.setTextSize(16f);
    }

    protected String getPageTitle() {
        return "茶楼消费记录";
    }

    @Override
    protected void requestData() {
        getOrders(true);
    }

    protected String getRequestUrl() {
        return "get_offline_orders_by_account";
    }

    /**
     * Page size per request. It is also the full-page test in showLoadedView.
     */
    private int maxResult = 8;

    /**
     * Handles the first load and every load-more. data is created on the first call only, so
     * offsets start at 0 and later pages append.
     */
    private void getOrders(final boolean isFirst) {
        if (data == null) {
            data = new ArrayList<>();
        }

        AppContext ctx = AppContext.getInstance();
        String account = ctx.getAccount();
        final String requestURL = ctx.getFullUrl(getRequestUrl());
        HttpPost post = new HttpPost(requestURL);
        // The account is sent under the key "account" here.
        post.addRequestParameter("account", account);
        // Offset equals rows held. After a full first page, data.size() is 8, so the second
        // request sends first=8.
        post.addRequestParameter("first", data.size());
        post.addRequestParameter("maxResult", maxResult);
        ctx.getHttpExecutor().doRequest(post, new JsonResponseListener() {
            @Override
            protected void onSuccess(ArrayMap<String, Typer> t) {
                Typer offlineStoreOrder = t.get("offlineStoreOrderItemVO");
                // Without the offlineStoreOrderItemVO key nothing is added. An empty data after
                // the first call leads to the no-order page.
                if (offlineStoreOrder != null) {
                    List<ArrayMap<String, Typer>> list = offlineStoreOrder.getList();
                    for (ArrayMap<String, Typer> l : list) {
                        data.add(l);
                    }
                }

                // Only the first fetch calls requestSuccess. Later fetches refresh the adapter
                // that showLoadedView already built.
                if (isFirst) {
                    requestSuccess();
                } else {
                    // Only a missing key ends paging through setNoMoreData. A present key, even
                    // with an empty list, reports loadMoreComplete(true).
                    if (offlineStoreOrder != null) {
                        adapter.notifyDataSetChanged();
                        ptrClassicFrameLayout.loadMoreComplete(true);
                    } else {
                        ptrClassicFrameLayout.setNoMoreData();
                    }
                }
            }

            @Override
            public void fail(String url, Map<String, Typer> params, Exception e) {
                // Any failure, whether on the first page or on load-more, goes to requestFail.
                // Previously loaded rows stay in data.
                super.fail(url, params, e);
                requestFail();
            }
        });
    }

    /**
     * Adapter over the activity's data list. It is wrapped by RecyclerAdapterWithHF before being
     * attached.
     */
    public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            OfflineStoreOrderHolder holder = OfflineStoreOrderHolder.getInstance(
                    AccountOrderActivity.this, parent);
            holder.setHasHeader(false);
            holder.setOnItemClickListener(new AbstractViewHolder.OnItemClickListener() {
                @Override
                public void itemClick(int position) {
                    // The position indexes data directly. Both targets receive the row's id
                    // string.
                    ArrayMap<String, Typer> item = data.get(position);
                    // isStore chooses the destination: true opens OfflineStoreInfoActivity, false
                    // opens OfflineStoreDiscountActivity. The flag is read as a boolean from the
                    // row map.
                    if (item.get("isStore").getBoolean()) {
                        OfflineStoreInfoActivity.start(AccountOrderActivity.this, item.get("id").getString());
                    } else {
                        OfflineStoreDiscountActivity.start(AccountOrderActivity.this, item.get("id").getString());
                    }
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            OfflineStoreOrderHolder h = (OfflineStoreOrderHolder)holder;
            h.onDataBind(data.get(position), position);
        }

        @Override
        public int getItemCount() {
            // The count follows data as load-more appends, picked up through notifyDataSetChanged.
            return data.size();
        }
    }

}
