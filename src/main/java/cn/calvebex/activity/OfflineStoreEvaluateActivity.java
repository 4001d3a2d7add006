/*
 * Shows a store's evaluations in a paged list below a header of store details. requestData starts
 * the first page and keeps its whole response in firstResult. showLoadedView needs that response
 * for the title and header, so the view is built only after that page succeeds. Each later page is
 * requested when the list footer asks for more, offset by the number of evaluations already held,
 * and is appended to evaluateList, which the inner adapter reads. Pull-to-refresh is turned off,
 * so scrolling to the end is the only way to load more.
 */
package cn.calvebex.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import apk.lib.activity.AbstractActivity;
import apk.lib.activity.NetworkRequestActivity;
import apk.lib.coder.Typer;
import apk.lib.http.HttpPost;
import apk.lib.http.listener.JsonResponseListener;
import apk.lib.utils.ToastUtil;
import apk.lib.widget.layout.RippleRelativeLayout;

import cn.calvebex.R;
import cn.calvebex.application.AppContext;
import cn.calvebex.component.EvaluateHeaderComponent;
import cn.calvebex.holder.OfflineStoreEvaluateHolder;
import cn.calvebex.utils.AppUtils;

import com.chanven.commonpulltorefresh.PtrClassicFrameLayout;
import com.chanven.commonpulltorefresh.PtrFrameLayout;
import com.chanven.commonpulltorefresh.PtrHandler;
import com.chanven.commonpulltorefresh.recyclerview.RecyclerAdapterWithHF;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OfflineStoreEvaluateActivity extends NetworkRequestActivity implements RippleRelativeLayout.OnRippleCompleteListener {

    private String storeid;
    private AppContext ctx;
    /**
     * Every evaluation loaded so far, in order; its size is the offset of the next page.
     */
    private List<ArrayMap<String,Typer>> evaluateList;
    /**
     * Full response of the first page, holding the store details under "offlineStore".
     */
    private ArrayMap<String, Typer> firstResult;
    private TextView pageTitle;

    private RecyclerAdapterWithHF adapter;
    private Toolbar toolbar;
    private RippleRelativeLayout btnBack;
    private PtrClassicFrameLayout ptrClassicFrameLayout;
    private RecyclerView recyclerView;

    @Override
    protected View showLoadedView(ViewGroup container, LayoutInflater inflate) {

        View view = inflate.inflate(R.layout.activity_offlinestore_evaluate, container, false);
        toolbar = findViewObject(view,R.id.toolbar);
        toolbar.getBackground().setAlpha(AppUtils.ALPHA_OPAQUE);
        btnBack = findViewObject(view,R.id.btnBack);
        btnBack.setOnRippleCompleteListener(this);
        pageTitle = findViewObject(view,R.id.pageTitle);
        // Needs firstResult, so this runs only after the first page has succeeded.
        pageTitle.setText(firstResult.get("offlineStore").getSignleResult().get("storeName").getString() + "-评价详情");
        ptrClassicFrameLayout = findViewObject(view,R.id.ptrClassicFrameLayout);
        recyclerView = findViewObject(view,R.id.recyclerView);
        initRecycleView(view);

        return view;
    }


    private void initRecycleView(View view) {

        RecyclerAdapter ra = new RecyclerAdapter();
        // The plain adapter is wrapped so the store header can sit above the evaluation rows.
        adapter = new RecyclerAdapterWithHF(ra);

        EvaluateHeaderComponent header = new EvaluateHeaderComponent(this, getApplicationContext(), (ViewGroup) view, getLayoutInflater());
        header.getBtnIconRight().setVisibility(View.INVISIBLE);
        // The header is filled once from the first response, and later pages never update it.
        header.updateData(firstResult);
        adapter.addHeader(header.getRootView());


        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setAdapter(adapter);

        // checkCanDoRefresh always returns false, so a pull never starts a refresh.
        ptrClassicFrameLayout.setPtrHandler(new PtrHandler() {
            @Override public void onRefreshBegin(PtrFrameLayout frame) {}
            @Override public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {return false;}
        });

        ptrClassicFrameLayout.setLoadMoreEnable(true);
        ptrClassicFrameLayout.setLoadMoreHandler(new PtrFrameLayout.LoadMoreHandler() {
            @Override
            public void loadMore() {
                // false marks a follow-up page, so a successful response appends rows without
                // rebuilding the view.
                updataEvaluateList(false);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void requestData() {
        ctx = AppContext.getInstance();
        // The store id comes from the "id" extra that openActivity sets.
        storeid = getIntent().getStringExtra("id");
        evaluateList = new ArrayList<ArrayMap<String, Typer>>();
        updataEvaluateList(true);
    }

    private void updataEvaluateList(final boolean isFirst) {
        HttpPost post = new HttpPost(ctx.getFullUrl("offline_store_evaluate"));
        post.addRequestParameter("id", storeid); //线下店id
        // Offset paging, five per call: after one full page start is 5, and after two it is 10.
        post.addRequestParameter("start", evaluateList.size());
        post.addRequestParameter("maxResult", 5);
        ctx.getHttpExecutor().doRequest(post, new JsonResponseListener() {
            @Override
            protected void onSuccess(ArrayMap<String, Typer> t) {
                // Only the first response is kept and triggers building the view; its evaluations
                // are still appended below like any other page.
                if (isFirst) {
                    firstResult = t;
                    requestSuccess();
                }
                if(t.get("storeEvaluate") != null){
                    List<ArrayMap<String, Typer>> el = t.get("storeEvaluate").getList();
                    for (ArrayMap<String, Typer> e :el) {
                        evaluateList.add(e);
                    }
                    // The null check covers responses that arrive while the view is not built.
                    if(ptrClassicFrameLayout != null){
                        adapter.notifyDataSetChanged();
                        ptrClassicFrameLayout.loadMoreComplete(true);
                    }
                }else{
                    // A response without "storeEvaluate" is taken as the end of the list, and the
                    // footer is marked as having no more data.
                    if(ptrClassicFrameLayout != null){
                        ptrClassicFrameLayout.setNoMoreData();
                    }
                }
            }


            @Override
            public void fail(String url, Map<String, Typer> params, Exception e) {
                // Only a failed first load switches the screen to its failure state; a failed
                // load-more is told and the footer freed for another try.
                if (isFirst) {
                    requestFail();
                    ToastUtil.showShortToastByString(OfflineStoreEvaluateActivity.this, "服务器繁忙请稍后重试");

                } else if (ptrClassicFrameLayout != null) {
                    ToastUtil.showShortToastByString(OfflineStoreEvaluateActivity.this, "网络异常");
                    ptrClassicFrameLayout.loadMoreComplete(true);
                }

            }
        });
    }

    /**
     * Passes the store id under the key requestData reads, then plays the default jump transition.
     */
    public static final void openActivity(Activity activity,String id) {
        Intent intent = new Intent(activity, OfflineStoreEvaluateActivity.class);
        intent.putExtra("id",id);
        activity.startActivity(intent);
        AbstractActivity.ActivityJumpAnim anim = getDefulatJumpAnim();
        activity.overridePendingTransition(anim.source, anim.target);
    }

    public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            OfflineStoreEvaluateHolder holder = OfflineStoreEvaluateHolder.getInstance(getApplicationContext(), parent);
            // Matches the header row that RecyclerAdapterWithHF places above the evaluations.
            holder.setHasHeader(true);
            holder.setListener(new OfflineStoreEvaluateHolder.ImageClickListener() {
                @Override
                public void onClick(ImageView image, String[] url, int item) {
                    // Opens the image browser with the evaluation's image URLs, starting at the
                    // tapped index.
                    ImageBrowserActivity.openActivity(OfflineStoreEvaluateActivity.this,url,item);
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            OfflineStoreEvaluateHolder h = (OfflineStoreEvaluateHolder) holder;
            // Each evaluation is wrapped as a one-item list under "storeEvaluate", the same shape
            // as a page response, before binding.
            ArrayMap<String, Typer> wrap = new ArrayMap<String, Typer>();
            List<ArrayMap<String, Typer>> list = new ArrayList<ArrayMap<String, Typer>>();
            list.add(evaluateList.get(position));
            wrap.put("storeEvaluate", new Typer(list));
            h.onDataBind(wrap, position);
        }

        @Override
        public int getItemCount() {
            // Counts only evaluations; the header is added by the wrapping adapter.
            return evaluateList.size();
        }
    }


    @Override
    public void onComplete(RippleRelativeLayout v) {
        // Only the back button registers this listener, and it closes the screen.
        switch (v.getId()){
            case R.id.btnBack : finish();break;
        }
    }
}
