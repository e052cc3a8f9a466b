/*
 * Describes one font entry from one of three sources: a database row (the Cursor constructor), a
 * feed element (the AtomElement constructor) or a built-in font (the static factories). Download
 * and usage status live in one int of bit flags that the set and is methods add, clear or test.
 * The description and preview image are stored in the database as one JSON string, written by
 * getDescJSON and read back by the Cursor constructor. FontLoader.getFontPath turns a stored path
 * into a file location when checking whether the font file is present.
 */
package com.netease.pris.atom.data;

import android.database.Cursor;
import android.text.TextUtils;

import com.netease.xml.AtomElement;
import com.netease.pris.font.FontLoader;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class PrisFont {

    // database
    private static final int C_ID = 0;
    private static final int C_NAME = 1;
    private static final int C_DESC = 2;
    private static final int C_MD5 = 3;
    private static final int C_LENGTH = 4;
    private static final int C_PATH = 5;
    private static final int C_STATE = 6;
    private static final int C_URL = 7;
    private static final int C_FEATURED = 8;

    /**
     * Column order here must match the C_ constants above, since the Cursor constructor reads by
     * index, from "_id" at 0 to "featured" at 8.
     */
    public static String[] Projection = {
            "_id", "name", "desc","md", "len", "path", "state", "url", "featured"
    };

    /**
     * State values are bit flags and combine; a local font built by the four-argument constructor
     * holds STATE_LOCAL | STATE_DOWNLOADED = 0x20001.
     */
    private static final int STATE_INIT = 0;
    private static final int STATE_DOWNLOADED = 1;
    private static final int STATE_USED = 2;
    private static final int STATE_DOWNLOADING = 4;
    private static final int STATE_UPDATED = 8;
    private static final int STATE_SYSTEM = 0x10000;
    private static final int STATE_LOCAL = 0x20000;

    private int _ID;
    private String mName;
    private String mDesc;
    private String mMD5;
    private long mLength;
    private String mPath;
    private int mState;
    private String mURL;
    private int mFeatured;

    private ImageInfo mImageInfo;

    // 下载时的进度百分比
    private int mPercent;

    private static final String J_K_IMAGE = "img";
    private static final String J_K_DESC = "desc";

    public PrisFont() {
    }

    public void setPercent(int percent) {
        mPercent = percent;
    }

    public int getPercent() {
        return mPercent;
    }
    
    public static PrisFont getSystemDefaultFont(String name, String path) {
        // Length stays 0 for system fonts.
        return new PrisFont(name, path, 0, STATE_SYSTEM);
    }
    
    public static PrisFont getFzlthFont(String name, String path) {
        String prisFont = FontLoader.getFontPath("HYQH");
        File file = new File(prisFont);
        // The length is that of the file FontLoader reports for the fixed key, cast to int;
        // File.length gives 0 when that file is missing.
        return new PrisFont(name, path, (int)file.length(), STATE_LOCAL);
    }

    public PrisFont(String name, String path, int length, int state) {
        mName = name;
        mPath = path;
        mLength = length;
        // Adding the downloaded bit makes every font built here count as downloaded, whatever
        // state is passed.
        mState = state | STATE_DOWNLOADED;
    }
    
    public PrisFont(Cursor cur) {
        _ID = cur.getInt(C_ID);
        mName = cur.getString(C_NAME);
        mURL = cur.getString(C_URL);
        mMD5 = cur.getString(C_MD5);
        mLength = cur.getLong(C_LENGTH);
        mPath = cur.getString(C_PATH);
        // mPath must be set before this check; if the font file is gone, the stored state is
        // dropped and the font counts as not downloaded.
        if (isFontExist()) {
            mState = cur.getInt(C_STATE);
        } else {
            mState = 0;
        }
        mFeatured = cur.getInt(C_FEATURED);
        String desc = cur.getString(C_DESC);
        if (!TextUtils.isEmpty(desc)) {
            // A desc value that is not valid JSON is ignored, leaving the description and image
            // null.
            try {
                JSONObject json = new JSONObject(desc);
                mDesc = json.optString(J_K_DESC);
                JSONObject imgJson = json.optJSONObject(J_K_IMAGE);
                if (imgJson != null) {
                    mImageInfo = new ImageInfo(imgJson);
                }
            } catch (JSONException e) {}
        }
    }

    /**
     * State is never set here, so a font from the feed starts at 0 and counts as not downloaded.
     */
    public PrisFont(AtomElement e) {
        mName = getChildValue(e, "name");
        mDesc = getChildValue(e, "desc");
        AtomElement imgE = e.getChild("preview");
        if (imgE != null) {
            int w = imgE.getIntAttribute("w", 0);
            int h = imgE.getIntAttribute("h", 0);
            String url = imgE.getText();
            // An image is kept only when the preview has URL text; missing w or h attributes
            // default to 0.
            if (!TextUtils.isEmpty(url)) {
                mImageInfo = new ImageInfo(url, w, h);
            }
        }
        AtomElement lenE = e.getChild("length");
        if (lenE != null) {
            mLength = lenE.getLongValue(0L);
        }
        mURL = getChildValue(e, "url");
        mMD5 = getChildValue(e, "md5");
        AtomElement featured = e.getChild("jingbian");
        if (featured != null) {
            mFeatured = featured.getIntValue(0);
        }
    }

    private String getChildValue(AtomElement parent, String name) {
        AtomElement e = parent.getChild(name);
        return e != null ? e.getText() : null;
    }

    public boolean isSystemFont() {
        return (mState & STATE_SYSTEM) != 0;
    }

    public boolean isLocalFont() {
        return (mState & STATE_LOCAL) != 0;
    }

    public boolean isFontExist() {
        if (!TextUtils.isEmpty(mPath)) {
            // The path "default" counts as present without touching the file system.
            if (mPath.equals("default")) {
                return true;
            }

            String prisFont = FontLoader.getFontPath(mPath);
            File file = new File(prisFont);
            if (file != null && file.exists()) {
                return true;
            }
        }
        return false;
    }
    
    public boolean isDownloaded() {
        // System fonts always count; local fonts count once a path is set; any other font needs
        // the downloaded bit.
        boolean downloaded = (isSystemFont() || (isLocalFont() ? !TextUtils.isEmpty(mPath) :
            (mState & STATE_DOWNLOADED) != 0));
        return downloaded;
    }

    public void setInitStatus() {
        // Clears every bit, including the system and local flags.
        mState = STATE_INIT;
    }

    /**
     * Replaces all flags at once rather than adding one.
     */
    public void setState(int state) {
        mState = state;
    }

    public void setDownloaded() {
        mState |= STATE_DOWNLOADED;
    }

    public void setDownloading() {
        mState |= STATE_DOWNLOADING;
    }

    public boolean isUseed() {
        return (mState & STATE_USED) != 0;
    }

    public void setUsed() {
        mState |= STATE_USED;
    }

    public boolean isUpdated() {
        return (mState & STATE_UPDATED) != 0;
    }

    public void setUpdated() {
        mState |= STATE_UPDATED;
    }

    public void removeUpdated() {
        // Clears only the updated bit and leaves the others as they are.
        mState &= ~STATE_UPDATED;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getDesc() {
        return mDesc;
    }

    public ImageInfo getImageInfo() {
        return mImageInfo;
    }

    /**
     * Returns the same value as getPercent.
     */
    public int getDownloadingPercent() {
        return mPercent;
    }

    public boolean isDownloading() {
        return (mState & STATE_DOWNLOADING) != 0;
    }

    /**
     * The keys "desc" and "img" match what the Cursor constructor parses; if a put fails, the
     * string holds what was added before it.
     */
    public String getDescJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put(J_K_DESC, mDesc);
            if (mImageInfo != null) {
                json.put(J_K_IMAGE, mImageInfo.getJSONObject());
            }
        } catch (Exception e) {
        }
        return json.toString();
    }

    public String getURL() {
        return mURL;
    }

    public String getMD5() {
        return mMD5;
    }

    public long getLength() {
        return mLength;
    }

    public void setLength(long length) {
        mLength = length;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public int getState() {
        return mState;
    }

    public int getFeatured() {
        return mFeatured;
    }

    public boolean isFeatured() {
        // Only the value 1 counts as featured.
        return mFeatured == 1;
    }
}
