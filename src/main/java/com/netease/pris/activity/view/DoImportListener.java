/*
 * Callback that receives the file path of an import the user started.
 */
package com.netease.pris.activity.view;

public interface DoImportListener {
	
	public void onImport(String path);

}
