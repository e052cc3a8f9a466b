/*
 * Pairs the dispatch thread's decoder with the page to decode, for
 * BitmapRequest.parseNetworkResponse.
 */
package com.netease.comic.imageload;

public class DecodeArgs {

	PageDecoder decoder;
	PageRequest request;

	public DecodeArgs(PageDecoder decoder,PageRequest request) {
		this.decoder = decoder;
		this.request = request;
	}
}
