/*
 * Expandable wallet-flow row. getInstance inflates the row and stores the container, the context,
 * the currency mode and two date formats. holderView looks up the summary and detail views, makes
 * the holder the header's ripple listener, and builds a slide-in and a slide-out animation.
 * onDataBind fills a summary line and a detail block from the same record, and each completed
 * ripple on the header toggles the detail block with one of those animations. onDataBind needs the
 * formats and context that getInstance sets, so a holder made with the constructor alone is not
 * ready to bind.
 */
package cn.calvebex.holder;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import apk.lib.coder.Typer;
import apk.lib.widget.layout.RippleRelativeLayout;

import cn.calvebex.R;
import cn.calvebex.utils.AmountUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WalletFlowHolder extends AbstractViewHolder implements RippleRelativeLayout.OnRippleCompleteListener
{

	private TextView txtOrderDetail,txtOrderDate,txtFlowAmount;
	private RippleRelativeLayout btnDetailHeader;
	private LinearLayout lytDetailList;
	private TextView txtSubOrderDetail,txtOrderid,txtCourse,txtFlag,txtAmount,txtDate;
	private TranslateAnimation mShowAction;
	private TranslateAnimation mHiddenAction;
	/**
	 * Chooses the amount format: when true, payNumber goes through AmountUtils and the rmb
	 * resource is the pattern; otherwise the raw text is used with the fixed pattern set in
	 * onDataBind.
	 */
	private boolean useYen=false;
	private SimpleDateFormat shortFormat;
	private SimpleDateFormat longFormat;
	
	
	public WalletFlowHolder(View itemView)
	{
		super(itemView);
	}
	
	public static final WalletFlowHolder getInstance(Context context,ViewGroup container,boolean useYen)
	{
		View view=LayoutInflater.from(context).inflate(R.layout.component_flow_detail,container,false);
		WalletFlowHolder holder=new WalletFlowHolder(view);
		holder.setContainer(container);
		holder.setContext(context);
		holder.useYen=useYen;
		holder.shortFormat=new SimpleDateFormat("yyyy/MM/dd");
		holder.longFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return holder;
	}

	@Override
	protected void holderView()
	{
		txtOrderDetail=findViewById(R.id.txtOrderDetail);
		btnDetailHeader=findViewById(R.id.btnDetailHeader);
		txtOrderDate=findViewById(R.id.txtOrderDate);
		txtFlowAmount=findViewById(R.id.txtFlowAmount);
		lytDetailList=findViewById(R.id.lytDetailList);
		txtSubOrderDetail=findViewById(R.id.txtSubOrderDetail);
		txtOrderid=findViewById(R.id.txtOrderid);
		txtCourse=findViewById(R.id.txtCourse);
		txtFlag=findViewById(R.id.txtFlag);
		txtAmount=findViewById(R.id.txtAmount);
		txtDate=findViewById(R.id.txtDate);
		btnDetailHeader.setOnRippleCompleteListener(this);
		// Slides the detail block up by its own full height, from its place to one height above,
		// over 500 ms; mShowAction below runs the reverse, from one height above down to its
		// place.
		mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0.0f,
               Animation.RELATIVE_TO_SELF, 0.0f,
               Animation.RELATIVE_TO_SELF, 0.0f,
               Animation.RELATIVE_TO_SELF, -1.0f);
		mHiddenAction.setDuration(500l);
		mShowAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
		mShowAction.setDuration(500l);
	}

	public boolean isUseYen() {
		return useYen;
	}
	
	public void setUseYen(boolean useYen)
	{
		this.useYen = useYen;
	}

	@Override
	public void onDataBind(ArrayMap<String, Typer> data,int position)
	{
		//set summary
		txtOrderDetail.setText(data.get("orderDetail").getString());
		// The same Date feeds the short date in the summary and the long date-time in the details.
		Date date=new Date(data.get("createTime").getLong(System.currentTimeMillis()));
		txtOrderDate.setText(shortFormat.format(date));
		String flag=data.get("flag").getString();
		String rmb=getContext().getResources().getString(R.string.rmb);
		String payNumber=data.get("payNumber").getString();
		// With useYen, payNumber must parse as an int or Integer.valueOf throws
		// NumberFormatException. Either way rmb ends up as a pattern whose one %s is filled by
		// payNumber.
		if(isUseYen()){
			payNumber=AmountUtils.intToString(Integer.valueOf(payNumber));
		}else{
			rmb="%s 茶豆";
		}
		// Only a flag equal to this literal gets the pink colour and a plus sign; any other value
		// is shown in blue with a minus.
		if(flag.equals("收入")){
			txtFlowAmount.setTextColor(getContext().getResources().getColor(R.color.pink_500));
			txtFlowAmount.setText(String.format("+ "+rmb,payNumber));
		}else{
			txtFlowAmount.setTextColor(getContext().getResources().getColor(R.color.blue_500));
			txtFlowAmount.setText(String.format("- "+rmb,payNumber));
		}

		//set details
		txtSubOrderDetail.setText(data.get("remark").getString());
		txtOrderid.setText(data.get("orderid").getString());
		txtCourse.setText(data.get("course").getString());
		txtFlag.setText(flag);
		txtAmount.setText(String.format(rmb,payNumber));
		txtDate.setText(longFormat.format(date));
	}

	@Override
	public void onComplete(RippleRelativeLayout rippleView)
	{
		// GONE means collapsed, so the first tap starts the slide-in and shows the block, and the
		// next starts the slide-out and hides it.
		if(lytDetailList.getVisibility()==View.GONE){
			lytDetailList.startAnimation(mShowAction);
			lytDetailList.setVisibility(View.VISIBLE);
		}else{
			lytDetailList.startAnimation(mHiddenAction);
			lytDetailList.setVisibility(View.GONE);
		}
		
	}
	
	
}
