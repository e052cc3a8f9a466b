/*
 * Holds one progress reading (timestamp, label, progress count and total) and carries it across a
 * Parcel. The Parcel constructor must read the fields in exactly the order writeToParcel writes
 * them: long, string, int, int.
 */
package com.netease.update;

import android.os.Parcel;
import android.os.Parcelable;

public class ProgressInfo  implements Parcelable  {
	
	public ProgressInfo(long timestamp, String label, int progress, int total) {
		super();
		this.timestamp = timestamp;
		this.label = label;
		this.progress = progress;
		this.total = total;
	}

	public ProgressInfo(Parcel source) {
		super();
		timestamp = source.readLong();
		label = source.readString();
		progress = source.readInt();
		total = source.readInt();
	}

	public int describeContents() {
		return 0;
	}
	
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(timestamp);
		dest.writeString(label);
		dest.writeInt(progress);
		dest.writeInt(total);
	}

	
	public static final Parcelable.Creator<ProgressInfo> CREATOR = new Parcelable.Creator<ProgressInfo>() {
		public ProgressInfo createFromParcel(Parcel source) {
			return new ProgressInfo(source);
		}

		public ProgressInfo[] newArray(int size) {
			return new ProgressInfo[size];
		}
	};

	private int progress;

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
	
	/**
	 * Returns "" while total is zero or unknown, including the initial -1. Otherwise
	 * progress*100/total is computed in long so large counts cannot overflow int, and the division
	 * truncates: 50 of 200 gives "25%", 1 of 3 gives "33%".
	 */
	public String getPercentText() {
		if (total <= 0) {
			return "";
		} else {
			return ((long) progress * 100 / total) + "%";
		}
	}

    public long getTimestamp() {
		return timestamp;
	}

	private long timestamp = 0;
	private String label;
	private int total = -1;
}
