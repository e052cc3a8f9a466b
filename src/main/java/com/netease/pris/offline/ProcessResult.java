/*
 * Holds the progress of one offline download run as a Parcelable. The download transaction updates
 * the counters as subscriptions and articles finish, and hands the whole object to listeners and
 * notifications. markCompleted resets the per-subscription article counters, while the
 * completed-subscription and byte totals keep growing across the run.
 */
package com.netease.pris.offline;

import android.os.Parcel;
import android.os.Parcelable;

public class ProcessResult implements Parcelable{
	public static final Parcelable.Creator<ProcessResult> CREATOR = new Parcelable.Creator<ProcessResult>() {

		@Override
		public ProcessResult createFromParcel(Parcel source) {
			return new ProcessResult(source);
		}

		@Override
		public ProcessResult[] newArray(int size) {
			return new ProcessResult[size];
		}
	};
	
	 String subscribeId;
	 int  totalCount = 0;
	 int  processedCount = 0;
	 int  pendingCount = 0;
	 long bytesProcessed = 0;
	 int  successCount = 0;
	 /**
	  * Stays -1 until setStatus is called.
	  */
	 int mStatus = -1;
	 int mCount = 0;
	 int mCompleted = 0;
	 String mTitle;
	 
	public ProcessResult() {
		
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them. Swapping any two reads shifts
	 * every later field, so a new field needs the same position in both methods.
	 */
	public ProcessResult(Parcel source) {
		subscribeId = source.readString();
		totalCount = source.readInt();
		processedCount = source.readInt();
		bytesProcessed = source.readLong();
		successCount = source.readInt();
		mStatus = source.readInt();
		mTitle = source.readString();
		mCount = source.readInt();
		mCompleted = source.readInt();
	}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(subscribeId);
		dest.writeInt(totalCount);
		dest.writeInt(processedCount);
		dest.writeLong(bytesProcessed);
		dest.writeInt(successCount);
		dest.writeInt(mStatus);
		dest.writeString(mTitle);
		dest.writeInt(mCount);
		dest.writeInt(mCompleted);
	}
	
	public int getDefaultCode() {
		return 0;
	}
	
	public int getProcessedCount() {
		return processedCount;
	}
	
	public int getTotalCount() {
		return totalCount;
	}

	public String getProgressText() {
		// With no total, the text is empty, which also avoids dividing by zero.
		if (totalCount <= 0) {
			return "";
		}
		// Integer division truncates, so 7 of 9 processed gives 77%. The cap handles a processed
		// count above the total.
		int percent = processedCount*100/totalCount;
		if (percent > 100) {
			percent = 100;
		}
		return percent+"%";
	}
	
	public int getSuccessCount() {
		return successCount;
	}
	
	public int getSubscriptionCount() {
		return mCount;
	}
	
	public int getCompletedCount() {
		return mCompleted;
	}
	public long getBytesProcessed() {
		return bytesProcessed;
	}
	
	public int getStatus() {
		return mStatus;
	}
	
	public String getTitle() {
		return mTitle;
	}
	
	public void setTitle(String title) {
		mTitle = title;
	}
	
	public void setSubscribeId(String id) {
		subscribeId = id;
	}
	
	public void addProcessed(int processed){
		processedCount += processed;
	}
	
	public void setTotalCount(int count) {
		this.totalCount = count;
	}
	
	public void addSuccess(int success){
		successCount += success;
	}
	
	public void setSubscriptionCount(int count) {
		mCount = count;
	}
	
	/**
	 * Counts finished subscriptions and clears the article counters, so the progress text starts
	 * again from zero for the next subscription.
	 */
	public void markCompleted(int completed) {
		mCompleted += completed;
		totalCount = 0;
		processedCount = 0;
		pendingCount = 0;
	}
	
	/**
	 * Synchronized so that concurrent transfer callbacks do not lose increments. The other
	 * mutators are not synchronized.
	 */
	public synchronized void addBytes(long bytes) {
		bytesProcessed += bytes;
	}
	
	public void setStatus(int status) {
		mStatus = status;
	}
}
