/*
 * Receives the account whose unbind label was tapped in AccountListAdapter.
 */
package com.netease.pris.activity.adapter;

public interface OnUnbindListener {
	
	void onUnbind(AccountItem item);
}
