// Stand-in for android-Ultra-Pull-To-Refresh (an AAR): decides when a pull may refresh and starts it.
package in.srain.cube.views.ptr;

import android.view.View;

public interface PtrHandler {
    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    void onRefreshBegin(PtrFrameLayout frame);
}
