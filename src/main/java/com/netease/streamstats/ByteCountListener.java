/*
 * Receives byte counts from the counting streams, each tagged with a type code.
 */
package com.netease.streamstats;

public interface ByteCountListener {
	void onTransfer(byte type, int size);
	void onTransferSummary(byte type, long totalSize, long totalTime);
}
