/*
 * Receives each offline download status code together with its progress data.
 */
package com.netease.pris.offline;

public interface ProcessListener {
	
	int onStatusChanged(int status, Object data);
}
