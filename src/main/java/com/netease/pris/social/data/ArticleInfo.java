/*
 * Holds a summary of an article: ids, title, source, cover, time, type, counts and template. It
 * can be built from an Article model, from server JSON or from a parcel, and toArticle turns it
 * back into an Article. Only id, title, template, cover and updateTime make a round trip through
 * Article. The source, sourceId, type and count fields come only from JSON or a parcel. There is
 * no toJson, so JSON is read but never written here.
 */
package com.netease.pris.social.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.pris.atom.data.Article;
import com.netease.pris.template.ImageUrls;

import java.net.URLEncoder;

import org.json.JSONObject;

public class ArticleInfo extends SocialDataBase implements Parcelable {

    private String id;

    private String title;

    private String source;

    private String sourceId;

    private long updateTime;

    private String cover;

    private int type;

    private int commentCount;

    private int praiseCount;

    private String template;

    public static final Creator<ArticleInfo> CREATOR = new Creator<ArticleInfo>() {

        @Override
        public ArticleInfo createFromParcel(Parcel source) {
            return new ArticleInfo(source);
        }

        @Override
        public ArticleInfo[] newArray(int size) {
            return new ArticleInfo[size];
        }

    };

    public ArticleInfo() {

    }

    /**
     * Copies only five fields from the Article. source and sourceId stay null, and type and both
     * counts stay 0.
     */
    public ArticleInfo(Article article) {
        id = article.getId();
        title = article.getTitle();
        template = article.getTemplate();
        cover = article.getImageThumbnailHref();
        updateTime = article.getUpdateTime();
    }

    /**
     * Several JSON keys differ from the field names: "itemID" feeds id, "sourceID" feeds sourceId,
     * and "time" feeds updateTime. Absent keys give empty strings or 0.
     */
    public ArticleInfo(JSONObject json) {
        id = json.optString("itemID");
        title = json.optString("title");
        source = json.optString("source");
        sourceId = json.optString("sourceID");
        updateTime = json.optLong("time");
        cover = json.optString("cover");
        type = json.optInt("type");
        commentCount = json.optInt("commentCount");
        praiseCount = json.optInt("praiseCount");
        template = json.optString("template");
    }

    /**
     * Must read in the same order writeToParcel writes: four strings, a long, a string, three
     * ints, then template.
     */
    public ArticleInfo(Parcel in) {
        id = in.readString();
        title = in.readString();
        source = in.readString();
        sourceId = in.readString();
        updateTime = in.readLong();
        cover = in.readString();
        type = in.readInt();
        commentCount = in.readInt();
        praiseCount = in.readInt();
        template = in.readString();
    }

    public Article toArticle() {
        Article article = new Article(id);
        article.setTitle(title);
        article.setImageThumbnailHref(cover);
        // URL-encodes the id into the query. For example, the id "a b" becomes
        // "/article/inf.atom?id=a+b". The id must be non-null here.
        article.setLink_Alernate("/article/inf.atom?id=" + URLEncoder.encode(id));
        article.setTemplate(template);
        article.setUpdateTime(updateTime);
        return article;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSource() {
        return source;
    }

    /**
     * Returns cover passed through ImageUrls.encodeUrlSafe, not the raw stored value.
     */
    public String getCoverImageUrl() {
        return ImageUrls.encodeUrlSafe(cover);
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(source);
        dest.writeString(sourceId);
        dest.writeLong(updateTime);
        dest.writeString(cover);
        dest.writeInt(type);
        dest.writeInt(commentCount);
        dest.writeInt(praiseCount);
        dest.writeString(template);
    }

}
