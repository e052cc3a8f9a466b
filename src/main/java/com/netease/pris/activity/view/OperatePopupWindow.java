/*
 * Shows a full-screen transparent popup with a menu of operations for one BookGroupNode. The
 * constructor inflates the menu layout and wires a backdrop tap to dismiss. It then calls
 * initViews, which puts an OperateAdapter into a LimitRoundCornerListView capped at height 1200.
 * setItem hands the node to the adapter, and setListener forwards the OperateListener to it. show
 * anchors the popup at the bottom centre and, when asked, queues service codes 80 on show and 81
 * on dismiss.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.activity.adapter.OperateAdapter;
import com.netease.pris.activity.view.FloatAnimator;
import com.netease.pris.fragments.widgets.BookGroupNode;
import com.netease.service.request.ResultHolder;

public class OperatePopupWindow extends PopupWindow implements View.OnClickListener {
	private boolean refreshOnDismiss;

	private FloatAnimator animator = null;

	private View contentView;

	// 窗口的view和父类
	protected View anchorView;

	private Context context;

	private WindowManager.LayoutParams windowParams;

	private Window window;
	private OperateAdapter adapter;
	/**
	 * Set by setItem alongside the adapter's copy.
	 */
	private BookGroupNode selectedItem;
	private OperateListener listener;

	public OperatePopupWindow(View root, Window window) {
		this.context = root.getContext();
		this.window = window;
		windowParams = window.getAttributes();
		this.anchorView = root;
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setBackgroundDrawable(context.getResources().getDrawable(R.color.transparent));

		setFocusable(true);
		setOutsideTouchable(false);
		setAnimationStyle(R.style.AnimationPopup);

		contentView = createContentView();
		setContentView(contentView);

		// Taps on the transparent backdrop dismiss the popup.
		contentView.findViewById(R.id.window_layout).setOnClickListener(
				this);

		setInputMethodMode(INPUT_METHOD_NEEDED);
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		update();
		initViews();
	}
	private void initViews() {
		LimitRoundCornerListView listView = (LimitRoundCornerListView) contentView.findViewById(R.id.operate_listv);
		listView.setListViewHeight(1200);
		adapter = new OperateAdapter(context, this);
		listView.setAdapter(adapter);
		// A null listener still makes view_content clickable, so taps on the menu do not fall
		// through to window_layout and dismiss.
		contentView.findViewById(R.id.view_content).setOnClickListener(null);
	}

	/**
	 * The adapter is refreshed after each new item so the menu reflects it.
	 */
	public void setItem(BookGroupNode item) {
		this.selectedItem = item;
		adapter.setItem(item);
		adapter.notifyDataSetChanged();
	}

	protected View createContentView() {
		LayoutInflater inflater = LayoutInflater.from(context);
		return inflater.inflate(R.layout.view_book_operate_menu, null);
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
			case R.id.iv_close: {
					dismiss();
				}
				break;
			case R.id.window_layout:
				dismiss();
				break;
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	/**
	 * 显示窗口
	 * */
	@SuppressWarnings("deprecation")
	public void show(boolean refreshOnDismiss) {
		this.refreshOnDismiss = refreshOnDismiss;
		try {
			// If showAtLocation throws, the error is printed and swallowed, and no dismiss
			// listener or event is set up.
			showAtLocation(anchorView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			if (refreshOnDismiss) {
				setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss() {
						postEvent(81);
					}
				});
				new View(context).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
				// Code 80 is queued after showing; the dismiss listener queues code 81.
				postEvent(80);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Wraps the code in a ResultHolder and queues it on the shared PrisTaskManager.
	 */
	private void postEvent(int id) {
		ResultHolder rh = new ResultHolder();
		rh.code = id;
		PrisTaskManager.getInstance().queueServiceRequest(rh);
	}

	/**
	 * The listener is stored and handed to the adapter, which exists once the constructor has run
	 * initViews.
	 */
	public void setListener(OperateListener listener) {
		this.listener = listener;
		if (adapter != null) {
			adapter.setActionListener(listener);
		}
	}

	
}
