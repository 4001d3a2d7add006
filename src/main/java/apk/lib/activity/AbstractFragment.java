/*
 * Base fragment that inflates the layout given by getFragmentLayoutResource and then calls
 * createPageView to fill it in. It keeps that view in the fragment field, which findViewById
 * searches. Once setUnreload has been called, onCreateView skips inflation and returns the view
 * already held.
 */
package apk.lib.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import apk.lib.utils.Logger;

public abstract class AbstractFragment extends Fragment {
    
    protected Logger logger;
    protected View fragment;
    private boolean created;
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If setUnreload is called before the first onCreateView, nothing is ever inflated, so
        // both fragment and logger stay null.
        if (!created) {
            logger = Logger.getLogger(getClass());
            fragment = inflater.inflate(getFragmentLayoutResource(), container, false);
            createPageView(container,savedInstanceState);
        }
        return fragment;
    }

    /**
     * 告诉fragment不需要重载view，此后onCreateView不再调用createPageView和getFragmentLayoutResource
     */
    public void setUnreload(){
        created = true;
    }
    
    /**
     * This works only after onCreateView has inflated the view; the cast to T is unchecked, as in
     * AbstractActivity.findViewObject.
     */
    public <T> T findViewById(int viewId){
        return (T) fragment.findViewById(viewId);
    }
    
    protected Drawable getResourceDrawable(int id) {
        return getResources().getDrawable(id);
    }

    protected int getResourceColorById(int id) {
        return getResources().getColor(id);
    }
    protected String getResourceString(int resourceid) {
        return getResources().getString(resourceid);
    }
    protected abstract void createPageView(ViewGroup container,Bundle savedInstanceState);
    
    protected abstract int getFragmentLayoutResource();

}
