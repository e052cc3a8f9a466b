/*
 * Holds an integer status code in which 0, the default, and 4 count as finished and every other
 * value does not.
 */
package com.netease.pris.book.model;

public class BookStatus {
	private int status = 0;
	
	public void setStatus(int status) {
		this.status = status;
	}
	
	public int getStatus() {
		return status;
	}
	
	public boolean isFinished() {
		if (status == 0 ||
			status == 4) {
			return true;
		}
		
		return false;
	}
}
