/*
 * Blank placeholder fragment that inflates a plain vertical linear layout and adds nothing to it.
 */
package cn.calvebex.fragment;

import android.os.Bundle;
import android.view.ViewGroup;

import apk.lib.activity.AbstractFragment;

import cn.calvebex.R;

public class EmptyFragment extends AbstractFragment {
    @Override
    protected void createPageView(ViewGroup container, Bundle savedInstanceState) {

    }

    @Override
    protected int getFragmentLayoutResource() {
        return R.layout.linear_layout_vertical;
    }
}
