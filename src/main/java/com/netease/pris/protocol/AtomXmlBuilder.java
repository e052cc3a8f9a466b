/*
 * Serializes protocol request bodies into byte arrays. Most are Atom-style XML built as
 * AtomElement trees and written through XmlWriter into a ByteArrayOutputStream; two are small JSON
 * bodies. The serializers assemble their trees from shared private helpers: buildBaseEntry gives
 * the common entry shape ending in a device-info node, buildTimestampedEntry and
 * buildEntryWithItem add namespaces, a current timestamp and a request node on top of it, and
 * buildFeedElement gives the feed wrapper. The subscription feeds reuse these helpers for each
 * list item and skip items whose id is "-1". Each serializer runs the same sequence: create the
 * stream and writer, build, write, close, then return the stream's bytes.
 */
package com.netease.pris.protocol;

import com.netease.xml.AtomElement;
import com.netease.xml.XmlWriter;
import com.netease.pris.atom.MblogRequestNode;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.AtomFeed;
import com.netease.pris.atom.UpdatedElement;
import com.netease.pris.atom.data.DataCategory;
import com.netease.pris.atom.data.DataCenter;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.image.AuthEncoder;
import com.netease.pris.image.DensityUtil;
import com.netease.pris.image.DeviceUtils;
import com.netease.pris.provider.WeiboAccount;
import com.netease.service.mblog.base.LoginResult;
import com.netease.b.subscribe.ShareTextHelper;
import com.netease.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class AtomXmlBuilder {

    static String TAG = "ATOMXMLCreator";

    /**
     * Looked up on every call rather than cached, so each devinfo node carries whatever id
     * DeviceUtils returns at that moment for the context held by ShareTextHelper.
     */
    private static String getDeviceId() {
        return DeviceUtils.getDeviceIdOrMac(ShareTextHelper.getContext());
    }

    /**
     * 构建账户的XML
     *
     * @param allAuth 所有授权消息都在这里
     * @return 序列化好的XML
     */

    public static byte[] buildAccountsXml(List<LoginResult> allAuth) {
        // Null or empty input yields null instead of an empty accounts document, so callers must
        // handle a null body.
        if (allAuth == null || allAuth.size() == 0) {
            return null;
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        XmlWriter writer = new XmlWriter(output);
        AtomElement root = new AtomElement("accounts");
        // Each LoginResult becomes one account element: its type attribute is the source name
        // mapped from the account type, and its ver attribute is the version as a decimal string.
        // Each info child below is added only when DensityUtil.isEmpty reports that field
        // non-empty, so an account with no fields set still appears as a bare element.
        for (int i = 0; i < allAuth.size(); i++) {
            LoginResult result = allAuth.get(i);
            AtomElement accountNode = new AtomElement("account");
            accountNode.setAttribute("type", WeiboAccount.getSourceName(result.getAccountType()));
            accountNode.setAttribute("ver", String.valueOf(result.getVersion()));
            if (!DensityUtil.isEmpty(result.getUserId())) {
                AtomElement infoNode = new AtomElement("info");
                infoNode.setAttribute("id", "id");
                infoNode.setAttribute("v", result.getUserId());
                accountNode.addChild(infoNode);
            }
            if (!DensityUtil.isEmpty(result.getToken())) {
                AtomElement infoNode = new AtomElement("info");
                // Account type -3 switches the key names: the token is written under k=urs here
                // and the token secret under k=password below, while all other types use token and
                // token_secret.
                if (result.getAccountType() == -3) {
                    infoNode.setAttribute("k", "urs");
                } else {
                    infoNode.setAttribute("k", "token");
                }
                infoNode.setAttribute("v", result.getToken());
                accountNode.addChild(infoNode);
            }
            if (!DensityUtil.isEmpty(result.getTokenSecret())) {
                AtomElement infoNode = new AtomElement("info");
                if (result.getAccountType() == -3) {
                    infoNode.setAttribute("k", "password");
                } else {
                    infoNode.setAttribute("k", "token_secret");
                }
                infoNode.setAttribute("v", result.getTokenSecret());
                accountNode.addChild(infoNode);
            }
            if (!DensityUtil.isEmpty(result.getNickname())) {
                AtomElement infoNode = new AtomElement("info");
                infoNode.setAttribute("k", "nickname");
                infoNode.setAttribute("v", result.getNickname());
                accountNode.addChild(infoNode);
            }
            if (!DensityUtil.isEmpty(result.getProfileUrl())) {
                AtomElement infoNode = new AtomElement("info");
                infoNode.setAttribute("k", "profile_url");
                infoNode.setAttribute("v", result.getProfileUrl());
                accountNode.addChild(infoNode);
            }
            if (!DensityUtil.isEmpty(result.getImageUrl())) {
                AtomElement infoNode = new AtomElement("info");
                infoNode.setAttribute("k", "image_url");
                infoNode.setAttribute("v", result.getImageUrl());
                accountNode.addChild(infoNode);
            }

            root.addChild(accountNode);
        }
        // The writer is closed before toByteArray, so the returned bytes are taken only after the
        // writer has finished.
        writer.write(root);
        writer.close();
        return output.toByteArray();
    }

    /**
     * 构建书籍的XML
     *
     * @param books 所有书籍id都在这里
     * @return 序列化好的XML
     */

    public static byte[] buildBooksXml(String[] books) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        XmlWriter writer = new XmlWriter(output);

        AtomElement root = new AtomElement("books");
        // A null or empty array still produces a books root with no children, unlike
        // buildAccountsXml, which returns null for empty input.
        if (books != null && books.length > 0) {
            for (int i = 0; i < books.length; i++) {
                AtomElement bookNode = root.appendChild("book");
                bookNode.setAttribute("id", books[i]);
            }
        }

        writer.write(root);
        writer.close();
        return output.toByteArray();
    }

    /**
     * Builds {"id": id} as UTF-8 bytes; any exception from put or the encoding is printed and
     * turned into a null return.
     */
    public static byte[] buildIdJson(String id) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            out.write(json.toString().getBytes("utf-8"));
            return out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same as buildIdJson but wraps the single id in a one-element array, giving {"ids":[id]}.
     */
    public static byte[] buildIdsJson(String id) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        JSONObject json = new JSONObject();
        try {
            JSONArray ids = new JSONArray();
            ids.put(id);
            json.put("ids", ids);
            out.write(json.toString().getBytes("utf-8"));
            return out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Produces one book element carrying bookid, with an s child for each entry in books; for
     * example, bookid "b1" with {"c1","c2"} gives a book id=b1 holding two s nodes with ids c1 and
     * c2.
     */
    public static byte[] buildBookXml(String bookid, String[] books) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        XmlWriter writer = new XmlWriter(output);

        AtomElement root = new AtomElement("books");
        AtomElement bookNode = root.appendChild("book");
        bookNode.setAttribute("id", bookid);
        if (books != null && books.length > 0) {
            for (int i = 0; i < books.length; i++) {
                AtomElement sNode = bookNode.appendChild("s");
                sNode.setAttribute("id", books[i]);
            }
        }

        writer.write(root);
        writer.close();
        return output.toByteArray();
    }
    
    public static byte[] buildQuanBooksXml(String bookid, String[] books, String quan) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        XmlWriter writer = new XmlWriter(output);

        AtomElement root = new AtomElement("books");
        // The quan text node is emitted only for a non-null, non-empty value, and it is appended
        // before the book element, so it comes first under the root.
        if (quan != null && quan.length() > 0) {
            AtomElement quanNode = root.appendChild("quan");
            quanNode.setText(quan);
        }
        AtomElement bookNode = root.appendChild("book");
        bookNode.setAttribute("id", bookid);
        // Here each listed id becomes a d child of the book, where buildBookXml uses s children.
        if (books != null && books.length > 0) {
            for (int i = 0; i < books.length; i++) {
                AtomElement dNode = bookNode.appendChild("d");
                dNode.setAttribute("id", books[i]);
            }
        }

        writer.write(root);
        writer.close();
        return output.toByteArray();

    }

    public static byte[] buildSinaAskXml(String username) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        XmlWriter writer = new XmlWriter(output);

        AtomElement root = new AtomElement("feed");
        root.setAttribute("xmlns:pris", "http://ns.reader.example/1.0");
        AtomElement request = root.appendChild("pris:sinaiaskReq");

        AtomElement reqNode = request.appendChild("auth");
        AtomElement child = reqNode.appendChild("token");
        child.setText("");

        writer.write(root);
        writer.close();
        return output.toByteArray();
    }

    /**
     * Same feed/request/auth/token shape as buildSinaAskXml under a different request element,
     * with the given token as the token text.
     */
    public static byte[] buildWenkuXml(String token) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        XmlWriter writer = new XmlWriter(output);

        AtomElement root = new AtomElement("feed");
        root.setAttribute("xmlns:pris", "http://ns.reader.example/1.0");

        AtomElement request = root.appendChild("pris:baiduwenkuReq");
        AtomElement reqNode = request.appendChild("auth");
        AtomElement child = reqNode.appendChild("token");

        child.setText(token);

        writer.write(root);
        writer.close();
        return output.toByteArray();
    }

    /**
     * Adds to buildBaseEntry the Atom default namespace, the pris prefix declaration and an
     * updated child holding the current time as formatted by UpdatedElement.formatDate; updated
     * therefore follows the devinfo node.
     */
    private static AtomElement buildTimestampedEntry(String id, String title,
            String artist, String ar) {
        AtomElement entry = buildBaseEntry(id, title, artist, ar);
        entry.setAttribute("xmlns", "http://www.w3.org/2005/Atom");
        entry.setAttribute("xmlns:pris", "http://ns.reader.example/1.0");
        entry.addTextChild("updated", UpdatedElement.formatDate(Calendar.getInstance().getTime()));
        return entry;
    }

    /**
     * Appends the request node after the timestamp, so the entry's children run id, optional
     * title, author and ar, then devinfo, updated and the request.
     */
    private static AtomElement buildEntryWithItem(String id,
            MblogRequestNode mblogRequest,
            String title,
            String artist,
            String ar) {
        AtomElement entry = buildTimestampedEntry(id, title, artist, ar);
        entry.addChild(mblogRequest);
        return entry;
    }

    /**
     * The id child is always added, even for a null id, while title, author/name and ar appear
     * only when non-null; the devinfo element carrying the device id is always appended last.
     */
    private static AtomElement buildBaseEntry(String id, String title, String artist, String ar) {
        AtomElement entry = new AtomElement("entry");
        entry.addTextChild("id", id);
        if (title != null) {
            entry.addTextChild("title", title);
        }
        if (artist != null) {
            AtomElement authorNode = entry.appendChild("author");
            authorNode.addTextChild("name", artist);
        }
        if (ar != null) {
            entry.addTextChild("ar", ar);
        }
        AtomElement devinfo = entry.appendChild("pris:devinfo");
        devinfo.setAttribute("id", getDeviceId());
        return entry;
    }

    /**
     * Shared feed wrapper: an optional leading child such as a query or request node, then an
     * optional id, a title added even when null and optional devinfo. After those come an author
     * element that is always present but gets a name only for a non-null artist, and an optional
     * self link of type application/atom+xml.
     */
    private static AtomElement buildFeedElement(AtomElement child, String feedId,
            String title, String artist, String selfLink, String devId) {
        AtomElement feed = new AtomElement("feed");
        feed.setAttribute("xmlns", "http://www.w3.org/2005/Atom");
        feed.setAttribute("xmlns:pris", "http://ns.reader.example/1.0");
        if (child != null) {
            feed.addChild(child);
        }
        if (feedId != null) {
            feed.addTextChild("id", feedId);
        }
        feed.addTextChild("title", title);
        if (devId != null) {
            AtomElement devinfo = feed.appendChild("pris:devinfo");
            devinfo.setAttribute("id", devId);
        }
        AtomElement authorNode = feed.appendChild("author");
        if (artist != null) {
            authorNode.addTextChild("name", artist);
        }
        if (selfLink != null) {
            AtomElement selfNode = feed.appendChild("link");
            selfNode.setAttribute("rel", "self");
            selfNode.setAttribute("type", "application/atom+xml");
            selfNode.setAttribute("href", selfLink);
        }
        return feed;
    }

    private static AtomElement buildSubscriptionFeed(FeedResponse response,
            AtomElement queryElement, String title, String artist, String selfLink) {
        AtomElement feed;
        // Without a parsed feed the wrapper carries no id and no author name; otherwise both come
        // from response.feed.
        if (response.feed == null) {
            feed = buildFeedElement(queryElement, null, title, null, selfLink, getDeviceId());
        } else {
            feed = buildFeedElement(queryElement,
                    response.feed.getIdText(),
                    title,
                    response.feed.getAuthorName(),
                    selfLink,
                    getDeviceId());
        }
        // Entries whose id is "-1" are left out, and getEntryId must not return null here or
        // equals throws a NullPointerException. Each kept entry gets the caller's artist as its
        // author and the entry's own artist value as ar.
        for (AtomEntry feedEntry : response.entries) {
            if (feedEntry.getEntryId().equals("-1")) {
                continue;
            }
            AtomElement entry = buildBaseEntry(feedEntry.getEntryId(),
                    feedEntry.getTitleText(),
                    artist,
                    feedEntry.getArtist());
            // A customization node is added only when the entry reports one, and its id attribute
            // is optional.
            if (feedEntry.hasCustomization()) {
                AtomElement customization = entry.appendChild("pris:customization");
                customization.setAttribute("type", feedEntry.getCustomizationTypeName());
                if (feedEntry.getCustomizationId() != null) {
                    customization.setAttribute("id", feedEntry.getCustomizationId());
                }
            }
            feed.addChild(entry);
        }
        return feed;
    }

    /**
     * Same per-item build as buildSubscriptionFeed but over Subscribe objects, with no feed id and
     * no feed-level author name; a group element with id and name is added when the group id is
     * positive.
     */
    private static AtomElement buildSubscribeFeed(List<Subscribe> subscribes,
            AtomElement queryElement, String title, String artist, String selfLink) {
        AtomElement feed = buildFeedElement(queryElement, null, title, null, selfLink, getDeviceId());
        for (Subscribe feedEntry : subscribes) {
            if (feedEntry.getId().equals("-1")) {
                continue;
            }
            AtomElement entry = buildBaseEntry(feedEntry.getId(),
                    feedEntry.getTitle(),
                    artist,
                    feedEntry.getAR());

            if (feedEntry.getGroupId() > 0) {
                AtomElement groupEntry = entry.appendChild("group");
                groupEntry.setAttribute("id", String.valueOf(feedEntry.getGroupId()));
                groupEntry.setAttribute("name", String.valueOf(feedEntry.getGroupName()));
            }
            if (feedEntry.hasCustomization()) {
                AtomElement customization = entry.appendChild("pris:customization");
                customization.setAttribute("type", feedEntry.getCustomization_TypeString());
                if (feedEntry.getCustomization_Id() != null) {
                    customization.setAttribute("id", feedEntry.getCustomization_Id());
                }
            }
            feed.addChild(entry);
        }
        return feed;
    }

    /**
     * Matches buildSubscribeFeed except for the optional per-entry updated child.
     */
    private static AtomElement buildSubscribeFeedWithUpdate(List<Subscribe> subscribes,
            AtomElement queryElement, String title, String artist, String selfLink, boolean withUpdated) {
        AtomElement feed = buildFeedElement(queryElement, null, title, null, selfLink, getDeviceId());
        for (Subscribe feedEntry : subscribes) {
            if (feedEntry.getId().equals("-1")) {
                continue;
            }
            AtomElement entry = buildBaseEntry(feedEntry.getId(),
                    feedEntry.getTitle(),
                    artist,
                    feedEntry.getAR());

            // The updated value is the raw number from getUpdated, not a formatted date, and is
            // written only when withUpdated is set and the value is positive; it precedes the
            // group and customization nodes.
            if (withUpdated && feedEntry.getUpdated() > 0) {
                entry.addTextChild("updated", String.valueOf(feedEntry.getUpdated()));
            }

                if (feedEntry.getGroupId() > 0) {
                AtomElement groupEntry = entry.appendChild("group");
                groupEntry.setAttribute("id", String.valueOf(feedEntry.getGroupId()));
                groupEntry.setAttribute("name", String.valueOf(feedEntry.getGroupName()));
            }
            if (feedEntry.hasCustomization()) {
                AtomElement customization = entry.appendChild("pris:customization");
                customization.setAttribute("type", feedEntry.getCustomization_TypeString());
                if (feedEntry.getCustomization_Id() != null) {
                    customization.setAttribute("id", feedEntry.getCustomization_Id());
                }
            }
            feed.addChild(entry);
        }
        return feed;
    }

    /**
     * Serializes the subscription list under a fixed title and self link, then adds a count child
     * computed from the first subscription.
     */
    static byte[] serializeSubscriptions(List<Subscribe> response,
            AtomElement queryElement,
            String artist) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        XmlWriter writer = new XmlWriter(output);
        AtomElement feed = buildSubscribeFeed(response, queryElement, "我的订阅", artist, "/mysubscription.php");
        // The count depends only on the first item's book status, which selects the DataCenter
        // list that is counted.
        if (response != null && response.size() > 0) {
            Subscribe one = response.get(0);
            String count = countSubscriptions(one);
            feed.addTextChild("count", count);
        }
        writer.write(feed);
        writer.close();
        return output.toByteArray();
    }

    /**
     * Builds a feed for one subscription: the entry takes the given title, artist as author and
     * ar, plus an optional customization, and the feed gets a count computed from the
     * subscription.
     */
    public static byte[] buildSubscribeEntryDocument(Subscribe response, String title,
            String customizationType, String customizationId, AtomElement queryElement,
            String artist, String ar) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        XmlWriter writer = new XmlWriter(output);
        AtomElement feed = buildFeedElement(queryElement, null, "我的订阅", artist, "/customNode/subscribe.atom", getDeviceId());
        writer.write(feed);
        AtomElement entry = buildBaseEntry(response.getId(), title, artist, ar);
        if (customizationType != null) {
            AtomElement customization = entry.appendChild("pris:customization");
            customization.setAttribute("type", customizationType);
            if (customizationId != null) {
                customization.setAttribute("id", customizationId);
            }
        }
        String count = countSubscriptions(response);
        feed.addTextChild("count", count);
        feed.addChild(entry);
        writer.close();
        return output.toByteArray();
    }

    /**
     * Counts the stored list for the category chosen by the subscription: a book list is counted
     * as is, while a subscribe list longer than two is reduced by two. For example, 5 subscribe
     * items give "3", 2 give "2", and 5 book items give "5".
     */
    private static String countSubscriptions(Subscribe response) {
        DataCategory cat = DataCategory.Subscribe;
        if (response.isBookStatus()) {
            cat = DataCategory.Book;
        }
        int size = DataCenter.getAllList(cat).size();
        if (cat == DataCategory.Subscribe && size > 2) {
            size = size - 2;
        }
        return String.valueOf(size);
    }

    /**
     * The source request node becomes the first feed child, ahead of the feed id and title.
     */
    static byte[] serializeSubscriptionDeletion(FeedResponse response, MblogRequestNode source,
            String artist) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        XmlWriter writer = new XmlWriter(output);
        writer.write(buildSubscriptionFeed(response, source, "删除我的订阅", artist, "/sub/del.atom"));
        writer.close();
        return output.toByteArray();
    }

    /**
     * Entries are built with a null artist, so they carry no author element, and no count child is
     * added, unlike serializeSubscriptions.
     */
    static byte[] serializeSubscriptionList(List<Subscribe> response,
            AtomElement queryElement,
            String artist) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        XmlWriter writer = new XmlWriter(output);
        AtomElement feed = buildSubscribeFeed(response, queryElement, "我的订阅", null, "/sub/list.atom");
        writer.write(feed);
        writer.close();
        return output.toByteArray();
    }

    /**
     * Like serializeSubscriptionList, with the flag passed on to control the per-entry updated
     * values.
     */
    static byte[] serializeSubscriptionListWithUpdate(List<Subscribe> response, AtomElement queryElement,
            String artist, boolean withUpdaed) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        XmlWriter writer = new XmlWriter(output);
        AtomElement feed = buildSubscribeFeedWithUpdate(response, queryElement, "我的订阅", null, "/sub/list.atom", withUpdaed);
        writer.write(feed);
        writer.close();
        return output.toByteArray();
    }

    /**
     * Wraps a single prebuilt entry as the only added child of a new AtomFeed.
     */
    static byte[] serializeFeed(AtomElement entry) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        XmlWriter writer = new XmlWriter(output);
        AtomElement feed = new AtomFeed();
        feed.addChild(entry);
        writer.write(feed);
        writer.close();
        return output.toByteArray();
    }

    /**
     * Returns the favorite-add feed wrapper as a tree rather than bytes, holding no entries.
     */
    static AtomElement buildFavoriteAddEntry(String artist) {
        return buildFeedElement(null, null, "添加收藏", artist, "/favorite/add.atom", getDeviceId());
    }

    /**
     * Reuses buildSubscriptionFeed with no query element, so the favorite-deletion feed starts
     * with its id rather than a request node.
     */
    static byte[] serializeFavoriteDeletion(FeedResponse response, String artist) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        XmlWriter writer = new XmlWriter(output);
        writer.write(buildSubscriptionFeed(response, null, "删除我的收藏", artist, "/favorite/del.atom"));
        writer.close();
        return output.toByteArray();
    }

    /**
     * Unlike serializeFavoriteDeletion, this feed wrapper has no device-info node and no author
     * name; the single entry has the id, artist as author and devinfo.
     */
    static byte[] serializeFavoriteRemoval(String entryId, String artist) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        XmlWriter writer = new XmlWriter(output);

        AtomElement feed = buildFeedElement(null, null, "删除我的收藏", null, "/favorite/del.atom", null);
        writer.write(feed);
        AtomElement entry = buildBaseEntry(entryId, null, artist, null);
        feed.addChild(entry);
        writer.close();
        return output.toByteArray();
    }

    /**
     * Every text argument is null, so buildBaseEntry still adds an id child for the null id,
     * followed by devinfo, updated and the request node.
     */
    static byte[] serializeEmptyEntry(MblogRequestNode mblogRequest) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        XmlWriter writer = new XmlWriter(output);
        AtomElement entry = buildEntryWithItem((String) null,
                mblogRequest,
                (String) null,
                (String) null,
                (String) null);
        writer.write(entry);
        writer.close();
        return output.toByteArray();
    }

    /**
     * The articleTitle argument becomes the entry id and a fixed literal becomes the title; the
     * cid child is added only for a non-null channelId.
     */
    static byte[] serializeContentEntry(String articleTitle,
            String artist,
            String content,
            String channelId,
            MblogRequestNode mblogRequest) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        XmlWriter writer = new XmlWriter(output);
        AtomElement entry = buildEntryWithItem(articleTitle,
                mblogRequest,
                "Atom-Powered Robots Run Amok",
                artist,
                null);
        if (channelId != null) {
            entry.addTextChild("cid", channelId);
        }
        writer.write(entry);
        entry.addTextChild("content", content);
        writer.close();
        return output.toByteArray();
    }

    /**
     * The request node leads the feed, whose title is null. In the entry, articleTitle fills id,
     * artist fills a content element typed text, and content fills is_comment, each only when
     * non-null.
     */
    static byte[] serializeCommentEntry(String articleTitle,
            String artist,
            String content,
            MblogRequestNode mblogRequest) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        XmlWriter writer = new XmlWriter(output);
        AtomElement feed = buildFeedElement(mblogRequest, null, null, null, null, getDeviceId());
        writer.write(feed);
        AtomElement entry = new AtomElement("entry");

        if (articleTitle != null) {
            entry.addChild(new AtomElement("id", articleTitle));
        }
        if (artist != null) {
            AtomElement title = new AtomElement("content", artist);
            title.setAttribute("type", "text");
            entry.addChild(title);
        }
        if (content != null) {
            entry.addChild(new AtomElement("is_comment", content));
        }

        feed.addChild(entry);

        writer.close();
        return output.toByteArray();
    }

    /**
     * Builds a timestamped entry with articleTitle as id, a fixed literal title and artist as
     * author, with content added as a further child.
     */
    static byte[] serializeTitledContent(String articleTitle, String artist, String content) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        XmlWriter writer = new XmlWriter(output);
        AtomElement entry = buildTimestampedEntry(articleTitle,
                "Atom-Powered Robots Run Amok",
                artist,
                null);
        writer.write(entry);
        entry.addTextChild("content", content);
        writer.close();
        return output.toByteArray();
    }

    /**
     * Same construction as serializeTitledContent, with messageText as the entry id.
     */
    static byte[] serializeTitledMessage(String messageText, String artist, String content) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        XmlWriter writer = new XmlWriter(output);
        AtomElement entry = buildTimestampedEntry(messageText,
                "Atom-Powered Robots Run Amok",
                artist,
                null);
        writer.write(entry);
        entry.addTextChild("content", content);
        writer.close();
        return output.toByteArray();
    }

    /**
     * In the report feed the url argument fills the author name of the feed and of every entry,
     * selectedValue becomes each entry's title, and artist is written as text-typed content.
     */
    static byte[] serializeReportArticles(LinkedList<AtomEntry> reportEntries,
            String selectedValue, String artist,
            String url) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        XmlWriter writer = new XmlWriter(output);

        AtomElement feed = buildFeedElement(null, null, "举报非法源", url, "/article/ilg.atom", getDeviceId());
        writer.write(feed);
        // Entries with id "-1" are skipped; an updated child is added only when the entry has an
        // updated element whose inner value is non-null.
        for (AtomEntry atomEntry : reportEntries) {
            if (atomEntry.getEntryId().equals("-1")) {
                continue;
            }
            final AtomElement entry =
                    buildBaseEntry(atomEntry.getEntryId(), selectedValue, url, atomEntry.getArtist());
            feed.addChild(entry);
            if (atomEntry.hasUpdated()) {
                if (atomEntry.getUpdated().getUpdated() != null) {
                    final String updatedValue = atomEntry.getUpdatedValue();
                    entry.addTextChild("updated", updatedValue);
                }
            }
            entry.addTextChild("content", artist).setAttribute("type", "text");
        }
        writer.close();
        return output.toByteArray();
    }

    /**
     * Single-entry form of serializeReportArticles: fromId is the entry id, and there is no ar and
     * no updated child.
     */
    static byte[] serializeReportArticle(String fromId, String selectedValue, String artist,
            String url) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        XmlWriter writer = new XmlWriter(output);
        AtomElement feed = buildFeedElement(null, null, "举报非法源", url, "/article/ilg.atom", getDeviceId());
        writer.write(feed);
        final AtomElement entry =
                buildBaseEntry(fromId, selectedValue, url, null);
        feed.addChild(entry);
        entry.addTextChild("content", artist).setAttribute("type", "text");
        writer.close();
        return output.toByteArray();
    }

    /**
     * 构建pris digest的xml格式
     */
    static byte[] serializeDigestRequest(String tagname, String urId, String token,
            String md5, HashMap<String, String> paramList) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        XmlWriter writer = new XmlWriter(output);
        // The root element name comes from the caller; realm, nonce, response, an optional
        // requestUrl and one child for each map entry are added beneath it.
        AtomElement feed = new AtomElement(tagname);
        writer.write(feed);

        // The nonce is AuthEncoder's encoding of the current millisecond time joined to urId with
        // "&", so it changes from call to call.
        String nonce = AuthEncoder.encode(System.currentTimeMillis() + "&" + urId);
        String res = "";
        try {
            // response = MD5(urId:realm:nonce) XOR MD5(token)
            MessageDigest md = MessageDigest.getInstance("MD5");
            // digest(byte[]) finishes and resets the MessageDigest, so the one instance yields two
            // independent 16-byte MD5 values; getBytes here uses the platform default charset.
            byte[] leval1 = md.digest((urId + ":reader.example:" + nonce).getBytes());
            byte[] leval2 = md.digest(token.getBytes());
            byte[] finalVal = new byte[leval1.length];

            // Byte-wise XOR of the two digests. Both are 16 bytes, so indexing leval2 by leval1's
            // length stays in range, and StringUtil.encode then turns the result into text.
            for (int i = 0; i < leval1.length; i++) {
                finalVal[i] = (byte) (leval1[i] ^ leval2[i]);
            }
            res = new String(StringUtil.encode(finalVal));

        } catch (Exception e) {
        }
        feed.addTextChild("realm", "reader.example");
        feed.addTextChild("nonce", nonce);
        feed.addTextChild("response", res);
        // The md5 argument is written under the requestUrl tag.
        if (md5 != null) {
            feed.addTextChild("requestUrl", md5);
        }
        // HashMap iteration order is unspecified, so the order of these parameter children is not
        // fixed.
        if (paramList != null) {
            Set<String> keyList = paramList.keySet();
            for (String key : keyList) {
                feed.addTextChild(key, paramList.get(key));
            }
        }
        writer.close();
        return output.toByteArray();
    }
}
