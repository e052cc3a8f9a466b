/*
 * Base WebView that carries the text-selection and copy features, built for the running Android
 * version by WebViewFactory. It leaves doBeginSelectText, doCopySelection, isSelecting and
 * cancelTextSelection as empty or false defaults that version subclasses may override. Selection
 * state lives in private WebView fields and methods reached by reflection. Each resolved Field or
 * Method is cached on the instance, and failures are caught and turned into a false or no-op
 * result. A selection runs doPrepareSelectText to rebuild the popup menu, then showContextMenu or
 * showContextMenu_2 to place it, then cancelSelection or notifySelectionListenerEnd to dismiss it
 * and report the end.
 */
package com.netease.pris.activity.view.WebViews;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.ClipboardManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.netease.pris.activity.view.QuickActionsPopup;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class WebViewAdapter extends WebView {
	
	/**
	 * Popup for the selection menu; doPrepareSelectText rebuilds it, and it is set to null after
	 * each dismiss, so the show methods do nothing until it is rebuilt.
	 */
	protected QuickActionsPopup mPopMenuWindow = null;
	protected SelectTextListener mSelectionListener = null;
    /**
     * Set by destroy and never cleared; read through isDestroyed().
     */
    private boolean isDestroyed = false;

	/**
	 * Runs delayed copy work when the SDK is below 8; destroy removes its pending messages and
	 * drops it.
	 */
	private Handler mHandler = new Handler();
	
	private OnCreateSelectMenu mCreateMenuListener;
	
	private ClipboardManager mClipboard;
	private Field mSelectingText;
	Context fontContext;
	/**
	 * Window coordinates of the last popup placement; the showContextMenu methods write indexes 0
	 * and 1.
	 */
	protected int[] lastPopMenuAnchor = new int[3];
	/**
	 * These reflection handles are resolved on first use and cached for the life of this instance.
	 */
	private Method commitCopyMethod;
	private Method selectionDoneMethod;
	private Field mExtendSelectionField;
	private Field mShiftIsPressedField;
	private Field mTouchSelectionField;
	private Method moveSelection;
	private Method mSelectText;
	
	/**
	 * Every constructor calls init, which fetches the clipboard manager from the given context.
	 */
	@Deprecated
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@SuppressWarnings("deprecation")
	public WebViewAdapter(Context context, AttributeSet attrs, int defStyle,
			boolean privateBrowsing) {
		super(context, attrs, defStyle, privateBrowsing);
		init(context);
	}
	
	public WebViewAdapter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public WebViewAdapter(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WebViewAdapter(Context context) {
		super(context);
		init(context);
	}

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public WebViewAdapter(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

    /**
     * Switches the view to a software layer only when running on SDK 19 exactly; on any other
     * version it returns without changing the layer.
     */
    public static void setSoftwareLayer(WebView webView) {
        if (android.os.Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT) {
            return;
        }
        setSoftwareLayerType(webView);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static void setSoftwareLayerType(View v) {
        v.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

	private void init(Context context) {
		mClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
	}
	
	/**
	 * Swallows trackball events while a selection is active; the base isSelecting returns false,
	 * so they reach WebView unless a subclass overrides it.
	 */
	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		if (isSelecting()) {
			return true;
		}

		return super.onTrackballEvent(event);
	}
	
	/**
	 * On SDK 19 and above, a "javascript:" URL goes to evaluateJavascript with the prefix
	 * stripped, so "javascript:foo()" runs "foo()". If that call throws, the full URL goes to the
	 * normal loadUrl, as do all other URLs and versions.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
	public void loadUrl(String url) {
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && url.startsWith("javascript:")) {
	        try {
	            evaluateJavascript(url.substring("javascript:".length()), null);
	        } catch (Exception e) {
	            super.loadUrl(url);
	        }
	    } else {
	        super.loadUrl(url);
	    }
	}
	
	
	public void doCopySelection() {
		
	}
	
	public void doBeginSelectText() {
		
	}
	
	public boolean isSelecting() {
		return false;
	}
	
	/**
	 * Dismisses any existing popup and creates a fresh one with the context from setFontContext.
	 * When a menu listener is set, it clears the items and lets the listener fill them. It then
	 * tells the selection listener that a selection started, so it must run before the show
	 * methods.
	 */
	public void doPrepareSelectText() {
	    if (mPopMenuWindow != null) {
            mPopMenuWindow.dismiss();
            mPopMenuWindow = null;
        }
        if (mPopMenuWindow == null) {
            mPopMenuWindow = new QuickActionsPopup(fontContext);
        }
		if (mCreateMenuListener != null) {
            mPopMenuWindow.clearItems();
			mCreateMenuListener.onCreateMenu(mPopMenuWindow);
		}
		if (mSelectionListener != null) {
			mSelectionListener.onSelectTextStarted(this);
		}
	}
	
	/**
	 * Fetches the clipboard service again from getContext on each call, so it still works after
	 * destroy clears mClipboard; returns an empty string when the clipboard holds no text.
	 */
	public String fetchCopyText() {
		mClipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
		CharSequence text = mClipboard.getText();
		return text == null ? "" : text.toString();
	}
	
	/**
	 * Invokes the hidden commitCopy method and returns its boolean result, or false after logging
	 * when the method is absent or the call fails.
	 */
	public boolean commitCopyText_V4_V5_V6_V7_V8() {
		boolean success = false;
		try {
			if (commitCopyMethod == null) {
				commitCopyMethod = WebView.class.getDeclaredMethod("commitCopy");
				commitCopyMethod.setAccessible(true);
			}
			success = (Boolean) commitCopyMethod.invoke(this);
		} catch (Exception e) {
			Log.e("WebviewCopy", "Could not copyText ", e);
		}
		return success;
	}
	
	/**
	 * Same pattern with the hidden copySelection method, but failures return false without
	 * logging. It shares the commitCopyMethod cache with commitCopyText_V4_V5_V6_V7_V8, so
	 * whichever resolves first is the method both invoke afterwards.
	 */
	public boolean commitCopyText_V9_10_11_12_13_14_15() {
		boolean success = false;
		try {
			if (commitCopyMethod == null) {
				commitCopyMethod = WebView.class.getDeclaredMethod("copySelection");
				commitCopyMethod.setAccessible(true);
			}
			success = (Boolean) commitCopyMethod.invoke(this);
		} catch (Exception e) {
		}
		return success;
	}
	
	/**
	 * Invokes the hidden selectionDone method and returns its result, or false on any failure.
	 */
	public boolean selectionDone_V9_10_11_12_13_14_15() {
		boolean success = false;
		try {
			if (selectionDoneMethod == null) {
				selectionDoneMethod = WebView.class.getDeclaredMethod("selectionDone");
				selectionDoneMethod.setAccessible(true);
			}
			success = (Boolean) selectionDoneMethod.invoke(this);
		} catch (Exception e) {
		}
		return success;
	}
	
	public void cancelTextSelection() {
	    
	}
	
	/**
	 * Clears the three hidden selection flags, dismisses the popup and reports the end to the
	 * listener, then invalidates so the view redraws.
	 */
	public void cancelSelection() {
		setExtendSelection(false);
		setShiftIsPressed(false);
		setTouchSelection(false);
		notifySelectionListenerEnd();
		this.invalidate();
	}
	
	public void notifySelectionListenerEnd() {
		if (mPopMenuWindow != null) {
		    mPopMenuWindow.dismiss();
            mPopMenuWindow = null;
		}
		if (mSelectionListener != null) {
			mSelectionListener.onSelectTextDone(this);
		}
	}
	
	/**
	 * Writes the hidden mExtendSelection flag. Like the other field setters here, it caches the
	 * Field on first use and does nothing if the field is missing or cannot be written.
	 */
	protected void setExtendSelection(boolean extend) {
		try {
			if (mExtendSelectionField == null) {
				mExtendSelectionField = WebView.class.getDeclaredField("mExtendSelection");
				mExtendSelectionField.setAccessible(true);
			}
			mExtendSelectionField.setBoolean(this, extend);
		} catch (Exception e) {
		}
	}
	
	protected void setShiftIsPressed(boolean extend) {
		try {
			if (mShiftIsPressedField == null) {
				mShiftIsPressedField = WebView.class.getDeclaredField("mShiftIsPressed");
				mShiftIsPressedField.setAccessible(true);
			}
			mShiftIsPressedField.setBoolean(this, extend);
		} catch (Exception e) {
		}
	}
	
	protected void setTouchSelection(boolean extend) {
		try {
			if (mTouchSelectionField == null) {
				mTouchSelectionField = WebView.class.getDeclaredField("mTouchSelection");
				mTouchSelectionField.setAccessible(true);
			}
			mTouchSelectionField.setBoolean(this, extend);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Reads the hidden mShiftIsPressed flag through the same cached Field as setShiftIsPressed,
	 * and returns false when the flag cannot be read.
	 */
	protected boolean getShiftIsPressed() {
		try {
			if (mShiftIsPressedField == null) {
				mShiftIsPressedField = WebView.class.getDeclaredField("mShiftIsPressed");
				mShiftIsPressedField.setAccessible(true);
			}
			return mShiftIsPressedField.getBoolean(this);
		} catch (Exception e) {
		}
		return false;
	}
	
	/**
	 * Calls the hidden nativeMoveSelection with (x, y, false), sets the extend flag, calls it
	 * again with (toX, toY, true), then sets the touch-selection flag. An exception at any step
	 * silently skips the steps after it.
	 */
	protected void moveSelection(int x, int y, int toX, int toY) {
		try {
			if (moveSelection == null) {
				moveSelection = WebView.class.getDeclaredMethod("nativeMoveSelection", Integer.TYPE, Integer.TYPE, Boolean.TYPE);
				moveSelection.setAccessible(true);
			}
			Object[] Objs = new Object[3];
			Objs[0] = x;Objs[1] = y;Objs[2] = false;
			moveSelection.invoke(this, Objs);
			setExtendSelection(true);
			moveSelection.invoke(this,toX,toY,true);
			setTouchSelection(true);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Invokes the hidden selectText method; failures are ignored.
	 */
	public void selectText_V14_V15() {
		try {
			if (mSelectText == null) {
				mSelectText = WebView.class.getDeclaredMethod("selectText");
				mSelectText.setAccessible(true);
			}
			mSelectText.invoke(this);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Looks up the hidden emulateShiftHeld method on every call rather than caching it, and
	 * ignores any failure.
	 */
	public void emulateShiftHeldExtend() {
		try {
			Method m = WebView.class.getDeclaredMethod("emulateShiftHeld");
			if (m != null) {
				m.setAccessible(true);
			}
			m.invoke(this);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Reads the hidden mSelectingText flag, or prints the stack trace and returns false if the
	 * field cannot be read. destroy clears the cached Field, so a later call looks it up again.
	 */
	public boolean getSelectingTextFlag() {
		try {
			if (mSelectingText == null) {
				mSelectingText = WebView.class.getDeclaredField("mSelectingText");
				mSelectingText.setAccessible(true);
			}
			return (Boolean)mSelectingText.getBoolean(this);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public void setOnSelectionListener(SelectTextListener listener) {
		mSelectionListener = listener;
	}
	
	public void setOnCreateMenuListener(OnCreateSelectMenu listener) {
		mCreateMenuListener = listener;
	}
	
	public void setFontContext(Context context) {
		fontContext = context;
	}
	
	/**
	 * Adds this view's window location to the event's view-relative position: a view at (0, 200)
	 * touched at (50, 30) gives (50, 230). The result is stored in lastPopMenuAnchor and the popup
	 * is shown there.
	 */
	public void showContextMenu(MotionEvent event) {
	    if (mPopMenuWindow != null) {
            int[] PtLoc = new int[2];
    		this.getLocationInWindow(PtLoc);
    		lastPopMenuAnchor[0] = PtLoc[0] + (int)event.getX();
    		lastPopMenuAnchor[1] = PtLoc[1] + (int)event.getY();
    		mPopMenuWindow.show(this, lastPopMenuAnchor[0], lastPopMenuAnchor[1], 0);
	    }
	}
	
	/**
	 * Same placement from raw view coordinates; the int cast drops any fraction before the offset
	 * is added.
	 */
	public void showContextMenu_2(float x, float y) {
	    if (mPopMenuWindow != null) {
            int[] PtLoc = new int[2];
    		this.getLocationInWindow(PtLoc);
            lastPopMenuAnchor[0] = PtLoc[0] + (int)x;
            lastPopMenuAnchor[1] = PtLoc[1] + (int)y;
    		mPopMenuWindow.show(this, lastPopMenuAnchor[0], lastPopMenuAnchor[1], 0);
	    }
	}
	
	public void showSubMenu(QuickActionsPopup popMenu) {
	    
	}

	
	/**
	 * True unless the current hit test lies on an image or on an image inside a link.
	 */
	public boolean isNotImageType() {
		HitTestResult result = this.getHitTestResult();
		return result.getType() != HitTestResult.SRC_IMAGE_ANCHOR_TYPE
				&& result.getType() != HitTestResult.IMAGE_TYPE;
	}
	
	/**
	 * Exceptions from WebView.destroy are ignored so the cleanup below still runs. Removing
	 * callbacks with a null token drops every pending runnable, including delayed copies from
	 * doCopyRunnable.
	 */
	@Override
	public void destroy() {
        try {
            super.destroy();
        } catch (Exception ex) {
        }
        
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        mSelectingText = null;
        fontContext = null;
        mSelectionListener = null;
        mCreateMenuListener = null;
        if (mPopMenuWindow != null) {
            mPopMenuWindow.dismiss();
            mPopMenuWindow = null;
        }
        if (!isDestroyed) {
            isDestroyed = true;
        }
        if (mClipboard != null) {
            mClipboard = null;
        }
    }
    
    public boolean isDestroyed() {
        return isDestroyed;
    }
    
    /**
     * When the SDK is below 8, the runnable is posted to run 300 ms later on the handler;
     * otherwise it runs at once on the calling thread.
     */
    public void doCopyRunnable(Runnable runnable) {
        if (WebViewFactory.isSDK8Early()) {
            mHandler.postDelayed(runnable, 300);
        } else {
            runnable.run();
        }
        
    }

    private OnScrollChangedCallback mOnScrollChangedCallback;

    /**
     * The callback gets the new and old scroll offsets before WebView handles the change.
     */
    @Override
    protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
        if (mOnScrollChangedCallback != null) {
            mOnScrollChangedCallback.onScrollChanged(l, t, oldl, oldt);
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public void setOnScrollChangedCallback(final OnScrollChangedCallback onScrollChangedCallback) {
        mOnScrollChangedCallback = onScrollChangedCallback;
    }

    /**
     * Called by doPrepareSelectText with a freshly cleared popup so it can add the menu items.
     */
    public interface OnCreateSelectMenu {
    	public void onCreateMenu(QuickActionsPopup menu);
    }

    public interface OnScrollChangedCallback {
        void onScrollChanged(final int l, final int t, final int oldl, final int oldt);
    }

    public interface SelectTextListener {
    	
    	/**
    	 * 选词结束
    	 * @param webView
    	 */
    	public void onSelectTextDone(WebView webView);
    	
    	/**
    	 * 开始选词
    	 * @param webView
    	 */
    	public void onSelectTextStarted(WebView webView);
    }

    public interface onPullDownListener {

    	public void onPullDownListener();

    }
}
