/*
 * Shows an evaluation summary header. The base constructor inflates or receives the root view and
 * calls bindView, which looks up the rating bar, score and count labels, tag grid and header
 * ripple view. updateData then reads a "totalEvaluateBean" single result for the average score and
 * the count, plus an optional "storeTotalEvaluateField" list that becomes one tag per entry in the
 * grid. bindView runs inside the super constructor, so the view fields must keep having no
 * initializers; Java would otherwise reset them to null once the super constructor returns.
 */
package cn.calvebex.component;

import android.app.Activity;
import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.GridLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apk.lib.coder.Typer;
import apk.lib.widget.layout.RippleRelativeLayout;
import apk.lib.widget.view.RatingBar;

import cn.calvebex.R;

import com.joanzapata.iconify.widget.IconTextView;

import java.util.List;

public class EvaluateHeaderComponent extends Component {

    private RatingBar ratingbarEvaluate;
    private TextView txtEvaluateScore;
    private TextView txtEvaluateCount;
    private View lytTotalEvaluate;
    private GridLayout tbTotalEvaluate;
    /**右箭头*/
    private IconTextView btnIcnRight;
    /**头部区域*/
    private RippleRelativeLayout btnHeader;

    public EvaluateHeaderComponent(Activity mAct, Context mContext, ViewGroup mContainer, LayoutInflater mInflat){
        super(mAct, mContext, mContainer, mInflat);
    }

    public EvaluateHeaderComponent(Activity mAct, Context mContext, ViewGroup mContainer, View mRootView){
        super(mAct, mContext, mContainer, mRootView);
    }

    @Override
    public int getLayoutId() {
        return R.layout.component_evaluate_header;
    }

    @Override
    protected void bindView(View rootView) {
        btnHeader = findViewById(R.id.btnHeader);
        ratingbarEvaluate = findViewById(R.id.ratingbarEvaluate);
        // The rating bar is display-only. updateData sets this again after setting the stars.
        ratingbarEvaluate.setCanClickable(false);
        btnIcnRight = findViewById(R.id.btnIcnRight);
        txtEvaluateScore = findViewById(R.id.txtEvaluateScore);
        txtEvaluateCount = findViewById(R.id.txtEvaluateCount);
        tbTotalEvaluate = findViewById(R.id.tbTotalEvaluate);
        lytTotalEvaluate = findViewById(R.id.lytTotalEvaluate);
    }

    /**
     * Returns the view found in bindView, so callers can attach their own handling to the arrow
     * and the header.
     */
    public IconTextView getBtnIconRight(){
        return btnIcnRight;
    }

    public RippleRelativeLayout getbtnHeader(){
        return btnHeader;
    }

    @Override
    public void updateData(ArrayMap<String, Typer> bindingData) {
        // If "totalEvaluateBean", "avgScore" or "evaluateCount" is missing, this method throws a
        // NullPointerException partway through, after some views have already changed.
        ArrayMap<String, Typer> totalEvaluateBean = bindingData.get("totalEvaluateBean").getSignleResult();
        ratingbarEvaluate.setStar(totalEvaluateBean.get("avgScore").getFloat(0));
        ratingbarEvaluate.setCanClickable(false);
        // The same avgScore is also shown as text: "4.5" becomes "4.5 分", and an evaluateCount of
        // "12" becomes "共有 12 人参与评价".
        txtEvaluateScore.setText(String.format("%s 分", totalEvaluateBean.get("avgScore").getString()));
        txtEvaluateCount.setText(String.format("共有 %s 人参与评价",totalEvaluateBean.get("evaluateCount").getString()));
        btnHeader.setOnRippleCompleteListener(new RippleRelativeLayout.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleRelativeLayout rippleView) {

            }
        });

        // Without the field list, the grid's container is hidden and the method returns. Tags from
        // an earlier call stay in the grid, only hidden.
        if(bindingData.get("storeTotalEvaluateField") == null){
            lytTotalEvaluate.setVisibility(View.GONE);
            return;
        }
        lytTotalEvaluate.setVisibility(View.VISIBLE);

        List<ArrayMap<String, Typer>> storeTotalEvaluateField = bindingData.get("storeTotalEvaluateField").getList();
        TextView textView;
        // Each field becomes an orange bordered tag reading "name count", for example "香 12". The
        // grid is emptied first, so a new call replaces the tags.
        tbTotalEvaluate.removeAllViews();
        // Makes one TextView per list entry, in list order. An empty list leaves the container
        // visible with an empty grid.
        for (ArrayMap<String, Typer> field : storeTotalEvaluateField){
            textView = new TextView(getContext());
            textView.setTextColor(getResourceColorById(R.color.orange_500));
            textView.setTextSize(16f);
            // An entry missing "evaluateName" or "totalCount" throws here, leaving only the tags
            // added so far.
            textView.setText(field.get("evaluateName").getString() + " " + field.get("totalCount").getString());
            textView.setBackgroundResource(R.drawable.orange_text_radius_border);
            tbTotalEvaluate.addView(textView);
        }
    }
}
