/*
 * Holds an fb result's status and failure message and carries them across a Parcel, writing status
 * then message.
 */
package com.netease.pris.protocol;

import android.os.Parcel;
import android.os.Parcelable;

//fb返回的result的内容
public class PRISFbResultInfo implements Parcelable {
	
	public static final Parcelable.Creator<PRISFbResultInfo> CREATOR = 
		      new Parcelable.Creator<PRISFbResultInfo>() {
		         
		         public PRISFbResultInfo createFromParcel(Parcel in) {
		        	 return new PRISFbResultInfo(in);
		         }
		         
		         public PRISFbResultInfo[] newArray(int size) {
		        	 return new PRISFbResultInfo[size];
		         }
		        
		     };
	
	public PRISFbResultInfo(String status) {
		this.status = status;
	}
	
	public PRISFbResultInfo(Parcel parcelIn) {
		// The read order must match writeToParcel: status first, then message.
		this.status = parcelIn.readString();
		this.message = parcelIn.readString();
	}
		
	public boolean isSuccess() {
		// A null status counts as failure, and the case-sensitive match means "Success" is also
		// false.
		return null == status? false : status.equals("success");
	}
	
	private String status;  //请求的返回状态码
	private String message; //失败时fb返回的消息
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel arg0, int arg1) {
		arg0.writeString(status);
		arg0.writeString(message);
	}
	
}
