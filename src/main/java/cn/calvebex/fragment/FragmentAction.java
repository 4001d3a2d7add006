/*
 * Callback contract for a fragment's view action, with type telling a click from a long click.
 */
package cn.calvebex.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

public interface FragmentAction {
    int TYPE_CLICK=0;
    int TYPE_LONG_CLICK=1;
    void action(Fragment fragment, View view, int type, Bundle bundle);
}
