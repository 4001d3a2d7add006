/*
 * Static helpers for views and toolbars: version-aware elevation and background alpha, and toolbar
 * setup for toolbars holding menuArea, pageText and btnToBack views. It also covers fragment
 * replacement and a recursive walk over view trees. bindToolbarToActivity wires the back button,
 * then installs the toolbar as the support action bar.
 */
package apk.lib.utils;

import android.annotation.SuppressLint;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import apk.lib.R;
import apk.lib.widget.layout.RippleRelativeLayout;

/**
 * 控件相关的帮助类
 */
public class WidgetUtils {

    @SuppressLint("NewApi")
    public static final void setElevation(View v,float elevation){
        // On Lollipop and later the View method is called directly; older versions go through
        // ViewCompat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            v.setElevation(elevation);
        } else {
            ViewCompat.setElevation(v,elevation);
        }
    }
    public static final void setAlpha(View v,int alpha){
        // Below Honeycomb nothing happens. The 0-255 alpha is applied to the background drawable
        // only, not to the whole view.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            v.getBackground().setAlpha(alpha);
        }
    }

    public static final void addToolbarMenu(Toolbar toolbar,View view){
        LinearLayout menuArea = (LinearLayout)toolbar.findViewById(R.id.menuArea);
        if(menuArea!=null){
            // A GONE menu area becomes visible once a view is added; a toolbar without menuArea
            // ignores the call.
            if(menuArea.getVisibility()==View.GONE)menuArea.setVisibility(View.VISIBLE);
            menuArea.addView(view);
        }
    }

    public static final void setBaseToolbarTitleLocation(Toolbar toolbar, Gravity gravity){
        TextView view = (TextView)toolbar.findViewById(R.id.pageText);
    }

    public static final void setBaseToolbarTitle(Toolbar toolbar, String title){
        TextView pageText = (TextView)toolbar.findViewById(R.id.pageText);
        pageText.setText(title);
    }

    public static final Toolbar addToolbarToActivity(AppCompatActivity activity, View.OnClickListener listener){
        Toolbar toolbar = (Toolbar)activity.findViewById(R.id.baseToolbar);
        bindToolbarToActivity(toolbar,activity,listener);
        return toolbar;
    }

    public static final void bindToolbarToActivity(Toolbar toolbar,AppCompatActivity activity, View.OnClickListener listener){
        toolbar.setTitle("");
        RippleRelativeLayout btnTobak = (RippleRelativeLayout) toolbar.findViewById(R.id.btnToBack);
        btnTobak.setOnRippleCompleteListener(new RippleRelativeLayout.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleRelativeLayout rippleView) {
                if(listener != null){
                    listener.onClick(rippleView);
                }else {
                    activity.finish();
                }
            }
        });
        activity.setSupportActionBar(toolbar);
        WidgetUtils.setElevation(toolbar,20);
    }

    public static final void supportChangeFragment(FragmentManager fragmentManager, Fragment fragment, int contentId){
        FragmentTransaction tran = fragmentManager.beginTransaction();
        tran.replace(contentId,fragment);
        // commit() schedules the replace asynchronously, and the transaction is not added to the
        // back stack, so Back does not return to the previous fragment.
        tran.commit();
    }

    /**
     * Depth-first walk: only non-ViewGroup views reach the listener, while ViewGroups, the parent
     * included, are descended into but never passed to find.
     */
    public static final void recursionChild(ViewGroup parent,FindViewListener listener){
        int childCount = parent.getChildCount();
        for(int i = 0;i<childCount;i++){
            View child = parent.getChildAt(i);
            if(child instanceof ViewGroup){
                recursionChild((ViewGroup)child,listener);
            }else{
                listener.find(child) ;
            }
        }
    }

    public interface FindViewListener{
        void find(View view);
    }
}
