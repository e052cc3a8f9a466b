/*
 * Builds an XML element tree whose tags and attributes can be flattened into a Parcel and rebuilt.
 * Each tag is written as name, value, attribute count, the attributes, child count, then each
 * child in the same layout. The Parcel constructor reads that layout back depth first. The
 * overridden add methods drop anything that is not one of the Parcelable subclasses, which keeps
 * the casts in writeToParcel valid for items added through them.
 */
package com.netease.pris.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.xml.AtomAttribute;
import com.netease.xml.AtomElement;

import java.util.List;

public class XMLParcelableTag extends AtomElement implements Parcelable {
	
	public static final Parcelable.Creator<XMLParcelableTag> CREATOR = 
	      new Parcelable.Creator<XMLParcelableTag>() {
	         
	         public XMLParcelableTag createFromParcel(Parcel in) {
	        	 return new XMLParcelableTag(in);
	         }
	         
	         public XMLParcelableTag[] newArray(int size) {
	        	 return new XMLParcelableTag[size];
	         }
	        
	     };

	public XMLParcelableTag(String strName) {
		super(strName);
	}
	public XMLParcelableTag(String strName, String strValue) {
		super(strName, strValue);
	}
	public XMLParcelableTag(Parcel parcelIn) {
		super(parcelIn.readString());
		setValue(parcelIn.readString());
		
		// A count of zero skips the loop. Each attribute reads its own two strings from the shared
		// Parcel.
		int nAttributeSize = parcelIn.readInt();
		if (nAttributeSize > 0) {
			for (int i=0; i<nAttributeSize; i++) {
				addAttribute(new XMLParcelableAttribute(parcelIn));
			}
		}
		
		int nChildTagSize = parcelIn.readInt();
		if (nChildTagSize > 0) {
			for (int i=0; i<nChildTagSize; i++) {
				// Each child reads its whole subtree before the next sibling is read, so the order
				// must match writeToParcel exactly.
				addChild(new XMLParcelableTag(parcelIn));
			}
		}
	}
		
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(null == getName() ? "" : getName());
		dest.writeString(null == getValue() ? "" : getValue());
		//write attribute
		List<AtomAttribute> attributes = getAttributes();
		// A null list is written as count 0, which the reader handles like an empty list.
		if (null == attributes) {
			dest.writeInt(0);
		} else {
			dest.writeInt(attributes.size());
			// Each stored attribute must be an XMLParcelableAttribute, or the cast throws.
			for (AtomAttribute objAttribute : attributes) {
    			((XMLParcelableAttribute) objAttribute).writeToParcel(dest, flags);
    		}
		}
		//write tag
		List<AtomElement> tags = getChildren();
		if (null == tags) {
			dest.writeInt(0);
		} else {
			dest.writeInt(tags.size());
			for (AtomElement objParcelableTag : tags) {
				((XMLParcelableTag) objParcelableTag).writeToParcel(dest, flags);
			}
		}
	}
	
	@Override
	public void addAttribute(String strName, String strValue) {
		XMLParcelableAttribute objParcelableAttribute = new XMLParcelableAttribute(strName, strValue);
		addAttribute(objParcelableAttribute);		
	}
	
	@Override
	public void addAttribute(AtomAttribute objAttribute) {
		// Any other AtomAttribute type is silently ignored.
		if (objAttribute instanceof XMLParcelableAttribute) {
			super.addAttribute(objAttribute);
		}
	}
	
	@Override
    public AtomElement addChild(AtomElement objNameValueTag) {
    	// A child that is not an XMLParcelableTag is not added, and null is returned.
    	if (objNameValueTag instanceof XMLParcelableTag) { 
    		return super.addChild(objNameValueTag);
    	}
    	return null;
    }
	
	@Override
	public AtomElement addChild(String strTagName, String strTagValue) {
        AtomElement objNameValueTag = new XMLParcelableTag(strTagName, strTagValue);
        // Goes through the filtering override, which the new tag always passes.
        addChild(objNameValueTag);
        return objNameValueTag;
	}

	@Override
	public int describeContents() {
		return 0;
	}

}
