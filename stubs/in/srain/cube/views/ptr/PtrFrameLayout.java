// Stand-in for android-Ultra-Pull-To-Refresh's layout (an AAR): a plain frame whose refresh is started and completed by
// code; it tells its UI handlers of each state and runs the complete-hook before completing.
package in.srain.cube.views.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import in.srain.cube.views.ptr.indicator.PtrIndicator;

public class PtrFrameLayout extends FrameLayout {
    public static final byte PTR_STATUS_INIT = 1;
    public static final byte PTR_STATUS_PREPARE = 2;
    public static final byte PTR_STATUS_LOADING = 3;
    public static final byte PTR_STATUS_COMPLETE = 4;

    private final List<PtrUIHandler> handlers = new ArrayList<PtrUIHandler>();
    private final PtrIndicator indicator = new PtrIndicator();
    private PtrHandler ptrHandler;
    private PtrUIHandlerHook refreshCompleteHook;
    private View headerView;
    private byte status = PTR_STATUS_INIT;

    public PtrFrameLayout(Context context) {
        super(context);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setHeaderView(View header) {
        if (headerView != null) {
            removeView(headerView);
        }
        headerView = header;
        addView(header, 0);
    }

    public View getHeaderView() {
        return headerView;
    }

    public void addPtrUIHandler(PtrUIHandler handler) {
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public void removePtrUIHandler(PtrUIHandler handler) {
        handlers.remove(handler);
    }

    public void setPtrHandler(PtrHandler handler) {
        ptrHandler = handler;
    }

    public void setRefreshCompleteHook(PtrUIHandlerHook hook) {
        refreshCompleteHook = hook;
        hook.setResumeAction(null);
    }

    public PtrIndicator getPtrIndicator() {
        return indicator;
    }

    public boolean isRefreshing() {
        return status == PTR_STATUS_LOADING;
    }

    public void autoRefresh() {
        if (status != PTR_STATUS_INIT) {
            return;
        }
        status = PTR_STATUS_PREPARE;
        for (PtrUIHandler h : handlers) {
            h.onUIRefreshPrepare(this);
        }
        status = PTR_STATUS_LOADING;
        for (PtrUIHandler h : handlers) {
            h.onUIRefreshBegin(this);
        }
        if (ptrHandler != null) {
            ptrHandler.onRefreshBegin(this);
        }
    }

    public void refreshComplete() {
        if (refreshCompleteHook != null) {
            PtrUIHandlerHook hook = refreshCompleteHook;
            hook.takeOver(new Runnable() {
                @Override
                public void run() {
                    notifyComplete();
                }
            });
        } else {
            notifyComplete();
        }
    }

    private void notifyComplete() {
        status = PTR_STATUS_COMPLETE;
        for (PtrUIHandler h : handlers) {
            h.onUIRefreshComplete(this);
        }
        status = PTR_STATUS_INIT;
        indicator.setCurrentPos(0);
        for (PtrUIHandler h : handlers) {
            h.onUIReset(this);
        }
    }
}
