/*
 * A pager page shown inside an Activity. getView builds the view and two broadcast receivers the
 * first time it is called. Key events and orientation changes arrive as broadcasts, and the
 * receivers route them into onKeyEvent and onConfigurationChanged. These, like saving state and
 * destroy, are forwarded to the view when it implements ActivityHooks. context must be set before
 * receivers are registered or unregistered. The page also keeps a stack of sub-views.
 */
package com.netease.framework.ui.pager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.netease.framework.ui.view.ActivityHooks;
import com.netease.framework.ui.widget.ChildViewCallback;

import java.util.Stack;

public abstract class BasePage
{
    /**
     * The intent extra under which the orientation broadcast carries the new orientation.
     */
    public static String ORIENTATION_KEY = "local_configuration_oriention_key"; 
    protected View view;
    protected Bundle arguments;
    protected Context context;
    protected ChildViewCallback container;
    protected BroadcastReceiver keyReceiver;
    protected boolean keyReceiverRegistered;
    protected BroadcastReceiver orientationReceiver;
    protected boolean orientationReceiverRegistered;
    protected Stack<View> viewStack;

    public abstract View createView();
    protected abstract String getFilterAction();
    
    /**
     * The receivers are created here, so setKeyListening and setOrientationListening must be
     * called after getView.
     */
    View getView()
    {
        if (view == null)
            view = createView();
        if (keyReceiver == null)
            keyReceiver = new KeyEventReceiver(this);
        if (orientationReceiver == null)
            orientationReceiver = new OrientationReceiver(this);
        return view;
    }

    /**
     * Only receivers that are registered get unregistered. After release, the next getView builds
     * a new view and new receivers.
     */
    public void release()
    {
        if (view != null && view instanceof ActivityHooks)
            ((ActivityHooks) view).onDestroy();
        if (keyReceiver != null && keyReceiverRegistered)
        {
            context.unregisterReceiver(keyReceiver);
            keyReceiverRegistered = false;
        }
        keyReceiver = null;
        if (orientationReceiver != null && orientationReceiverRegistered)
        {
            context.unregisterReceiver(orientationReceiver);
            orientationReceiverRegistered = false;
        }
        orientationReceiver = null;
        view = null;
        container = null;
        if(viewStack != null){
            this.viewStack.clear();
            viewStack = null;
        }
        arguments = null;
    }

    public void setArguments(Bundle args)
    {
        this.arguments = args;
    }

    public Bundle saveState()
    {
        Bundle b = null;
        if (view != null && view instanceof ActivityHooks)
            b = ((ActivityHooks) view).saveState();
        return b;
    }

    public void onVisibilityChanged(boolean visible)
    {}

    /**
     * The flag stops the orientation receiver from being registered twice.
     */
    public void setOrientationListening(boolean listen)
    {
        if (listen)
        {
            if (!orientationReceiverRegistered)
            {
                IntentFilter filter = new IntentFilter(
                        "com.netease.pris.hd.view_configuration_changed");
                context.registerReceiver(orientationReceiver, filter);
                orientationReceiverRegistered = true;
            }
        }
        else if (orientationReceiverRegistered)
        {
            context.unregisterReceiver(orientationReceiver);
            orientationReceiverRegistered = false;
        }
    }

    protected void onConfigurationChanged(Configuration newConfig)
    {
        if (view instanceof ActivityHooks)
            ((ActivityHooks) view).onConfigChanged(newConfig);
    }

    /**
     * Unregister errors are swallowed, so calling with false is tolerated even when nothing is
     * registered.
     */
    public void setKeyListening(boolean listen)
    {
        if (listen)
        {
            IntentFilter filter = new IntentFilter(getFilterAction());
            context.registerReceiver(keyReceiver, filter);
            keyReceiverRegistered = true;
        }
        else
        {
            try
            {
                context.unregisterReceiver(keyReceiver);
            }
            catch (Exception e)
            {}
            keyReceiverRegistered = false;
        }
    }

    /**
     * A key the view does not handle, including the default back key from KeyEventReceiver,
     * finishes the host Activity.
     */
    protected void onKeyEvent(KeyEvent event)
    {
        boolean handled = false;
        if (view != null && view instanceof ActivityHooks)
            handled = ((ActivityHooks) view).onKeyEvent(event);
        if (!handled && context instanceof Activity)
        {
            ((Activity) context).finish();
        }
    }

    public void setContainer(ChildViewCallback container)
    {
        this.container = container;
    }

    public ChildViewCallback getContainer()
    {
        return container;
    }

    public void initViewStack()
    {
        if (viewStack == null)
            viewStack = new Stack<View>();
    }

    /**
     * The stack is created on the first push.
     */
    public void pushView(View v)
    {
        initViewStack();
        viewStack.push(v);
    }

    /**
     * Returns null when the stack is missing or empty, and peekView does the same.
     */
    public View popView()
    {
        return viewStack == null || viewStack.isEmpty() ? null
                : viewStack.pop();
    }

    public View peekView()
    {
        return viewStack == null || viewStack.isEmpty() ? null
                : viewStack.peek();
    }
}
