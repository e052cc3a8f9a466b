/*
 * Callback with one method that receives a single String result.
 */
package com.netease.social.widget;

public interface StringCallback {

	void onResult(String result);

}
