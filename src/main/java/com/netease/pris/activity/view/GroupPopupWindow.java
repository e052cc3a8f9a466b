/*
 * Shows a full-screen transparent popup where the user picks groups for a set of shelf items or
 * creates a new group. The constructor inflates the layout and wires a backdrop tap to dismiss. It
 * then calls initViews, which builds the list adapter and a CreateGroupDialog. setGroups stores
 * the candidate groups, and the dialog's text callback later uses them to group under the typed
 * name. show anchors the popup at the bottom centre and, when asked, queues service codes 80 on
 * show and 81 on dismiss.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.netease.b.subscribe.ToastUtils;
import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.activity.adapter.OnSelectionDoneListener;
import com.netease.pris.activity.adapter.BookGroupAdapter;
import com.netease.pris.activity.dialog.CreateGroupDialog;
import com.netease.pris.activity.dialog.TextCallback;
import com.netease.pris.activity.view.FloatAnimator;
import com.netease.pris.atom.data.DataCategory;
import com.netease.pris.fragments.ShelfManager;
import com.netease.pris.fragments.widgets.BookGroupNode;
import com.netease.pris.stat.EventTracker;
import com.netease.service.request.ResultHolder;

import java.util.List;
import java.util.Set;

public class GroupPopupWindow extends PopupWindow implements View.OnClickListener {
	/**
	 * Recorded by show; the dismiss listener and the code-80 request happen only when it is true.
	 */
	private boolean refreshOnDismiss;

	private FloatAnimator animator = null;

	private View contentView;

	// 窗口的view和父类
	protected View anchorView;

	Context context;

	private WindowManager.LayoutParams windowParams;

	private Window window;
	private ImageView closeButton;
	private BookGroupAdapter adapter;
	private View createGroupButton;
	CreateGroupDialog dialog;
	OnSelectionDoneListener callback;
	/**
	 * Set by setGroups and read by the create-group callback; it stays null until setGroups runs.
	 */
	List<BookGroupNode> groups;
	/**
	 * Derived from groups by ShelfManager.collectGroupSets and shared with the adapter, so both
	 * see the same set.
	 */
	private Set<List<BookGroupNode>> selectedGroups;

	public GroupPopupWindow(View root, Window window) {
		this.context = root.getContext();
		this.window = window;
		windowParams = window.getAttributes();
		this.anchorView = root;
		// Filling the whole screen with a transparent background lets taps outside the content
		// land on window_layout, which dismisses the popup.
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setBackgroundDrawable(context.getResources().getDrawable(R.color.transparent));

		setFocusable(true);
		setOutsideTouchable(false);

		setAnimationStyle(R.style.AnimationPopup);

		contentView = createContentView();
		setContentView(contentView);

		contentView.findViewById(R.id.window_layout).setOnClickListener(
				this);

		setInputMethodMode(INPUT_METHOD_NEEDED);
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		update();
		// Runs after setContentView because it looks up child views inside contentView, so the
		// adapter exists once construction finishes.
		initViews();
	}
	private void initViews() {
		View headView = contentView.findViewById(R.id.view_head);
		View bottomView = contentView.findViewById(R.id.view_bottom);
		ListView listView = (ListView) contentView.findViewById(R.id.subs_group_listv);
		createGroupButton = bottomView.findViewById(R.id.ll_create_group);
		adapter = new BookGroupAdapter(context, this);
		listView.setAdapter(adapter);

		closeButton = (ImageView) headView.findViewById(R.id.iv_close);
		closeButton.setOnClickListener(this);
		createGroupButton.setOnClickListener(this);

		dialog = new CreateGroupDialog(context, R.style.Alphadialog);
		dialog.setCategory(DataCategory.Book);
		dialog.setTextCallback(new TextCallback() {
			@Override
			public void onText(String text) {
				// Groups the stored groups under the typed name, posts the shelf update and batch
				// events, closes the dialog, then notifies the optional callback and shows a
				// toast.
				ShelfManager.groupItems(text, groups, 0);
				ShelfManager.postUpdateEvent();
				ShelfManager.postBatchEvent();
				dialog.dismiss();
				if (callback != null) {
					callback.onComplete();
				}
				ToastUtils.showToast(context, R.string.mall_create_new_group);
			}
		});
		// A null listener still makes view_content clickable, so taps on the content are consumed
		// there and do not reach window_layout, which would dismiss.
		contentView.findViewById(R.id.view_content).setOnClickListener(null);
	}

	public void setGroups(List<BookGroupNode> items, List<BookGroupNode> groups) {
		adapter.setItems(items);
		this.groups = groups;
		// The adapter gets the items first and then the group set computed from the new groups,
		// and is refreshed once both are in place.
		selectedGroups = ShelfManager.collectGroupSets(groups);
		adapter.setGroups(selectedGroups);
		adapter.notifyDataSetChanged();
	}

	protected View createContentView() {
		LayoutInflater inflater = LayoutInflater.from(context);
		return inflater.inflate(R.layout.view_book_group_pop, null);
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
			case R.id.iv_close: {
					EventTracker.trackCloseGroupClick();
					EventTracker.trackPoint("", new String[] {});
					dismiss();
				}
				break;
			case R.id.ll_create_group: {
				EventTracker.trackPoint("", new String[] {});
				EventTracker.trackNewGroupClick();
				// The popup is closed before the dialog opens, and the category is reset to Book
				// each time.
				dismiss();
				dialog.setCategory(DataCategory.Book);
				dialog.show();
				}
				break;
			// A tap on the backdrop outside the content.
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
			// If showAtLocation throws, the error is printed and swallowed; the flag is already
			// stored, but no dismiss listener or event is set up.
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
				// The code-80 request is queued after the popup is shown, and the matching code-81
				// request follows on dismiss.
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
	 * The callback is kept for the create-group dialog and forwarded to the adapter; the adapter
	 * is already set because the constructor calls initViews.
	 */
	public void setCallback (OnSelectionDoneListener callback) {
		this.callback = callback;
		if (adapter != null) {
			adapter.setListener(callback);
		}
	}

	@Override
	public boolean isClippingEnabled() {
		return super.isClippingEnabled();
	}
}
