/*
 * Carries a source's id, title, counts, grade and cover URL, and can be filled from JSON, from a
 * Subscribe or from a Parcel. It also converts back into a Subscribe. The Parcel constructor and
 * writeToParcel must handle the seven fields in the same order, and CREATOR ties them together for
 * Android.
 */
package com.netease.pris.social.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.pris.atom.data.Subscribe;

import org.json.JSONObject;

public class SourceInfo extends SocialDataBase implements Parcelable {
    public static final Parcelable.Creator<SourceInfo>  CREATOR = new Parcelable.Creator<SourceInfo>() {
        public SourceInfo createFromParcel(Parcel in) {
            return new SourceInfo(in);
        }

        public SourceInfo[] newArray(int size) {
            return new SourceInfo[size];
        }
    };
    
	private String itemId;
	private String title;
	private int subscribeCount;
	private float grade;
	private String coverUrl;
        private int commentCount;
        private int praiseCount;

	
	public SourceInfo() {
		
	}
	
	public SourceInfo(JSONObject json) {
		this.itemId = json.optString("itemID");
		this.title = json.optString("title");
		this.subscribeCount = json.optInt("subCount");
		// optDouble yields NaN when "grade" is absent, so grade is then NaN, not 0.
		this.grade = (float)json.optDouble("grade");
		this.coverUrl = json.optString("cover");
		this.commentCount = json.optInt("commentCount");
                this.praiseCount = json.optInt("praiseCount");     
	}
	
	/**
	 * praiseCount is not read here and stays 0; the comment count is taken from the Subscribe's
	 * access times.
	 */
	public SourceInfo(Subscribe source) {
		this.itemId = source.getId();
		this.title = source.getTitle();
		this.subscribeCount = source.getSubscribe_Times();;
		this.grade = source.getRank();
		this.coverUrl = source.getLink_ConverThumbnail();
		this.commentCount = source.getAccessTimes();
	}
	
	/**
	 * Builds a new Subscribe from id and title, then fills cover, subscriber count, rank and
	 * access times (from commentCount); praiseCount has no place in it.
	 */
	public Subscribe toSubscribe() {
		Subscribe ret = new Subscribe(itemId, title);
		ret.setLink_ConverThumbnail(coverUrl);
		ret.setSubscribe_Times(subscribeCount);
		ret.setRank(grade);
		ret.setAccessTimes(commentCount);
		return ret;
	}

        /**
         * Reads in exactly the order writeToParcel writes: itemId, title, subscribeCount, grade,
         * coverUrl, commentCount, praiseCount.
         */
        public SourceInfo(Parcel in) {
		itemId = in.readString();
		title = in.readString();
		subscribeCount = in.readInt();
		grade = in.readFloat();
		coverUrl = in.readString();
		commentCount = in.readInt();
                praiseCount = in.readInt();
	}

	public String getItemId() {
		return itemId;
	}

	public String getTitle() {
		return title;
	}

	public int getSubscribeCount() {
		return subscribeCount;
	}

	public float getGrade() {
		return grade;
	}

	public String getCoverUrl() {
		return coverUrl;
	}
	
	public int getCommentCount() {
		return this.commentCount;
	}
        
        @Override
         public int describeContents(){
            return 0;
        }

        /**
         * Any change to this order needs the same change in the Parcel constructor, or the fields
         * read back shifted.
         */
        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(itemId);
		out.writeString(title);
		out.writeInt(subscribeCount);
		out.writeFloat(grade);
		out.writeString(coverUrl);
		out.writeInt(commentCount);
                out.writeInt(praiseCount);
        }
}
