/*
 * Plain data holder for one advertisement: an id, a link, a title, image content, an expiry value
 * and a list of images, each with a URL, a local path and a duration.
 */
package com.netease.pris.atom.data;

import java.util.LinkedList;

public class Ad {
	public long mExpires;

    public static class Img {
        public String mURL;

        public String mLocalPath;

        public int mDuration;
    }

    public String mId;

    public String mHref;

    public String mTitle;

    public String mImgContent;

    public LinkedList<Img> mImages;
}
