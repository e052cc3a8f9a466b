/*
 * Describes one cover slide, backed either by an ad item or by a plain title, content and image
 * paths. With an ad, image paths come from the ad's image URL: it is resized to screen width,
 * hashed into a cache key and looked up in CacheManager. Without an ad, the stored paths are
 * returned.
 */
package com.netease.pris.atom.data;

import android.text.TextUtils;

import com.netease.ad.document.AdItem;
import com.netease.cache.CacheEntry;
import com.netease.pris.image.AuthEncoder;
import com.netease.pris.image.DirectoryUtils;
import com.netease.pris.template.ArticleTemplate;
import com.netease.pris.template.ImageUrls;
import com.netease.net.cache.CacheManager;

import java.io.File;

public class CoverEntry {

    public CoverEntry() {

    }

    public CoverEntry(AdItem item) {
        mAdItem = item;
    }
    
    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }
    
    public String getHorizontalPath() {
        return mHorizontalPath;
    }

    public void setHorizontalPath(String horizontalPath) {
        mHorizontalPath = horizontalPath;
    }
    
    /**
     * Returns a .jpg copy of the cached ad image in the cache dir, named by the URL digest. An
     * existing copy is reused; otherwise copyFile is tried with the target and the cache entry's
     * file. Returns null when there is no ad or no cache entry.
     */
    public String getCopyAdImage() {
		String p = null;
		if(mAdItem != null){
			p = ImageUrls.cutText(mAdItem.getImgURL(), ArticleTemplate.getScreenWidth(), -1);
		}
		if (TextUtils.isEmpty(p)) {
			return p;
		}
		String name = AuthEncoder.urlDigestHex(p);
		CacheEntry entry = CacheManager.getEntry(name, false);
		if (entry != null) {
			String cacheDir = CacheManager.getCacheDir();
			String source = entry.getFilePath();
			File f = new File(cacheDir + name + ".jpg");
			if (f.exists()) {
				return f.getAbsolutePath();
			} 
			File p2 = new File(source);
			if (DirectoryUtils.copyFile(f, p2)) {
				return f.getAbsolutePath();
			}
			// copy failed: the resolved image URL is handed back
			return p;
        }
        return null;
	}

    /**
     * With an ad, returns the cache entry's own file path, or null when the image is not cached;
     * an empty resized URL is returned unchanged.
     */
    public String getVerticalPath() {
        String localH = null;
        if (mAdItem != null) {
            String picUrl = ImageUrls.cutText(mAdItem.getImgURL(), ArticleTemplate.getScreenWidth(), -1);
            if (TextUtils.isEmpty(picUrl)) {
                return picUrl;
            }
            localH = AuthEncoder.urlDigestHex(picUrl);
            CacheEntry gallery = CacheManager.getEntry(localH, false);
            if (gallery != null) {
                localH = gallery.getFilePath();
            } else {
                localH = null;
            }
        } else {
            localH = mVerticalPath;
        }
        return localH;
    }

    public void setVerticalPath(String verticalPath) {
        // A path not ending in .jpg is moved into the cache dir under its file name plus .jpg, so
        // /a/b/cover becomes the cache dir followed by cover.jpg.
        if(verticalPath !=null && !verticalPath.endsWith(".jpg")){
            File file = new File(verticalPath);
            verticalPath = CacheManager.getCacheDir() + file.getName() + ".jpg";
        }
        mVerticalPath = verticalPath;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public boolean isAD() {
        return mAdItem != null;
    }

    public AdItem getAdItem() {
        return mAdItem;
    }

    public void setAdItem(AdItem item) {
        mAdItem = item;
    }
    
    public String getAuthor() {
        return mAuthor;
    }
    
    public void setAuthor(String author) {
        mAuthor = author;
    }

    public int getDuration() {
        // A zero or negative duration is replaced with 2 and stored, so later calls also return 2.
        if (mDuration <= 0) {
            mDuration = 2;
        }
        return mDuration;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    String mHorizontalPath;

    String mVerticalPath;

    String mTitle;

    String mContent;

    String mId;
    
    String mAuthor;

    int mDuration;

    /**
     * When non-null, the entry counts as an ad, and the image getters derive paths from it instead
     * of from the stored fields.
     */
    AdItem mAdItem;

}
