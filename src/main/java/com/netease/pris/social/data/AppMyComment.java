/*
 * Pairs one of the user's comments with the activity entry it was made on. The JSON constructor
 * parses the entry first so that the comment can be linked to it through applyAction. The Parcel
 * path writes and reads both objects in the same order, and isComplete reports whether both are
 * present and the entry's payload was parsed.
 */
package com.netease.pris.social.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class AppMyComment extends SocialDataBase implements Parcelable {

    private AppActionInfo actionInfo;
    private AppUserCommentInfo commentInfo;

    public AppMyComment() {
    }

    public AppMyComment(JSONObject jsonObject) {
        // Parsed before the comment because the comment is linked to this entry right after it is
        // created.
        final JSONObject object = jsonObject.optJSONObject("actionInfo");
        if (object != null) {
            this.actionInfo = new AppActionInfo(object);
        }
        
        final JSONObject comment = jsonObject.optJSONObject("commentInfo");
        if (comment != null) {
            this.commentInfo = new AppUserCommentInfo(comment);
            // When "actionInfo" is absent the comment is kept but left unlinked.
            if (this.actionInfo != null) {
                this.commentInfo.applyAction(this.actionInfo);
            }
        }
    }
    
    /**
     * Same order as writeToParcel; a null object written with writeParcelable reads back as null.
     */
    public AppMyComment(Parcel parcel) {
        this.actionInfo = parcel.readParcelable(AppActionInfo.class.getClassLoader());
        this.commentInfo = parcel.readParcelable(AppUserCommentInfo.class.getClassLoader());
    }
    

    public AppActionInfo getActionInfo() {
        return actionInfo;
    }
    public AppUserCommentInfo getCommentInfo() {
        return commentInfo;
    }
    
    /**
     * All three checks must pass; for example an entry of type 3, or one whose payload key was
     * missing, has hasInfo() false, so the comment counts as incomplete.
     */
    public boolean isComplete() {
        return this.actionInfo != null && this.commentInfo != null && this.actionInfo.hasInfo(); 
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(actionInfo, flags);
        dest.writeParcelable(commentInfo, flags);
    }

    public static final Parcelable.Creator<AppMyComment> CREATOR = new Creator<AppMyComment>() {

        @Override
        public AppMyComment createFromParcel(Parcel in) {
            return new AppMyComment(in);
        }

        @Override
        public AppMyComment[] newArray(int size) {
            return new AppMyComment[size];
        }
    };
}
