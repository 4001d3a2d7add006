/*
 * Fragment form of the not-connected page. It inflates the network_unconnect layout, binds its
 * toolbar to the host activity, and titles it. The reload button calls loadPage on the host, but
 * only when the host is a NetworkRequestActivity; otherwise the click does nothing.
 */
package apk.lib.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import apk.lib.R;
import apk.lib.utils.BindingUtil;
import apk.lib.utils.WidgetUtils;

public class NetworkUnconnectFragment extends AbstractFragment {

    private Button buttonReload;

    @Override
    protected void createPageView(ViewGroup container, Bundle savedInstanceState) {
        // buttonReload is assigned nowhere else in this class, so it relies on this binding call
        // to be non-null before setOnClickListener below.
        BindingUtil.fragmentBinding(this, R.class);
        Toolbar toolbar = findViewById(R.id.baseToolbar);
        // The cast requires the host activity to be an AppCompatActivity.
        WidgetUtils.bindToolbarToActivity(toolbar, (AppCompatActivity) getActivity(), null);
        WidgetUtils.setBaseToolbarTitle(toolbar, "网络未连接");
        buttonReload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getActivity() instanceof NetworkRequestActivity) {
                    ((NetworkRequestActivity) getActivity()).loadPage();
                }
            }
        });
    }

    @Override
    protected int getFragmentLayoutResource() {
        return R.layout.network_unconnect;
    }

}
