/*
 * Shows the static layout_nothing layout and creates no views, listeners or state of its own.
 */
package cn.calvebex.fragment;

import android.os.Bundle;
import android.view.ViewGroup;

import apk.lib.activity.AbstractFragment;

import cn.calvebex.R;

public class NothingFragment extends AbstractFragment {

    @Override
    protected int getFragmentLayoutResource() {
        return R.layout.layout_nothing;
    }

    @Override
    protected void createPageView(ViewGroup container, Bundle savedInstanceState) {

    }
}
