/*
 * Adds Parcel support to an XML name/value attribute so that XMLParcelableTag can flatten its
 * attributes into the same Parcel as the tag and rebuild them.
 */
package com.netease.pris.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.xml.AtomAttribute;

public class XMLParcelableAttribute extends AtomAttribute implements Parcelable {
	
	public static final Parcelable.Creator<XMLParcelableAttribute> CREATOR = 
	      new Parcelable.Creator<XMLParcelableAttribute>() {
	         
	         public XMLParcelableAttribute createFromParcel(Parcel in) {
	        	 return new XMLParcelableAttribute(in);
	         }
	         
	         public XMLParcelableAttribute[] newArray(int size) {
	        	 return new XMLParcelableAttribute[size];
	         }
	        
	     };
	
	public XMLParcelableAttribute(String strName, String strValue) {
		super(strName, strValue);
	}

	public XMLParcelableAttribute(Parcel parcelIn) {
		// Java evaluates arguments left to right, so the first string read becomes the name and
		// the second the value, matching writeToParcel.
		super(parcelIn.readString(), parcelIn.readString());
	}
		
	@Override
	public void writeToParcel(Parcel arg0, int arg1) {
		// A null name or value is written as an empty string, so after a round trip null comes
		// back as "".
		arg0.writeString(null == getName() ? "" : getName());
		arg0.writeString(null == getValue() ? "" : getValue());
	}

	@Override
	public int describeContents() {
		return 0;
	}

}
