/*
 * Shows the coupon screen with an opaque, titled toolbar whose back button closes it. onCreate
 * always fills the page's error area with a grey empty-state icon and the text "尚无优惠券记录". No
 * coupon data is loaded here.
 */
package cn.calvebex.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import apk.lib.activity.DragLeftBackActivity;
import apk.lib.utils.WidgetUtils;
import apk.lib.widget.layout.RippleRelativeLayout;

import cn.calvebex.R;
import cn.calvebex.page.ErrorPage;
import cn.calvebex.utils.AppUtils;

import com.joanzapata.iconify.widget.IconTextView;

public class ActivityCouponsList extends DragLeftBackActivity  {

    protected LinearLayout lytErrorPage;
    private ViewGroup viewContainer;

    private Toolbar baseToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_coupons_list);
        lytErrorPage    = findViewObject(R.id.lytErrorPage);
        viewContainer   = findViewObject(R.id.viewContainer);

        setToolbar();
        initNoResultPage(viewContainer);
    }

    private void setToolbar() {
        baseToolbar = findViewObject(R.id.baseToolbar);
        baseToolbar.getBackground().setAlpha(AppUtils.ALPHA_OPAQUE);

        WidgetUtils.setBaseToolbarTitle(baseToolbar, "我的优惠券");
        WidgetUtils.setElevation(baseToolbar, AppUtils.ELEVATION);

        RippleRelativeLayout btnToBack = findViewObject(baseToolbar, R.id.btnToBack);
        btnToBack.setOnRippleCompleteListener(new RippleRelativeLayout.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleRelativeLayout rippleView) {
                finish();
            }
        });
    }

    /**
     * 初始化没有记录页面
     */
    protected void initNoResultPage(ViewGroup container) {
        // ErrorPage is built over the content container and the error layout. Its icon is then
        // styled at size 100 in grey_300 and its text at size 16 in grey_400.
        ErrorPage page = new ErrorPage(this, container, lytErrorPage);

        IconTextView icon = page.getErrorIcon();
        icon.setText(getString(R.string.md_grid_off));
        icon.setTextColor(getResourceColorById(R.color.grey_300));
        icon.setTextSize(100.0f);

        TextView text = page.getErrorTxt();
        text.setText("尚无优惠券记录");
        text.setTextColor(getResourceColorById(R.color.grey_400));
        text.setTextSize(16.0f);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reapplies the opaque alpha each time the screen starts, not only on creation.
        if(baseToolbar!=null){
            baseToolbar.getBackground().setAlpha(AppUtils.ALPHA_OPAQUE);
        }
    }
}
