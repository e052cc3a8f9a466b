/*
 * Shows a list of private messages, one MessageItemView per row. Each row gets its own message and
 * the one before it, so the view can relate neighbouring entries. The vector is held by reference.
 * setMessages does not refresh the list, so callers must call notifyDataSetChanged after changing
 * it. The click listeners are reapplied to every row on each getView.
 */
package com.netease.social.activity.action;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.netease.pris.social.data.PrivateMessageInfo;
import com.netease.social.widget.MessageItemView;

import java.util.Vector;

public class PrivateMessageAdapter extends BaseAdapter {

	private Context context;	
	Vector<PrivateMessageInfo> messages;
	View.OnClickListener itemClickListener;
	View.OnLongClickListener itemLongClickListener;
	
	public PrivateMessageAdapter(Context context) {
		this.context = context;
	}
	
	public void setItemListeners(View.OnClickListener clickListener,
			View.OnLongClickListener longClickListener){
		this.itemClickListener =clickListener;
		this.itemLongClickListener = longClickListener;
	}
	
	/**
	 * Stores the caller's vector itself. Later changes to it show up on the next refresh.
	 */
	public void setMessages(Vector<PrivateMessageInfo> messages){
		this.messages = messages;
	}
	
	@Override
	public int getCount() {
		return this.messages == null ? 0 :this.messages.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {		
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageItemView msgView =null;
		if(convertView !=null){
			msgView= (MessageItemView)convertView;
		} 
		if(msgView ==null){
			msgView =new MessageItemView(context);
		}
		
		// The first row has no predecessor and receives null as prev.
		PrivateMessageInfo prev = position > 0 ?this.messages.get(position-1):null;
		PrivateMessageInfo cur = this.messages.get(position);
		
		msgView.setMessage(cur, prev,position);
		msgView.setOnClickListener(itemClickListener);
		msgView.setOnLongClickListener(itemLongClickListener);
		

		return msgView;
	}
	
	
	

}
