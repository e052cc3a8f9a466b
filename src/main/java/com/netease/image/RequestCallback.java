/*
 * Remembers the hash of its latest load; checkRequest rejects results carrying any other hash.
 */
package com.netease.image;

public abstract class RequestCallback implements ImageCallback{
	int requestId = -1;
	protected void reset() {
		this.requestId = -1;
	}
	
	@Override
	public boolean checkRequest(String hashKey, int hashCode) {
		return requestId == hashCode;
	}
}
