/*
 * Callback that receives an action code, a second int and an arbitrary payload object.
 */
package com.netease.pris.activity.view;

public interface ActionResponseCallback {
	public void onResponse(int action, int reserve, Object object);	
}
