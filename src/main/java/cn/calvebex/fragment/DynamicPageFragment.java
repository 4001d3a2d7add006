/*
 * Dynamic channel page whose only behaviour is a button that opens the offline store discount
 * screen.
 */
package cn.calvebex.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import apk.lib.activity.AbstractFragment;

import cn.calvebex.R;
import cn.calvebex.activity.OfflineStoreDiscountActivity;

/**
 * 动态频道
 */
public class DynamicPageFragment extends AbstractFragment {
    @Override
    protected void createPageView(ViewGroup container, Bundle savedInstanceState) {
        Button btn=findViewById(R.id.doit);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is a fixed literal, so every tap opens the same discount entry.
                OfflineStoreDiscountActivity.start(getActivity(),"234324");
            }
        });
    }
    @Override
    protected int getFragmentLayoutResource() {
        return R.layout.fragment_dynamic_page;
    }

}
