/*
 * Shows a caller-supplied list of item maps as ProductPage2Holder rows inside a pull-to-refresh
 * frame whose pull refresh is always refused. When the fragment is built with load-more enabled,
 * reaching the end calls the caller's LoadMoreHandler with the frame, the recycler and the same
 * list, so the handler can append to it and finish loading. The caller must call setData before
 * the list is laid out, because getItemCount reads data.size(). The caller must also call
 * notifyDataChange after changing the list, and set the item listener before rows are created.
 */
package cn.calvebex.fragment;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import apk.lib.activity.AbstractFragment;
import apk.lib.coder.Typer;

import cn.calvebex.R;
import cn.calvebex.holder.AbstractViewHolder;
import cn.calvebex.holder.ProductPage2Holder;

import com.chanven.commonpulltorefresh.PtrClassicFrameLayout;
import com.chanven.commonpulltorefresh.PtrFrameLayout;
import com.chanven.commonpulltorefresh.PtrHandler;
import com.chanven.commonpulltorefresh.recyclerview.RecyclerAdapterWithHF;

import java.util.List;

public class OfflineStoreListFragment extends AbstractFragment  {
    /**
     * Read only in createPageView, so it must be fixed by the constructor before the view is
     * created.
     */
    private boolean isLoadMore;

    private PtrClassicFrameLayout ptrClassicFrameLayout;
    private RecyclerView recyclerView;
    private RecyclerAdapterWithHF adapter;

    /**
     * The caller's own list, kept by reference, so items a load-more handler appends show up after
     * notifyDataChange.
     */
    private List<ArrayMap<String, Typer>> data;

    private AbstractViewHolder.OnItemClickListener onItemClickListener;

    private LoadMoreHandler loadMoreHandler;

    /** For the system, which rebuilds a fragment with no arguments; the list then has no load-more. */
    public OfflineStoreListFragment() {
    }

    /**
     * true enables the load-more footer and routes it to the handler set through
     * setLoadMoreHandler.
     */
    public OfflineStoreListFragment(boolean isLoadMore) {
        this.isLoadMore = isLoadMore;
    }

    @Override
    protected void createPageView(ViewGroup container, Bundle savedInstanceState) {
        ptrClassicFrameLayout = findViewById(R.id.ptrClassicFrameLayout);
        recyclerView = findViewById(R.id.recyclerView);
        OfflineStoreAdapter osa = new OfflineStoreAdapter();
        adapter = new RecyclerAdapterWithHF(osa);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setAdapter(adapter);
        ptrClassicFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {

            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Always false, so a pull never starts a refresh and onRefreshBegin stays empty;
                // the frame is used only for load-more.
                return false;
            }
        });
        if (isLoadMore) {
            ptrClassicFrameLayout.setLoadMoreEnable(isLoadMore);
            ptrClassicFrameLayout.setLoadMoreHandler(new PtrFrameLayout.LoadMoreHandler(){

                @Override
                public void loadMore() {
                    // loadMoreHandler is read when the load is triggered, so setLoadMoreHandler
                    // may be called after view creation but before the first load.
                    loadMoreHandler.loadMore(ptrClassicFrameLayout,recyclerView,data);
                }
            });

        }


    }

    public void setOnItemClickListener(AbstractViewHolder.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void notifyDataChange(){
        // Goes through the recycler's adapter, the header/footer wrapper, which forwards the
        // change to the inner rows.
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    protected int getFragmentLayoutResource() {
        return R.layout.layout_pull_recycleview;
    }

    class OfflineStoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ProductPage2Holder holder = ProductPage2Holder.getInstance(getContext(), parent);
            // Rows are built with no header, so the holder position matches the data index used in
            // onBindViewHolder.
            holder.setHasHeader(false);
            // The listener is captured when each holder is created, so rows created before
            // setOnItemClickListener keep the old (possibly null) listener.
            holder.setOnItemClickListener(onItemClickListener);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final ProductPage2Holder h = (ProductPage2Holder) holder;
            h.onDataBind(data.get(position), position);
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }

    public void setData(List<ArrayMap<String, Typer>> data) {
        this.data = data;
    }

    public PtrClassicFrameLayout getPtrClassicFrameLayout() {
        return ptrClassicFrameLayout;
    }

    public interface LoadMoreHandler {

        void loadMore(PtrClassicFrameLayout ptrFrame, RecyclerView recycler, List<ArrayMap<String,Typer>> items);
    }

    public void setLoadMoreHandler(LoadMoreHandler loadMoreHandler) {
        this.loadMoreHandler = loadMoreHandler;
    }
}
