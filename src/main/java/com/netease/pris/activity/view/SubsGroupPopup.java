/*
 * A full-screen popup that moves the selected subscriptions into a new named group. setGroups
 * gives the adapter the full group list and records the distinct child lists that hold the
 * selected nodes. When the create-group dialog returns a name, applyGroupName merges the checked
 * nodes into one and names it, then the adapter refreshes. Showing the popup places it at the
 * bottom centre and fades the supplied window to 0.7 alpha, and dismiss always restores alpha to
 * 1. setGroups must run before a name is applied, because applyGroupName iterates selectedGroups.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.netease.b.subscribe.ToastUtils;
import com.netease.juvpris.R;
import com.netease.pris.activity.adapter.GroupChangeListener;
import com.netease.pris.activity.adapter.SubsGroupAdapter;
import com.netease.pris.activity.dialog.CreateGroupDialog;
import com.netease.pris.activity.dialog.TextCallback;
import com.netease.pris.activity.view.FloatAnimator;
import com.netease.pris.activity.view.FloatAnimatorListener;
import com.netease.pris.fragments.widgets.GroupNode;
import com.netease.pris.stat.EventTracker;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SubsGroupPopup extends PopupWindow implements View.OnClickListener {
	
	Window window;
	
	WindowManager.LayoutParams layoutParams;
	
	FloatAnimator fadeAnimator = null;
	
	protected View anchorView;

    SubsGroupAdapter groupAdapter;

	CreateGroupDialog createGroupDialog;

	Context context;

	private View contentView;
	
	private View createGroupButton;
	
	private ImageView closeButton;

    /**
     * Holds the parents' child lists for the selected nodes. Because it is a HashSet, lists that
     * compare equal, such as two selected siblings sharing one list, are stored once.
     */
    private Set<List<GroupNode>> selectedGroups;
	
	public SubsGroupPopup(View anchor,Window window){
		 context = anchor.getContext();
		 this.window=window;
		 layoutParams = window.getAttributes();
		 anchorView = anchor;
		 setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		 setHeight(WindowManager.LayoutParams.MATCH_PARENT);
		 setBackgroundDrawable(context.getResources().getDrawable(R.color.transparent));
		 setFocusable(true);
		 // Outside touches do not close the popup here; taps on window_layout do that in onClick
		 // instead.
		 setOutsideTouchable(false);
		 setAnimationStyle(R.style.AnimationPopup);
		 contentView = createContentView();
		 setContentView(contentView);
		 contentView.findViewById(R.id.window_layout).setOnClickListener(this);
		 // Lets the soft keyboard show over the popup, panning the content instead of resizing it.
		 setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		 setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		 update();
		 initViews(); 
	}

	private void initViews() {
		View headView = contentView.findViewById(R.id.view_head);
		View bottomView = contentView.findViewById(R.id.view_bottom);
		ListView listView = (ListView)contentView.findViewById(R.id.subs_group_listv);
		createGroupButton = bottomView.findViewById(R.id.ll_create_group);
		groupAdapter=new SubsGroupAdapter(context, this);
		listView.setAdapter(groupAdapter);
		closeButton = (ImageView)headView.findViewById(R.id.iv_close);
		closeButton.setOnClickListener(this);
		createGroupButton.setOnClickListener(this);
		createGroupDialog=new CreateGroupDialog(context, R.style.Alphadialog);
		createGroupDialog.setTextCallback(new TextCallback() {
			@Override
			public void onText(String text) {
				//通知adapter，有变化
				applyGroupName(text);
				groupAdapter.refreshSubs();
				createGroupDialog.dismiss();
				ToastUtils.showToast(context,R.string.mall_create_new_group);				
			}
		});
		// Even a null listener makes view_content clickable, so taps on the content stop there and
		// never reach window_layout, which would dismiss the popup.
		contentView.findViewById(R.id.view_content).setOnClickListener(null);
	}
	
	/**
	 * Walks each selected child list. A node that is checked and expanded is moved to position 0
	 * under its parent and removed from the list, and the indices after it are renumbered. Every
	 * checked node is collected. The first one then absorbs the rest through merge; if it is
	 * already a group it is renamed, otherwise it is added to a group named text.
	 */
	public void applyGroupName(String text){
        List<GroupNode> selectedSubset = new ArrayList<GroupNode>();

        for (List<GroupNode> groupNodes : selectedGroups) {
            Iterator<GroupNode> it = groupNodes.iterator();
            while (it.hasNext()) {
                GroupNode node = it.next();
                if (node.isChecked() && node.isExpanded()) {
                    node.getParent().moveChild(node.getIndex(), 0);
                    // Removing through the iterator keeps the traversal valid while the list
                    // shrinks.
                    it.remove();
                    // update index value
                    for (int i = node.getIndex(); i < groupNodes.size(); ++i) {
                        // Example: with [A,B,C] and B removed at index 1, the list becomes [A,C]
                        // and this loop changes C's index from 2 to 1.
                        groupNodes.get(i).setIndex(i);
                    }
                }
                if (node.isChecked()) {
                    selectedSubset.add(node);
                }
            }
        }

        // If no node is checked, nothing is merged or named.
        if (selectedSubset.size() > 0) {
            // 组合成一组
            GroupNode srcGroup = selectedSubset.get(0);
            for (int i = 1; i < selectedSubset.size(); ++i) {
                srcGroup.merge(selectedSubset.get(i));
            }

            if (srcGroup.isGroup()) {
                // Concatenating with "" always produces a String, even when text is null.
                srcGroup.renameGroup("" + text);
            } else {
                srcGroup.addToGroup("" + text);
            }
        }
	}

    /**
     * Adds each selected node's parent child list to the set, so siblings contribute one entry.
     */
    private Set<List<GroupNode>> collectGroupSets(List<GroupNode> selectedSubsGroups) {
        Set<List<GroupNode>> groups = new HashSet<List<GroupNode>>();

        for (GroupNode node : selectedSubsGroups) {
            groups.add(node.getParent().getChildNodes());
        }
        return groups;
    }

    public void setGroups(List<GroupNode> allSubsGroups, List<GroupNode> selectedSubsGroups) {
        groupAdapter.setGroups(allSubsGroups);
        selectedGroups = collectGroupSets(selectedSubsGroups);
        // The adapter is handed the same set reference that applyGroupName later walks and
        // changes.
        groupAdapter.setGroupLists(selectedGroups);
        groupAdapter.notifyDataSetChanged();
    }
	
	protected View createContentView() {
		LayoutInflater inflater = LayoutInflater.from(context);
		return inflater.inflate(R.layout.view_subs_group, null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_create_group:
			EventTracker.trackNewClick();
			createGroupDialog.show();
			break;
		case R.id.iv_close :
			EventTracker.trackCloseClick();
			dismiss();
			break;
		case R.id.window_layout :
			EventTracker.trackPopupClick();
			dismiss();
			break;
	}
		
	}
	

	
	@Override
	public void dismiss() {
		// Every close path (close button, backdrop tap or any other dismiss) restores the window
		// alpha.
		super.dismiss();
		restoreAlpha();
	}
	
	@Override
	public boolean isClippingEnabled() {
		return super.isClippingEnabled();
	}
	
	public void restoreAlpha(){
    	// Cancelling first keeps a pending animation frame from overriding the reset to 1.
    	if(fadeAnimator!=null&&fadeAnimator.isRunning()){    
    	      fadeAnimator.cancel();	
    	}
    	layoutParams.alpha=1;
    	window.setAttributes(layoutParams);
    }
	
	public void startFadeAnimation(){
    	fadeAnimator=FloatAnimator.ofFloat(1, 0.7f);
		fadeAnimator.setDuration(300);
		fadeAnimator.start();
		fadeAnimator.addUpdateListener(new FloatAnimatorListener(){
		    @Override
		    public void onAnimationUpdate(FloatAnimator animator) {
		    	layoutParams.alpha =(Float)animator.getAnimatedValue();
		    	window.setAttributes(layoutParams);
		}});
    }
	
	public void showAtAnchor(){
		// Any exception from showing is printed and swallowed, and the fade in the same block then
		// never starts.
		try{
		this.showAtLocation(anchorView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);	
		startFadeAnimation();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Does nothing if groupAdapter is null; initViews sets it during construction.
     */
    public void setGroupAdapterData(GroupChangeListener listener) {
        if (groupAdapter != null) {
            groupAdapter.setListener(listener);
      }
    }
}
