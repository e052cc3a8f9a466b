/*
 * Parses a comment-service reply into a status code, reason, two counts, a next link and a list of
 * NewComment threads. Each thread keeps its floors as JSON objects ordered from highest floor
 * number to lowest. The constructor's type argument picks the layout: list and post replies read
 * "newPosts" as an array of threads, while the hidden-floor reply wraps the single "b" object.
 * Each floor object gets two extra keys, the local time under LOCAL_TIME and its floor number
 * under FLOOR_NUM. A thread with a "NAN" key also records where its first run of missing floors
 * starts.
 */
package com.netease.pris.atom.data;

import android.text.TextUtils;

import com.netease.pris.atom.UpdatedElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewComments {
  
    public static final int TYPE_GET_ALL = 1;
    public static final int TYPE_GET_HIDDEN = 2;
    public static final int TYPE_POST = 3;
    
    public static final String LOCAL_TIME = "pris_l_time";
    public static final String FLOOR_NUM = "pris_floor_num";
    
    /**
     * Any negative value counts as an error in hasError.
     */
    private int mCode;
    private String mReason;
    private int mPrcount;
    private int mPtcount;
    private String mNextUrl;
    private LinkedList<NewComment> mList;
    
    public NewComments(JSONObject jsonObject, int type) {
        mCode = jsonObject.optInt("code");
        mReason = jsonObject.optString("reason");
        // A type outside the three constants matches no case, leaving the counts at zero and mList
        // null.
        switch (type) {
            case TYPE_GET_ALL:
            case TYPE_POST:
                mPrcount = jsonObject.optInt("prcount");
                mPtcount = jsonObject.optInt("ptcount");
                mNextUrl = jsonObject.optString("next");
                JSONArray array = jsonObject.optJSONArray("newPosts");
                // When "newPosts" is absent mList stays null, so getComments can return null;
                // addNewComment creates the list on demand.
                if (array != null) {
                    int jsize = array.length();
                    mList = new LinkedList<NewComment>();
                    for (int i = 0; i < jsize; i++) {
                        mList.add(new NewComment(array.optJSONObject(i)));
                    }
                }
                break;
            case TYPE_GET_HIDDEN:
                // For this type the list always exists, holding one thread, or none when "b" is
                // missing.
                mList  = new LinkedList<NewComment>();
                JSONObject json = jsonObject.optJSONObject("b");
                if (json != null) {
                    mList.add(new NewComment(json));
                }
                break;
        }
    }
    
    public int getCode() {
        return mCode;
    }
    
    public boolean hasError() {
        return mCode < 0;
    }
    
    public String getReason() {
        return mReason;
    }
    
    public int getPrcount() {
        return mPrcount;
    }

    public int getPtcount() {
        return mPtcount;
    }

    public String getNextUrl() {
        return mNextUrl;
    }

    public LinkedList<NewComment> getComments() {
        return mList;
    }
    
    public void addNewComment(NewComment comment) {
        if (mList == null) {
            mList = new LinkedList<NewComment>();
        }
        mList.add(comment);
    }

    public static class NewComment {
        
        /**
         * Value of the "NAN" key; when set, the thread has floors that were not sent.
         */
        String mHiddenUrl;
        int mHiddenFloor;
        List<JSONObject> mComments;
        
        
        public NewComment(String hiddenUrl, int hiddenFloor, List<JSONObject> comments) {
            this.mHiddenUrl = hiddenUrl;
            this.mHiddenFloor = hiddenFloor;
            this.mComments = comments;
        }

        public NewComment(JSONObject jsonObject) {
            mComments = new ArrayList<JSONObject>();
            Iterator<String> keys = jsonObject.keys();
            if (keys == null || !keys.hasNext()) {
                return;
            }
            List<Integer> numbers = new ArrayList<Integer>();
            List<NewCommentCompare> compares = new LinkedList<NewCommentCompare>();
            do {
                String key = keys.next();
                // The "NAN" key is not a floor; it carries the link for the hidden floors and is
                // kept out of sorting and numbering.
                if ("NAN".equals(key)) {
                    mHiddenUrl = jsonObject.optString("NAN");
                    continue;
                }
                try {
                    // Any failure for this key, such as a non-object value or a key that is not an
                    // integer, is caught and the key is dropped; by then the time key may already
                    // have been added to that object.
                    JSONObject f_json = jsonObject.optJSONObject(key);
                    String time = f_json.optString("t");
                    if (!TextUtils.isEmpty(time)) {
                        UpdatedElement element = new UpdatedElement();
                        element.setText(time);
                        f_json.put(NewComments.LOCAL_TIME, element.getUpdatedMillis());
                    }
                    // Floor numbers come from the keys themselves, not from a field inside the
                    // floor object.
                    int num = Integer.parseInt(key);
                    numbers.add(num);
                    f_json.put(NewComments.FLOOR_NUM, num);
                    compares.add(new NewCommentCompare(num, f_json));
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }
            while(keys.hasNext());
            // Sorting puts the highest floor first, so mComments runs from the newest floor down
            // to the oldest.
            Collections.sort(compares);
            for (NewCommentCompare compare : compares) {
                mComments.add(compare.getNewComment());
            }        
            
            // insert a placeholder at the first gap in the floor numbers
            if (mHiddenUrl != null) {
                Collections.sort(numbers);
                if (numbers.size() > 0) {
                    // Worked case: floors 1, 2 and 5 give numbers [1, 2, 5] and comments [5, 2,
                    // 1]; the loop raises mHiddenFloor to 3, meets 5 at i = 2 and inserts null at
                    // index 3 - 2 = 1, giving [5, null, 2, 1] with hidden floor 3. With no gap
                    // nothing is inserted and mHiddenFloor ends at the highest floor plus one;
                    // with no floors it stays 0.
                    mHiddenFloor = numbers.get(0) + 1;                
                    for (int i = 1; i < numbers.size(); i++) {
                        int number = numbers.get(i);
                        if (mHiddenFloor == number) {
                            mHiddenFloor++;
                        } else {
                            mComments.add(mComments.size() - i, null);
                            break;
                        }
                    }
                }
            }
        }
        
        public String getHiddenUrl() {
            return mHiddenUrl;
        }
        
        public int getHiddenFloor() {
            return mHiddenFloor;
        }
        
        public boolean hasHiddenFloor() {
            // Unlike the null check in the constructor, this also treats an empty "NAN" value as
            // no hidden floor.
            return mHiddenUrl != null && mHiddenUrl.length() > 0;
        }
        
        public List<JSONObject> getFloors() {
            return mComments;
        }
        
        /**
         * Serializes the floors in their current order, the gap placeholder included.
         */
        public String toJSONString() {
            JSONArray array = new JSONArray();
            for (JSONObject comment : mComments) {
                array.put(comment);
            }
            return array.toString();
        }

        // orders floors from highest to lowest
        static class NewCommentCompare implements Comparable<NewCommentCompare> {
            
            int mFloor;
            JSONObject mNewComment;
            
            public NewCommentCompare(int floor, JSONObject newComment) {
                this.mFloor = floor;
                this.mNewComment = newComment;
            }
            
            public JSONObject getNewComment() {
                return this.mNewComment;
            }

            @Override
            public int compareTo(NewCommentCompare another) {
                // A lower floor returns 1 so it sorts after a higher one.
                if (this.mFloor < another.mFloor) {
                    return 1;
                }
                else if (this.mFloor > another.mFloor) {
                    return -1;
                }
                return -1;
            }

        }
    }
    
}
