/*
 * Holds the result of a book capacity query: a result code, its description, and the left and
 * limit sizes. It can be read from JSON or moved through parcels, and isSuccess reports whether
 * resCode is 0.
 */
package com.netease.pris.social.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class BookCapacity extends SocialDataBase implements Parcelable {
	private int resCode;
	private String resDesc;
	private long leftSize;
	private long limitSize;
	
	public BookCapacity() {
		
	}
	
	/**
	 * optInt gives 0 for an absent "resCode", so a response with no code counts as success in
	 * isSuccess. Absent sizes also become 0.
	 */
	public BookCapacity(JSONObject json) {
		resCode = json.optInt("resCode");
		resDesc = json.optString("resDesc");
		leftSize = json.optLong("leftSize");
		limitSize = json.optLong("limitSize");
	}

	/**
	 * Reads int, string, long, long, the same order writeToParcel writes them.
	 */
	public BookCapacity(Parcel in) {
		resCode = in.readInt();
		resDesc = in.readString();
		leftSize = in.readLong();
		limitSize = in.readLong();
	}
	
	public boolean isSuccess() {
		return (resCode == 0);
	}
	
	public int getResCode() {
		return resCode;
	}
	
	public String getResDesc() {
		return resDesc;
	}
	
	public long getLeftSize() {
		return leftSize;
	}
	
	public long getLimitSize() {
		return limitSize;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(resCode);
		dest.writeString(resDesc);
		dest.writeLong(leftSize);
		dest.writeLong(limitSize);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Android uses this to rebuild a BookCapacity from a parcel through the Parcel constructor.
	 */
	public static final Creator<BookCapacity> CREATOR = new Creator<BookCapacity>() {
		@Override
		public BookCapacity createFromParcel(Parcel source) {
			return new BookCapacity(source);
		}

		@Override
		public BookCapacity[] newArray(int size) {
			return new BookCapacity[size];
		}
	};
}
