/*
 * Template activity whose content is a single full-screen FrameLayout that swaps between a loaded
 * page and a not-connected page. onCreate creates a loading dialog and checks connectivity. If the
 * device is online, loadPage shows the dialog and calls the subclass's requestData. That method
 * must finish by calling requestSuccess or requestFail, each of which replaces the container's
 * child and dismisses the dialog. The error page's reload button checks the network again and
 * reruns loadPage.
 */
package apk.lib.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import apk.lib.R;
import apk.lib.utils.AndroidUtils;
import apk.lib.utils.DialogUtils;
import apk.lib.utils.ToastUtil;
import apk.lib.utils.WidgetUtils;

public abstract class NetworkRequestActivity extends DragLeftBackActivity {
    private Dialog dialog;
    private LayoutInflater inflat;
    private FrameLayout rootContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        rootContainer = new FrameLayout(this);
        rootContainer.setLayoutParams(lp);
        setContentView(rootContainer);
        inflat = getLayoutInflater();
        // The dialog is created before either branch, so requestSuccess, requestFail and onDestroy
        // can always reach it.
        dialog = DialogUtils.showLoadingDialog(this, getString(R.string.page_loading));
        if (AndroidUtils.isNetworkConnected(this)) {
            loadPage();
        } else {
            changeViewPage(loadNotNetworkErrorPage(rootContainer, inflat));
        }
    }

    /**
     * 页面变更
     */
    private void changeViewPage(View view) {
        long start = System.currentTimeMillis();
        // Clearing first keeps exactly one page in the container, so a reload replaces the error
        // page instead of stacking on top of it.
        rootContainer.removeAllViews();
        rootContainer.addView(view);
        logger.e("view change:" + (System.currentTimeMillis() - start) + "ms");
    }

    /**
     * 加载页面
     */
    public void loadPage() {
        dialog.show();
        // 请求数据
        requestData();
    }

    /**
     * Each call inflates a fresh view from showLoadedView; views from earlier loads are discarded
     * by changeViewPage.
     */
    protected void requestSuccess() {
        // 页面加载成功显示
        changeViewPage(showLoadedView(rootContainer, inflat));
        // 关闭弹窗
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    protected void requestFail() {
        changeViewPage(loadNotNetworkErrorPage(rootContainer, inflat));
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is set to null only when it was still showing; otherwise the reference is
        // kept.
        if (dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * 加载网络未连接的错误页面
     */
    protected View loadNotNetworkErrorPage(FrameLayout rootContainer, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.network_unconnect, rootContainer, false);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.baseToolbar);
        WidgetUtils.bindToolbarToActivity(toolbar, this, null);
        WidgetUtils.setBaseToolbarTitle(toolbar, "网络未连接");
        // An alpha of 255 makes the toolbar background fully opaque on the error page.
        toolbar.getBackground().setAlpha(255);
        Button buttonReload = (Button) view.findViewById(R.id.buttonReload);
        buttonReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network check runs again at click time, so the reload button only reloads
                // once connectivity is back; otherwise it shows a long toast.
                if (AndroidUtils.isNetworkConnected(getApplicationContext())) {
                    loadPage();
                } else {
                    ToastUtil.showLongToastByString(getApplicationContext(), "网络未连接");
                }
            }
        });
        return view;
    }


    /**
     * 加载成功的页面
     */
    protected abstract View showLoadedView(ViewGroup container, LayoutInflater inflater);

    /**
     * 请求数据 请求成功需要回调requestSuccess()方法 请求失败则requestFail()方法
     */
    protected abstract void requestData();
}
