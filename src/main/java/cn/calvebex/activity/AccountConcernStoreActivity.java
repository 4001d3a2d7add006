/*
 * Shows the signed-in account's followed tea houses as a paged list, fetched by POST eight rows at
 * a time. requestData starts the first fetch through getConcernStores, which fills the shared data
 * list, and showLoadedView then reads that list to build either the empty-result page or the
 * RecyclerView. Load-more calls reuse getConcernStores with isFirst false and append to the same
 * list. The adapter, the click handler and the paging offset all depend on that one list.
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
import cn.calvebex.holder.ProductPage2Holder;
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

public class AccountConcernStoreActivity extends NetworkRequestActivity {

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private RecyclerAdapterWithHF adapter;
    /**
     * Rows received so far, in server order. Its size is also the next request's offset, and
     * adapter positions index it directly.
     */
    private List<ArrayMap<String, Typer>> data;
    protected LinearLayout lytErrorPage;
    private PtrClassicFrameLayout ptrClassicFrameLayout;

    @Override
    protected View showLoadedView(ViewGroup container, LayoutInflater inflate) {
        View view = inflate.inflate(R.layout.layout_wallet_detail, container, false);

        toolbar = findViewObject(view, R.id.toolbar);
        // The alpha is set here when the view is built and again in onStart, so the toolbar is
        // opaque on both paths.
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

        // data must already exist here. It is created only in getConcernStores, and an
        // empty result shows the error page instead of the list.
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
            ptrClassicFrameLayout.setPtrHandler(new PtrHandler(){
                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                }

                @Override
                public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                    return false;
                }
            });
            // Load-more is enabled only when the first fetch returned exactly maxResult rows. For
            // example, 8 rows enables it and 5 rows leaves it off, so a short first page never
            // asks for more.
            if (data.size() == maxResult) {
                ptrClassicFrameLayout.setLoadMoreEnable(true);
                ptrClassicFrameLayout.setLoadMoreHandler(new PtrFrameLayout.LoadMoreHandler() {
                    @Override public void loadMore() {
                        getConcernStores(false);
                    }
                });
            }
        }

        return view;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // toolbar stays null until showLoadedView has run, so an onStart that comes before that
        // skips the reset.
        if (toolbar != null)
            toolbar.getBackground().setAlpha(AppUtils.ALPHA_OPAQUE);
    }

    protected void initNoResultPage(ViewGroup container) {
        // lytErrorPage is not hidden on this path, unlike the list branch, so the error page shows
        // in place of the list.
        ErrorPage page = new ErrorPage(this, container, lytErrorPage);
        IconTextView icon = page.getErrorIcon();
        icon.setText(getString(R.string.md_format_list_bulleted));
        icon.setTextColor(getResourceColorById(R.color.grey_300));
        icon.setTextSize(100f);

        TextView text = page.getErrorTxt();
        text.setText("尚未关注任何茶楼");
        text.setTextColor(getResourceColorById(R.color.grey_400));
        text.setTextSize(16f);
    }

    protected String getPageTitle() {
        return "我关注的茶楼";
    }

    @Override
    protected void requestData() {
        getConcernStores(true);
    }

    protected String getRequestUrl() {
        return "get_account_concern_store";
    }

    /**
     * Page size sent as maxResult. It is also the count that showLoadedView compares against to
     * decide whether load-more is worth enabling.
     */
    private int maxResult = 8;

    /**
     * Serves both the first load and each load-more, told apart by isFirst. data is created lazily
     * on the first call, so the offset starts at 0 and later calls keep appending.
     */
    private void getConcernStores(final boolean isFirst) {
        if (data == null) {
            data = new ArrayList<>();
        }

        AppContext ctx = AppContext.getInstance();
        String account = ctx.getAccount();
        final String requestURL = ctx.getFullUrl(getRequestUrl());
        HttpPost post = new HttpPost(requestURL);
        post.addRequestParameter("accountid", account);
        // The offset is the number of rows already held. After one full page, data.size() is 8, so
        // the next request sends first=8.
        post.addRequestParameter("first", data.size());
        post.addRequestParameter("maxResult", maxResult);
        ctx.getHttpExecutor().doRequest(post, new JsonResponseListener() {
            @Override
            protected void onSuccess(ArrayMap<String, Typer> t) {
                Typer offlineStore = t.get("offlineStore");
                // A response without the offlineStore key adds nothing. On the first call that
                // leaves data empty, and showLoadedView shows the no-result page.
                if (offlineStore != null) {
                    List<ArrayMap<String, Typer>> list = offlineStore.getList();
                    for (ArrayMap<String, Typer> l : list) {
                        data.add(l);
                    }
                }

                // Only the first fetch goes through requestSuccess. Later fetches update the
                // existing adapter in place because the list view already exists.
                if (isFirst) {
                    requestSuccess();
                } else {
                    // The key's presence alone decides the outcome. A present but empty list still
                    // reports loadMoreComplete(true), and setNoMoreData is reached only when the
                    // key is missing.
                    if (offlineStore != null) {
                        adapter.notifyDataSetChanged();
                        ptrClassicFrameLayout.loadMoreComplete(true);
                    } else {
                        ptrClassicFrameLayout.setNoMoreData();
                    }
                }
            }

            @Override
            public void fail(String url, Map<String, Typer> params, Exception e) {
                // Failures from both the first fetch and load-more reach requestFail. Rows already
                // in data are kept.
                super.fail(url, params, e);
                requestFail();
            }
        });
    }

    /**
     * Inner adapter reading the activity's data list. It is wrapped in RecyclerAdapterWithHF
     * before being attached.
     */
    public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ProductPage2Holder holder = ProductPage2Holder.getInstance(AccountConcernStoreActivity.this, parent);
            holder.setHasHeader(false);
            holder.setOnItemClickListener(new AbstractViewHolder.OnItemClickListener() {
                @Override
                public void itemClick(int position) {
                    // The clicked position is used directly as an index into data. The row's id
                    // string selects the store page to open.
                    ArrayMap<String, Typer> item = data.get(position);
                    OfflineStoreInfoActivity.start(AccountConcernStoreActivity.this, item.get("id").getString());
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ProductPage2Holder h = (ProductPage2Holder)holder;
            h.onDataBind(data.get(position), position);
        }

        @Override
        public int getItemCount() {
            // The count grows as load-more appends rows. notifyDataSetChanged in onSuccess makes
            // the list pick up the new size.
            return data.size();
        }
    }

}
