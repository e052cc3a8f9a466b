/*
 * Reads or saves the user's headline keywords. Id 116 fetches the chosen words along with the full
 * word list. Id 117 posts the chosen and removed words as one JSON body. A fetch reports a
 * two-element array of lists: the user's words first, then the remaining words not already chosen.
 */
package com.netease.service.request;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import com.netease.framework.http.HttpMethod;
import com.netease.framework.http.PrisRequest;
import com.netease.pris.social.request.SocialRequest;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeadlineWordsTask extends SocialRequest {
    /**
     * Filled in the constructor with the caller's elements, so later changes to the caller's lists
     * don't alter what is sent. Null arguments leave them empty.
     */
    List<String> myWords = new ArrayList<String>();
    List<String> deletedWords = new ArrayList<String>();

    protected HeadlineWordsTask(int id, List<String> myWords, List<String> deletedWords) {
        super(id);

        if (myWords != null) {
            this.myWords.addAll(myWords);
        }

        if (deletedWords != null) {
            this.deletedWords.addAll(deletedWords);
        }
    }

    public static HeadlineWordsTask createAll() {
        return new HeadlineWordsTask(116, null, null);
    }

    public static HeadlineWordsTask createWithChanges(List<String> myWords, List<String> deletedWords) {
        return new HeadlineWordsTask(117, myWords, deletedWords);
    }

    @Override
    public void execute() {
        PrisRequest request = null;
        switch(getTaskId()) {
        case 116:
            request = new PrisRequest("/getHeadlineWords.atom?allwords=1");
            break;
        case 117:
            request = new PrisRequest("/setHeadlineWords.atom", HttpMethod.POST);

            JSONObject json = new JSONObject();
            // Builds {"myWords": [...], "deleted": [...]}. A JSON error is swallowed, and whatever
            // was built is still sent.
            try {
                JSONArray myWordsArray = new JSONArray();
                for (String item : myWords) {
                    myWordsArray.put(item);
                }
                json.put("myWords", myWordsArray);

                JSONArray deleteWordsArray = new JSONArray();
                for (String item : deletedWords) {
                    deleteWordsArray.put(item);
                }
                json.put("deleted", deleteWordsArray);
            } catch (JSONException e) {
            }
            String entity = json.toString();
            request.setEntity(new ByteArrayEntity(entity.getBytes()));
            break;
        }
        // An unrecognised id sends nothing and finishes without reporting a result here.
        if (request != null) {
            sendRequest(request);
        } else {
            finish();
        }
    }

    @Override
    protected void onBackgroundMessage(int event, Object data) {
        List<String>[] resultArray = null;

        if (data != null && (data instanceof JSONObject)) {
            JSONObject json = (JSONObject)data;

            switch(getTaskId()) {
            case 116:
                // Duplicates stay in the user's list. The set only serves the filter below, so
                // allWords [a, b, c] with myWords [b] gives [a, c].
                HashSet<String> set = new HashSet<String>();

                List<String> myWords = new LinkedList<String>();
                List<String> allWords = new LinkedList<String>();

                JSONArray myWordsArray = json.optJSONArray("myWords");
                if (myWordsArray != null) {
                    int length = myWordsArray.length();
                    for (int i = 0; i < length; i++) {
                        String item = myWordsArray.optString(i);
                        myWords.add(item);
                        set.add(item);
                    }
                }

                // keep only the words the user has not already chosen
                JSONArray allWordsArray = json.optJSONArray("allWords");
                if (allWordsArray != null) {
                    int length = allWordsArray.length();
                    for (int i = 0; i < length; i++) {
                        String item = allWordsArray.optString(i);
                        if (!set.contains(item)) {
                            allWords.add(item);
                        }
                    }
                }

                resultArray = new List[]{myWords, allWords};
                break;
            }

            // For id 117, resultArray is still null, so a save reports success with null data.
            notifySuccess(event, resultArray);
        } else {
            onMessage(event, null);
        }
    }

    /**
     * Every failure, including a non-JSON reply, is passed on as a failure with its data
     * unchanged.
     */
    @Override
    protected void onMessage(int event, Object data) {
        notifyFailure(event, data);
    }
}
