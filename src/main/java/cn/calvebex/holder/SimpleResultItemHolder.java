/*
 * Row holder for a simple text list. getInstance inflates the row, registers the holder as the
 * ripple listener on its root, and stores the container and context. onDataBind fills in the text
 * and picks a background, and a finished ripple reports the row's position as an item click.
 */
package cn.calvebex.holder;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apk.lib.coder.Typer;
import apk.lib.widget.layout.RippleRelativeLayout;

import cn.calvebex.R;

public class SimpleResultItemHolder extends AbstractViewHolder implements RippleRelativeLayout.OnRippleCompleteListener
{
	
	private TextView txtItem;
	
	
	public SimpleResultItemHolder(View itemView)
	{
		super(itemView);
	}
	
	public static final SimpleResultItemHolder getInstance(Context context,ViewGroup container)
	{
		View view=LayoutInflater.from(context).inflate(R.layout.layout_simple_result_item,container,false);
		SimpleResultItemHolder mholder=new SimpleResultItemHolder(view);
		((RippleRelativeLayout)view).setOnRippleCompleteListener(mholder);
		mholder.setContainer(container);
		mholder.setContext(context);
		return mholder;
	}

	@Override
	protected void holderView()
	{
		txtItem=findViewById(R.id.txtItem);
	}

	@Override
	public void onDataBind(ArrayMap<String, Typer> data,int position)
	{
		txtItem.setText(data.get("text").getString());
		// The last row gets a plain white background and every other row gets the bottom-border
		// drawable, so a divider shows between rows but not after the final one.
		if(data.get("isLast").getBoolean()){
			txtItem.setBackgroundColor(getContext().getResources().getColor(android.R.color.white));
		}else{
			txtItem.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.border_bottom));
		}
	}

	@Override
	public void onComplete(RippleRelativeLayout rippleView)
	{
		int position=getAdapterPosition();
		super.OnItemClick(position);
	}
	
	
}
