/*
 * Builds the HTTP requests the client sends to its content server, one static factory method per
 * operation, each returning a new request for the caller to execute. A method picks a URL from
 * PrisConfig, ServerConfig or its arguments, adds headers and query parameters, and for POST or
 * PUT attaches a body: Atom XML from AtomXmlBuilder, XML written inline with XmlWriter, a JSON
 * array, a URL-encoded form or a multipart file upload. Methods share no mutable state; the only
 * class-level data are the public static strings declared at the top. Several methods return null
 * instead of a request when a required argument or configured URL is missing, so callers must
 * check.
 */
package com.netease.pris.protocol;

import android.text.TextUtils;

import com.netease.Log.Logger;
import com.netease.b.subscribe.ShareTextHelper;
import com.netease.framework.http.BaseRequest;
import com.netease.framework.http.HttpMethod;
import com.netease.framework.http.PrisRequest;
import com.netease.http.multipart.ContentPart;
import com.netease.http.multipart.FilePart;
import com.netease.http.multipart.MultipartEntity;
import com.netease.info.DatabaseHelper;
import com.netease.juvpris.R;
import com.netease.xml.AtomElement;
import com.netease.xml.XmlDocument;
import com.netease.xml.XmlWriter;
import com.netease.pris.Config;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.EntryType;
import com.netease.pris.atom.MblogRequestNode;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.config.PrisConfig;
import com.netease.pris.image.DensityUtil;
import com.netease.pris.image.PrisDeviceInfo;
import com.netease.pris.image.DeviceUtils;
import com.netease.pris.image.ScreenUtils;
import com.netease.pris.config.ServerConfig;
import com.netease.pris.provider.WeiboAccount;
import com.netease.service.mblog.base.LoginResult;
import com.netease.service.sync.UploadTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 协议构造类
 * 
 */
public class ProtocolRequestFactory {
    
    /** sessionId*/

    public static String sessionIdKey = "android_pris_login_seesion_id";
    /**
     * The anonymous user name, nickname and default session all start as the same literal; they
     * are public and non-final, so other code can replace them at run time.
     */
    public static  String anonymousUser = "anonymous";
    public static String anonymousNick = "anonymous";
    public static String defaultSession = "anonymous";
    /**
     * Creates the session request.
     * 
     * @return a new session request object
     */
    public static PrisRequest createSessionRequest(String requestType, String startTime) {
        // The login request is a GET; the PRIS-Session header carries the key constant above, not
        // a session value obtained earlier.
        String url = PrisConfig.getLoginUrl();
        PrisRequest baseRequest = new PrisRequest(url);
        baseRequest.addHeader("Cache-Control", "no-cache");
        baseRequest.addHeader("PRIS-Session", sessionIdKey);
        // The device id (or MAC when no id is available, going by the helper's name) is sent as
        // "did" so the server can tell devices apart.
        String id = DeviceUtils.getDeviceIdOrMac(ShareTextHelper.getContext());
        baseRequest.addQueryParam("did", id);
        return baseRequest;
    }

    public static PrisRequest createMidRequest(String requestType, String startTime) {
        String url = PrisConfig.getRecommendUrl();
        PrisRequest baseRequest = new PrisRequest(url);
        // The mid value is added only when it is neither null nor empty; an empty string leaves
        // the URL untouched.
        String mid = DensityUtil.getMid(ShareTextHelper.getContext());

        if (!TextUtils.isEmpty(mid)) {
            baseRequest.addQueryParam("mid", mid);
        }
        return baseRequest;
    }

    public static PrisRequest createSubscribeListRequest(List<Subscribe> subs, AtomElement domHolder,
            String requestType, String startTime) {

        String url = PrisConfig.getAddSubUrl();
        // All subscriptions in the list go into one Atom document posted to the add-subscription
        // endpoint; the type string decides how AtomXmlBuilder labels the request.
        PrisRequest baseRequest = new PrisRequest(url, HttpMethod.POST);
        baseRequest.addHeader("Content-Type", "application/atom+xml");

        byte[] memset = AtomXmlBuilder.serializeSubscriptions(subs, domHolder, requestType);

        ByteArrayEntity entity = new ByteArrayEntity(memset);
        baseRequest.setEntity(entity);
        return baseRequest;
    }

    public static PrisRequest createSubscribeRequest(Subscribe sub, AtomElement domHolder, String requestType,
            String startTime) {
        // The target URL comes from the subscription's own custom href when it has one; otherwise
        // the configured add-subscription URL is used.
        String url = null;
        // 如果sub中的SubHref不为空，用该sub中的SubHref作为请求的URL。
        if (sub.getCustomization_SubHref() != null) {
            url = sub.getCustomization_SubHref();
        }
        // 如果SubHref还空
        if (url == null) {
            url = PrisConfig.getAddSubUrl();
        }
        PrisRequest baseRequest = new PrisRequest(url, HttpMethod.POST);
        baseRequest.addHeader("Content-Type", "application/atom+xml");

        // Title, type string, id and the AR value are read from the same subscription and passed
        // separately, with the holder element and request type, to build a single entry.
        byte[] memset = AtomXmlBuilder.buildSubscribeEntryDocument(sub, sub.getTitle(),
                sub.getCustomization_TypeString(), sub.getCustomization_Id(), domHolder, requestType, sub.getAR());
        ByteArrayEntity entity = new ByteArrayEntity(memset);

        baseRequest.setEntity(entity);
        return baseRequest;
    }

    public static PrisRequest createEntryRequest(FeedResponse fr, MblogRequestNode ma, String requestType,
            String startTime) {
        // Posts a deletion document built from the feed response and request node to the
        // delete-subscription endpoint.
        String url = PrisConfig.getDelSubUrl();
        PrisRequest baseRequest = new PrisRequest(url, HttpMethod.POST);
        baseRequest.addHeader("Content-Type", "application/atom+xml");

        byte[] memset = AtomXmlBuilder.serializeSubscriptionDeletion(fr, ma, requestType);
        ByteArrayEntity entity = new ByteArrayEntity(memset);
        baseRequest.setEntity(entity);
        return baseRequest;
    }

    public static PrisRequest createSubscribeListWithArRequest(List<Subscribe> subs, AtomElement domHolder,
            String requestType, String startTime) {
        // Only the first subscription's AR value goes onto the refresh URL. Example: a refresh URL
        // with no "?" and AR "a b" becomes the URL plus "?ar=a+b"; a URL already holding "?" gets
        // "&ar=a+b" instead.
        String url = PrisConfig.getSubRefreshUrl();
        // 如果sub中的AR不为空。增加参数AR:url%26ar%3D[articlead]
        if (subs != null && subs.size() > 0) {
            Subscribe sub = subs.get(0);
            if (sub.getAR() != null && sub.getAR().length() > 0) {
                StringBuilder sb = new StringBuilder(url);
                if (url.indexOf("?") != -1) {
                    sb.append("&");
                } else {
                    sb.append("?");
                }
                // The one-argument URLEncoder.encode uses the platform default charset.
                sb.append("ar=").append(URLEncoder.encode(sub.getAR()));
                url = sb.toString();
            }
        }
        PrisRequest baseRequest = new PrisRequest(url, HttpMethod.POST);
        baseRequest.addHeader("Content-Type", "application/atom+xml");

        byte[] memset = AtomXmlBuilder.serializeSubscriptionList(subs, domHolder, requestType);
        ByteArrayEntity entity = new ByteArrayEntity(memset);

        baseRequest.setEntity(entity);
        return baseRequest;
    }

    public static PrisRequest createSubscribeListWithCountRequest(List<Subscribe> subs, AtomElement domHolder,
            String requestType, String startTime) {
        // Same URL handling as the AR variant above: the first subscription's AR, when non-empty,
        // is appended as an encoded "ar" parameter with "?" or "&" chosen by whether the URL
        // already has a query.
        String url = PrisConfig.getSubRefreshUrl();

        // 如果sub中的AR不为空。增加参数AR:url%26ar%3D[articlead]
        if (subs != null && subs.size() > 0) {
            Subscribe sub = subs.get(0);
            if (sub.getAR() != null && sub.getAR().length() > 0) {
                StringBuilder sb = new StringBuilder(url);
                if (url.indexOf("?") == -1) {
                    sb.append("?");
                } else {
                    sb.append("&");
                }
                sb.append("ar=").append(URLEncoder.encode(sub.getAR()));
                url = sb.toString();
            }
        }
        PrisRequest baseRequest = new PrisRequest(url, HttpMethod.POST);
        baseRequest.addHeader("Content-Type", "application/atom+xml");

        // The last argument is true only when there are two or more subscriptions; a null list, an
        // empty list or a single entry all pass false.
        byte[] memset = AtomXmlBuilder.serializeSubscriptionListWithUpdate(subs, domHolder, requestType,
                subs != null && subs.size() > 1);
        ByteArrayEntity entity = new ByteArrayEntity(memset);

        baseRequest.setEntity(entity);
        return baseRequest;
    }

    public static PrisRequest createAtomPostRequest(String url, AtomElement domHolder, String requestType,
            String entryType) {
        PrisRequest baseRequest;
        // A holder element turns the request into a POST with an Atom body; without one the same
        // URL is fetched with a plain PrisRequest.
        if (domHolder != null) {
            baseRequest = new PrisRequest(url, HttpMethod.POST);
            baseRequest.addHeader("Content-Type", "application/atom+xml");
            byte[] memset = AtomXmlBuilder.serializeFeed(domHolder);
            ByteArrayEntity entity = new ByteArrayEntity(memset);
            baseRequest.setEntity(entity);
        } else {
            baseRequest = new PrisRequest(url);
        }
        return baseRequest;
    }

    /**
     * Creates the get request.
     * 
     * @return the net operation
     */
    public static PrisRequest createFavoriteListRequest(String requestType, String startTime) {

        // 增加参数imgcount，即一个entry中获取几张图片
        String url = appendImageCount(PrisConfig.getFavoriteGetUrl(), null);
        // With no entry type, appendImageCount asks for 3 images per entry.
        return new PrisRequest(url);
    }

    public static PrisRequest createImageRequest(String url, String requestType, String startTime) {
        // The caller's URL gets the default image count of 3 appended before the request is built.
        url = appendImageCount(url, null);
        return new PrisRequest(url);
    }

    public static PrisRequest createFavoriteAddRequest(String requestType, String startTime) {
        String url = PrisConfig.getFavoriteAddUrl();
        // The add-favorite request is returned with a header but no body; the caller attaches the
        // entry itself.
        PrisRequest baseRequest = new PrisRequest(url, HttpMethod.POST);
        baseRequest.addHeader("Content-Type", "application/atom+xml");
        return baseRequest;
    }

    /**
     * Parse document.
     * 
     * @param xml
     *            the xml
     * 
     * @return the document
     */
    public static AtomElement parseDocument(String xml) {
        // Delegates to AtomXmlBuilder to turn the XML text into the element tree used by the
        // favorite-add flow.
        return AtomXmlBuilder.buildFavoriteAddEntry(xml);
    }

    /**
     * Creates the upload request.
     * 
     * @param domHolder
     *            the dom holder
     * @param contextId
     *            the context id
     * 
     * @return the base request
     */
    public static PrisRequest createUploadRequest(FeedResponse domHolder, String contextId, String requestType) {
        // Posts a favorite-deletion document built from the feed response and context id to the
        // favorite-delete endpoint.
        String url = PrisConfig.getFavoriteDelUrl();
        PrisRequest baseRequest = new PrisRequest(url, HttpMethod.POST);
        baseRequest.addHeader("Content-Type", "application/atom+xml");
        byte[] memset = AtomXmlBuilder.serializeFavoriteDeletion(domHolder, contextId);
        ByteArrayEntity entity = new ByteArrayEntity(memset);
        baseRequest.setEntity(entity);
        return baseRequest;
    }

    public static PrisRequest createPayloadRequest(String id, String href, String requestType) {
        // Same endpoint as the method above, but the deletion body is built from a single id and
        // href instead of a feed response.
        String url = PrisConfig.getFavoriteDelUrl();
        PrisRequest baseRequest = new PrisRequest(url, HttpMethod.POST);
        baseRequest.addHeader("Content-Type", "application/atom+xml");
        byte[] memset = AtomXmlBuilder.serializeFavoriteRemoval(id, href);
        ByteArrayEntity entity = new ByteArrayEntity(memset);
        baseRequest.setEntity(entity);
        return baseRequest;
    }

    /**
     * Adds the imgcount parameter telling the server how many images to return per entry. Example:
     * "/list.atom" with no type becomes "/list.atom?imgcount=3"; "/list.atom?p=2" with an album
     * type becomes "/list.atom?p=2&imgcount=5". The url must be non-null.
     */
    private static String appendImageCount(String url, EntryType entryType) {
        if (url.indexOf("?") >= 0) {
            url += "&";
        } else
            url += "?";
        url += "imgcount=";
        if (entryType != null) {
            switch (entryType) {
            // Picture, album and the EIStyle type get 5 images; every other type, and a null type,
            // get 3.
            case EOicture:
            case EAlbum:
            case EIStyle:
                url += "5";
                break;

            default:
                url += "3";
                break;
            }
        } else {
            url += "3";
        }
        return url;
    }

    /**
     * 拉取源文章
     * 
     * @param sub
     *            the subscription
     * @param url
     *            the url
     * @param contextId
     *            the context id
     * 
     * @return the base request
     */
    public static PrisRequest createNewsSourceRequest(Subscribe sub, String url, MblogRequestNode ma,
            String contextId, String requestType) {

        // The source path is rewritten before the image count is added: video subscriptions use
        // the video source path, everything else, including a null subscription, uses index2. A
        // URL without "/news/source/index.atom" passes through unchanged.
        if (sub != null && sub.getEntryStatus_Type() == EntryType.EVideo) {
            url = url.replace("/news/source/index.atom", "/video/source/index.atom");
        } else {
            url = url.replace("/news/source/index.atom", "/news/source/index2.atom");
        }

        // A null subscription falls back to the default count of 3, the same as a non-picture
        // type.
        if (sub != null) {
            url = appendImageCount(url, sub.getEntryStatus_Type());
        } else {
            url = appendImageCount(url, null);
        }

        PrisRequest baseRequest;
        // A request node makes it a POST whose body is the serialized node; otherwise it is a
        // plain GET on the rewritten URL.
        if (ma != null) {
            baseRequest = new PrisRequest(url, HttpMethod.POST);
            baseRequest.addHeader("Content-Type", "application/atom+xml");
            byte[] memset = AtomXmlBuilder.serializeFeed(ma);
            ByteArrayEntity entity = new ByteArrayEntity(memset);
            baseRequest.setEntity(entity);
        } else {
            baseRequest = new PrisRequest(url);
        }
        return baseRequest;
    }

    public static PrisRequest createAtomRequest(String url, String requestType, String startTime) {
        // A GET that still carries an Atom Content-Type header, with no body.
        PrisRequest baseRequest = new PrisRequest(url);
        baseRequest.addHeader("Content-Type", "application/atom+xml");
        return baseRequest;
    }

    public static PrisRequest createConditionalPostRequest(String url, MblogRequestNode ma, String requestType,
            String startTime) {

        PrisRequest baseRequest;
        // The header placement differs from the other POST builders: the POST with a body gets no
        // Content-Type, while the bodiless GET in the else branch does.
        if (ma != null) {
            baseRequest = new PrisRequest(url, HttpMethod.POST);
            byte[] memset = AtomXmlBuilder.serializeFeed(ma);

            ByteArrayEntity entity = new ByteArrayEntity(memset);
            baseRequest.setEntity(entity);
        } else {
            baseRequest = new PrisRequest(url);
            baseRequest.addHeader("Content-Type", "application/atom+xml");
        }
        return baseRequest;
    }

    public static PrisRequest createGetRequest(String url, String requestType, String startTime) {
        // Plain request on the given URL with no extra headers or body.
        return new PrisRequest(url);
    }

    public static PrisRequest createContentTypeRequest(String url, String requestType, String startTime) {
        PrisRequest baseRequest = new PrisRequest(url);
        baseRequest.addHeader("Content-Type", "application/atom+xml");
        return baseRequest;
    }

    public static PrisRequest createEntryPostRequest(String url, String id, String entryType, String title,
            String content) {
        PrisRequest baseRequest = new PrisRequest(url, HttpMethod.POST);
        // The ";type=entry" suffix marks the body as a single Atom entry rather than a feed.
        baseRequest.addHeader("Content-Type", "application/atom+xml;type=entry");

        // The body is built from the entry type, title and id.
        byte[] memset = AtomXmlBuilder.serializeTitledContent(entryType, title, id);

        ByteArrayEntity entity = new ByteArrayEntity(memset);

        baseRequest.setEntity(entity);
        return baseRequest;
    }

    public static PrisRequest createEntryEditRequest(String url, String id, String entryType, String title,
            String content) {
        // Editing uses PUT with an "op=edit" query parameter; the body is built from the id, entry
        // type and content.
        PrisRequest baseRequest = new PrisRequest(url, HttpMethod.PUT);
        baseRequest.addHeader("Content-Type", "application/atom+xml;type=entry");

        byte[] memset = AtomXmlBuilder.serializeTitledMessage(id, entryType, content);

        ByteArrayEntity entity = new ByteArrayEntity(memset);

        baseRequest.setEntity(entity);
        baseRequest.addQueryParam("op", "edit");
        return baseRequest;
    }

    public static PrisRequest createDeleteRequest(String url, String id, String title, String content) {
        // Deletion is a POST without a body; the entry id and "op=del" travel in the query string.
        PrisRequest baseRequest = new PrisRequest(url, HttpMethod.POST);
        baseRequest.addQueryParam("id", id);
        baseRequest.addQueryParam("op", "del");
        return baseRequest;
    }

    public static PrisRequest createEntryUploadRequest(String url, MblogRequestNode ma, String requestType,
            String startTime) {
        PrisRequest baseRequest = new PrisRequest(url, HttpMethod.POST);
        baseRequest.addHeader("Content-Type", "application/atom+xml");
        // The body is an empty entry wrapped around the request node, posted to the caller's URL.
        byte[] memset = AtomXmlBuilder.serializeEmptyEntry(ma);
        ByteArrayEntity entity = new ByteArrayEntity(memset);
        baseRequest.setEntity(entity);
        return baseRequest;
    }

    public static PrisRequest createEntryCreateRequest(String url, String token, String id, MblogRequestNode ma,
            String entryType, String title, String content) {
        PrisRequest baseRequest = new PrisRequest(url, HttpMethod.POST);
        baseRequest.addHeader("Content-Type", "application/atom+xml;type=entry");
        // The created entry carries id, title, token and entry type along with the request node.
        byte[] memset = AtomXmlBuilder.serializeContentEntry(id, title, token, entryType, ma);
        ByteArrayEntity entity = new ByteArrayEntity(memset);
        baseRequest.setEntity(entity);
        return baseRequest;
    }

    public static PrisRequest createAtomBodyRequest(String url, String requestType, MblogRequestNode ma,
            String id, String token, String content) {
        PrisRequest baseRequest = new PrisRequest(url, HttpMethod.POST);
        baseRequest.addHeader("Content-Type", "application/atom+xml");
        // The request type, id and token go into a comment entry wrapped around the request node;
        // the content argument is not passed to the builder.
        byte[] memset = AtomXmlBuilder.serializeCommentEntry(requestType, id, token, ma);
        ByteArrayEntity entity = new ByteArrayEntity(memset);
        baseRequest.setEntity(entity);
        return baseRequest;
    }

    public static PrisRequest createDeleteWithBodyRequest(String url, String id, MblogRequestNode ma,
            String requestType, String startTime) {
        // Like createDeleteRequest, but it also posts an empty entry built from the request node
        // as the body.
        PrisRequest baseRequest = new PrisRequest(url, HttpMethod.POST);
        baseRequest.addQueryParam("id", id);
        baseRequest.addQueryParam("op", "del");
        byte[] memset = AtomXmlBuilder.serializeEmptyEntry(ma);
        ByteArrayEntity entity = new ByteArrayEntity(memset);
        baseRequest.setEntity(entity);
        return baseRequest;
    }

    /**
     * 创建查询订阅账号的请求
     * 
     * @param userId
     * @return
     */
    public static PrisRequest createUserRequest(String userId) {
        // Looks up an account by user name with caching disabled and any response type accepted.
        String url = PrisConfig.getUserGetUrl();
        PrisRequest request = new PrisRequest(url);
        request.addHeader("Accept", "*/*");
        request.addHeader("Cache-Control", "no-cache");
        request.addQueryParam("username", userId);
        return request;
    }

    public static PrisRequest createRdpcRequest() {
        // The RDPC path is appended to the configured book base URL and fetched with caching
        // disabled.
        String url = PrisConfig.getBookUrl() + "/getRDPC.atom";
        PrisRequest request = new PrisRequest(url);
        request.addHeader("Accept", "*/*");
        request.addHeader("Cache-Control", "no-cache");
        return request;
    }

    public static PrisRequest createCartRequest(String did, String id, int type, String token) {
        // The type is put in the query. A non-null token is then used per type: for type 1 it is
        // appended directly after the type digits with no separator, for type 6 it replaces the
        // whole URL, and for any other type it is ignored.
        String url = PrisConfig.getBookUrl() + "/getCart.atom?type=" + type;
        if (token != null) {
            if (type == 1) {
                url += token;
            } else if (type == 6) {
                url = token;
            }
        }
        PrisRequest request = new PrisRequest(url, HttpMethod.POST);
        request.addHeader("Content-Type", "application/atom+xml");
        request.addHeader("Cache-Control", "no-cache");
        // The body is a "getCart" request carrying device id and id; the token and map slots are
        // null here.
        byte[] memset = AtomXmlBuilder.serializeDigestRequest("getCart", did, id, null, null);
        ByteArrayEntity entity = new ByteArrayEntity(memset);
        request.setEntity(entity);
        return request;
    }

    public static PrisRequest createCartMapRequest(String did, String id, int type, HashMap<String, String> map) {
        // Same cart endpoint and body as above, but extra key/value pairs from the map go into the
        // body instead of a token in the URL.
        String url = PrisConfig.getBookUrl() + "/getCart.atom?type=" + type;
        PrisRequest request = new PrisRequest(url, HttpMethod.POST);
        request.addHeader("Content-Type", "application/atom+xml");
        request.addHeader("Cache-Control", "no-cache");
        byte[] memset = AtomXmlBuilder.serializeDigestRequest("getCart", did, id, null, map);
        ByteArrayEntity entity = new ByteArrayEntity(memset);
        request.setEntity(entity);
        return request;
    }

    public static PrisRequest createTokenRequest(String did, String id, String token) {
        // The token request goes to the HTTPS base URL constant rather than the configured book
        // URL.
        String url = UrlConstants.EASYREAD_HTTPS_URL + "/getToken.atom";
        PrisRequest request = new PrisRequest(url, HttpMethod.POST);
        request.addHeader("Content-Type", "application/atom+xml");
        request.addHeader("Cache-Control", "no-cache");
        // The token argument is placed in the body, unlike the cart request where it goes into the
        // URL.
        byte[] memset = AtomXmlBuilder.serializeDigestRequest("getToken", did, id, token, null);
        ByteArrayEntity entity = new ByteArrayEntity(memset);
        request.setEntity(entity);
        return request;
    }

    public static PrisRequest createSubSummaryRequest(String url, String requestType) {
        // The url argument is replaced by the configured summary URL, so whatever the caller
        // passes is not used.
        url = PrisConfig.getSubSummaryUrl();
        PrisRequest baseRequest = new PrisRequest(url);
        baseRequest.addHeader("Cache-Control", "no-cache");
        StringBuffer buffer = new StringBuffer();
        Random rand_gen = new Random();
        // The rand value is the current milliseconds followed by a random int, which may be
        // negative; millis 1000 with nextInt -42 gives "1000-42". Together with the no-cache
        // header it makes each request URL distinct.
        buffer.append(System.currentTimeMillis()).append(rand_gen.nextInt());
        baseRequest.addQueryParam("rand", buffer.toString());
        return baseRequest;
    }

    public static PrisRequest createSearchRequest(String url, String searchText, MblogRequestNode ma, int page,
            String query, String requestType, int maxHits, String errwords) {

        // The URL is a template. A page below 1 is clamped to 1 for "{startPage?}", and the
        // encoded search text replaces "{searchTerms}". Example: page 0 and text "a b" give
        // startPage 1 and searchTerms "a+b".
        String searchUrl = url.replace("{startPage?}", "" + (page < 1 ? 1 : page)).replace("{searchTerms}",
                URLEncoder.encode(searchText));
        // A maxHits of -1 or lower omits "from"; 20 appends "&from=20". Both optional parameters
        // are joined with "&".
        if (maxHits > -1) {
            searchUrl += "&from=" + maxHits;
        }

        if (errwords != null && errwords.length() > 0) {
            searchUrl = searchUrl + "&errwords=" + URLEncoder.encode(errwords);
        }

        PrisRequest request = null;
        // A request node turns the search into a POST with the node as the body; otherwise it is a
        // GET.
        if (ma != null) {
            request = new PrisRequest(searchUrl, HttpMethod.POST);
            request.addHeader("Content-Type", "application/atom+xml");
            byte[] memset = AtomXmlBuilder.serializeFeed(ma);
            ByteArrayEntity entity = new ByteArrayEntity(memset);
            request.setEntity(entity);
        } else {
            request = new PrisRequest(searchUrl);
        }
        return request;
    }

    public static PrisRequest createFeedbackRequest(LinkedList<AtomEntry> list, String uid, String Ip,
            String requestType, String startTime) {
        String url = null;
        // A list of entries is reported in one document along with user id and IP.
        url = PrisConfig.getIllegalReportUrl();
        PrisRequest baseRequest = new PrisRequest(url, HttpMethod.POST);
        baseRequest.addHeader("Content-Type", "application/atom+xml");
        byte[] memset = AtomXmlBuilder.serializeReportArticles(list, uid, Ip, requestType);
        ByteArrayEntity entity = new ByteArrayEntity(memset);
        baseRequest.setEntity(entity);
        return baseRequest;
    }

    public static PrisRequest createSubmitRequest(String uid, String Ip, String link, String requestType, String reason) {
        String url = null;
        // The single-link variant posts to the same report URL but builds its body from one link.
        url = PrisConfig.getIllegalReportUrl();
        PrisRequest baseRequest = new PrisRequest(url, HttpMethod.POST);
        baseRequest.addHeader("Content-Type", "application/atom+xml");

        byte[] memset = AtomXmlBuilder.serializeReportArticle(uid, Ip, link, requestType);
        ByteArrayEntity entity = new ByteArrayEntity(memset);
        baseRequest.setEntity(entity);
        return baseRequest;
    }

    public static BaseRequest createMessageRequest(String mid) {
        // The URL is a path only; it is passed to PrisRequest as is. The message id is added as
        // "msgid" when not null.
        String url = "/getMessage2.atom";
        PrisRequest request = new PrisRequest(url);
        if (mid != null) {
            request.addQueryParam("msgid", mid);
        }
        return request;
    }

    public static BaseRequest createRecommendRequest() {
        String url = "/getAppRecomm.atom";
        PrisRequest request = new PrisRequest(url);

        String id = DeviceUtils.getDeviceIdOrMac(ShareTextHelper.getContext());
        // Unlike createMidRequest, these checks test only for null, so an empty id or mid is still
        // sent as an empty parameter.
        if (id != null) {
            request.addQueryParam("id", id);
        }

        String mid = DensityUtil.getMid(ShareTextHelper.getContext());
        if (mid != null) {
            request.addQueryParam("mid", mid);
        }

        return request;
    }

    public static BaseRequest createShareRequest(String id, int appId, boolean nurl, boolean ourl) {
        // Returns null when either the short-link URL is not configured or the id is null.
        String url = PrisConfig.getShortUrl();
        PrisRequest request = null;
        if (url != null && id != null) {
            request = new PrisRequest(url);
            request.addQueryParam("sourceid", id);
            // The share target app id is mapped to a short source name; the medium is fixed to
            // "social".
            request.addQueryParam("utm_source", WeiboAccount.getShortSourceName(appId));
            request.addQueryParam("utm_medium", "social");

            // The nurl and ourl flags each add a parameter set to "1" only when true; false leaves
            // the parameter out.
            if (nurl) {
                request.addQueryParam("nurl", "1");
            }
            if (ourl) {
                request.addQueryParam("ourl", "1");
            }
        }
        return request;
    }

    public static BaseRequest createArticleShareRequest(String id, int appId, boolean nurl, boolean ourl) {
        String url = PrisConfig.getShortUrl();
        PrisRequest request = null;
        if (url != null && id != null) {
            request = new PrisRequest(url);
            // Same as createShareRequest except the id is sent as "articleid".
            request.addQueryParam("articleid", id);
            request.addQueryParam("utm_source", WeiboAccount.getShortSourceName(appId));
            request.addQueryParam("utm_medium", "social");

            if (nurl) {
                request.addQueryParam("nurl", "1");
            }
            if (ourl) {
                request.addQueryParam("ourl", "1");
            }
        }
        return request;
    }

    public static BaseRequest createBaoyueShareRequest(String id, int appId, boolean nurl, boolean ourl) {
        String url = PrisConfig.getShortUrl();
        PrisRequest request = null;
        if (url != null && id != null) {
            request = new PrisRequest(url);
            // Same short-link flow, with the id sent as "baoyueId".
            request.addQueryParam("baoyueId", id);
            request.addQueryParam("utm_source", WeiboAccount.getShortSourceName(appId));
            request.addQueryParam("utm_medium", "social");

            if (nurl) {
                request.addQueryParam("nurl", "1");
            }
            if (ourl) {
                request.addQueryParam("ourl", "1");
            }
        }
        return request;
    }

    public static BaseRequest createUrlShareRequest(String id, int appId, boolean nurl, boolean ourl) {
        String url = PrisConfig.getShortUrl();
        PrisRequest request = null;
        if (url != null && id != null) {
            request = new PrisRequest(url);
            // Same short-link flow; here the id argument is a URL sent as the "url" parameter.
            request.addQueryParam("url", id);
            request.addQueryParam("utm_source", WeiboAccount.getShortSourceName(appId));
            request.addQueryParam("utm_medium", "social");

            if (nurl) {
                request.addQueryParam("nurl", "1");
            }
            if (ourl) {
                request.addQueryParam("ourl", "1");
            }
        }
        return request;
    }

    public static PrisRequest createStatisticsReportRequest(List<String> sources, DatabaseHelper reportInfo, int net,
            int times, int result) {
        String url = PrisConfig.getStatisticsReportUrl();
        PrisRequest request = new PrisRequest(url, HttpMethod.POST);
        request.addHeader("Content-Type", "application/atom+xml");

        // The report body is written directly with XmlWriter: a reports root with account and
        // device fields from reportInfo, then an offline_report element holding net, the source
        // list, a hide/times pair and the result code.
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        XmlWriter doc = new XmlWriter(os);

        AtomElement reports = doc.startElement("reports", null);
        reports.addChild("account", reportInfo.getUserName());
        reports.addChild("id", reportInfo.getDeviceToken());
        reports.addChild("os", reportInfo.getOsName());
        reports.addChild("os_version", reportInfo.getSystemVersion());
        reports.addChild("ver", reportInfo.getVersion());
        reports.addChild("product", reportInfo.getProductName());

        AtomElement offline_report = reports.addChild("offline_report", null);
        offline_report.addChild("net", String.valueOf(net));
        AtomElement sourceElement = offline_report.addChild("sources", null);
        // Each source string becomes its own source child in list order; an empty list yields an
        // empty sources element, while a null list throws.
        for (String source : sources) {
            sourceElement.addChild("source", source);
        }
        AtomElement hide = offline_report.addChild("hide", null);
        hide.addChild("times", String.valueOf(times));
        offline_report.addChild("result", String.valueOf(result));
        // The bytes are taken from the stream only after the writer is closed, the same order as
        // in the error report below.
        doc.close();

        byte[] memset = os.toByteArray();
        ByteArrayEntity entity = new ByteArrayEntity(memset);
        request.setEntity(entity);
        return request;
    }

    /**
     * @param stateCode
     *            错误代码
     * @param url
     *            请求Url
     * @param body
     *            上传的错误信息
     * */
    public static BaseRequest createErrorReportRequest(int stateCode, String url, String body) {
        String errUrl = PrisConfig.getErrReportUrl();

        PrisRequest request = null;

        // Returns null when no error-report URL is configured; callers must handle that.
        if (errUrl != null) {
            request = new PrisRequest(errUrl, HttpMethod.POST);
            request.addHeader("Content-Type", "application/atom+xml");

            ByteArrayOutputStream os = new ByteArrayOutputStream();
            XmlWriter doc = new XmlWriter(os);

            // The body is a single errors element typed "http", with the status code and failing
            // URL as attributes and the body text as its content.
            AtomElement errors = doc.startElement("errors", null).setType("http");

            errors.setAttribute("code", String.valueOf(stateCode));
            errors.setAttribute("href", url);
            errors.setText(body);

            doc.close();

            byte[] memset = os.toByteArray();
            ByteArrayEntity entity = new ByteArrayEntity(memset);
            request.setEntity(entity);
        }

        return request;
    }

    /**
     * 意见反馈使用，直接用POST表单方式把意见内容发送到服务器。
     * 
     * @param feedbackId
     *            反馈ID
     * @param productId
     *            产品ID
     * @param userName
     *            用户邮箱
     * @param title
     *            意见标题
     * @param content
     *            意见内容
     * @param fileId
     *            如果有附件需要上传的话，这里需要填入日志文件ID
     * */
    public static BaseRequest createFeedbackFormRequest(long feedbackId, long productId, String userName, String title,
            String content, String fileId) {
        String url = ServerConfig.getBaseUrl() + "/ft/commentInner.fb";
        // Built as a BaseRequest rather than a PrisRequest; the device model is sent in a separate
        // X-User-Agent header.
        BaseRequest request = new BaseRequest(url, HttpMethod.POST);
        // 由于是form表单上传，故将HEADER头部分的ContentType也要做修改
        request.addHeader("Content-Type", "application/x-www-form-urlencoded");
        // 设备型号
        request.addHeader("X-User-Agent", android.os.Build.MODEL);

        String screenResolution = ScreenUtils.getScreenResolution(ShareTextHelper.getContext());
        String androidVersion = "android/" + android.os.Build.VERSION.RELEASE;
        String prisVersion = "PRIS/" + ScreenUtils.getAppVersion(ShareTextHelper.getContext());
        // Example of the combined field: resolution "720*1280", Android 9 and app version 5.0 give
        // "720*1280;android/9;PRIS/5.0".
        String screenResolutionAndVersionInfo = screenResolution + ";" + androidVersion + ";" + prisVersion;
        // 设备信息为屏幕分辨率，版本信息（包括Android 系统版本，PRIS版本号）

        List<BasicNameValuePair> dataList = new ArrayList<BasicNameValuePair>();

        // 反馈id
        dataList.add(new BasicNameValuePair("feedbackId", String.valueOf(feedbackId)));
        // 产品id
        dataList.add(new BasicNameValuePair("productId", String.valueOf(productId)));
        // 分辨率;android系统版本;PRIS版本号;
        dataList.add(new BasicNameValuePair("resolution", screenResolutionAndVersionInfo));
        // 用户邮箱地址
        dataList.add(new BasicNameValuePair("userName", userName));
        // 意见标题
        if (title != null) {
            // The title is sent only when non-null, decorated as title + "(" + device info +
            // protocol version + ")"; the version is left out when empty.
            StringBuilder titleBuilder = new StringBuilder();
            titleBuilder.append(title);
            titleBuilder.append("(");
            titleBuilder.append(PrisDeviceInfo.getDeviceInfo(ShareTextHelper.getContext()));
            if (!TextUtils.isEmpty(Config.protocolVersion)) {
                titleBuilder.append(Config.protocolVersion);
            }
            titleBuilder.append(")");
            dataList.add(new BasicNameValuePair("title", titleBuilder.toString()));
        }
        // 主要是追加联系人
        StringBuilder sb = new StringBuilder(String.valueOf(content));
        // 反馈意见 + 联系方式 + 设备信息（含空格）

        sb.append(" ").append(
                ShareTextHelper.getContext().getString(R.string.report_contact_people_format_text, userName));

        // The body text becomes content, a space, the localized contact line with the user name,
        // CRLF, and "ManuID: " with the mid. A null content shows up as the text "null".
        sb.append("\r\n");

        sb.append("ManuID: ").append(DensityUtil.getMid(ShareTextHelper.getContext()));

        // 正文部分
        dataList.add(new BasicNameValuePair("content", sb.toString()));

        // 附件部分
        if (fileId != null) {
            // 文件唯一标识
            dataList.add(new BasicNameValuePair("fileId", fileId));
            // 文件名
            dataList.add(new BasicNameValuePair("fileName", "pris_log.zip"));
        }

        // 组件entity表单
        UrlEncodedFormEntity entity = null;
        try {
            // The form is encoded as GB2312; if that encoding is not supported, the request is
            // returned with headers only and no body.
            entity = new UrlEncodedFormEntity(dataList, "GB2312");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            return request;
        }

        request.setEntity(entity);
        return request;
    }

    /**
     * 把日志上传到服务器
     * */
    public static BaseRequest createLogUploadRequest() {

        // The upload target is a fixed path under the server base URL with "op=up".
        String url = ServerConfig.getBaseUrl() + "/ft/file.fb?op=up";
        PrisRequest request = new PrisRequest(url, HttpMethod.POST);

        File f = null;
        // 先检查日志文件是否存在，存在则上传
        if (Logger.fileExists("pris_log.zip")) {
            f = Logger.getFile("pris_log.zip");
            Logger.log("createPostLogReqeust upload=", f.toString());
        } else {
            Logger.log("createPostLogReqeust()", "zip fail");

        }

        // 构建表单数据包
        FilePart p = null;
        try {

            // The file is sent in the "Filedata" form field under the fixed name "pris_log.zip"
            // with a zip MIME type.
            p = new FilePart("Filedata", "pris_log.zip", f, "application/zip", null);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // 构建Multipart
        MultipartEntity mpe = new MultipartEntity(new ContentPart[] { p });
        request.setEntity(mpe);

        return request;
    }

    public static PrisRequest createBookInfoRequest(String bookId) {
        // The book id is concatenated without encoding into the relative info path.
        String url = "/book/info.atom?id=" + bookId;
        PrisRequest request = new PrisRequest(url);
        request.addHeader("Content-Type", "application/atom+xml");
        return request;
    }

    public static PrisRequest createBookCatalogRequest(String bookId) {
        // The id is sent as "tocId" for the catalog, unencoded.
        String url = "/book/catalog.atom?tocId=" + bookId;
        PrisRequest request = new PrisRequest(url);
        request.addHeader("Content-Type", "application/atom+xml");
        return request;
    }

    public static PrisRequest createBookCatalogPostRequest(String bookId, String siteId, String requestType) {
        String url = "/book/booklive/getCatalog.atom";
        PrisRequest request = new PrisRequest(url, HttpMethod.POST);
        // The book id is sent as a JSON body, so the header here is application/json rather than
        // Atom.
        byte[] memset = AtomXmlBuilder.buildIdJson(bookId);
        ByteArrayEntity entity = new ByteArrayEntity(memset);
        request.setEntity(entity);
        request.addHeader("Content-Type", "application/json");
        return request;
    }

    public static PrisRequest createSectionCatalogRequest(String bookId, String sectionIds) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append("/book/booklive/getSectionCatalog.atom");
        // The book id goes unencoded into the query, while the section ids go into the JSON body.
        urlBuilder.append("?bookId=").append(bookId);
        String url = urlBuilder.toString();
        PrisRequest request = new PrisRequest(url, HttpMethod.POST);
        byte[] memset = AtomXmlBuilder.buildIdsJson(sectionIds);
        ByteArrayEntity entity = new ByteArrayEntity(memset);
        request.setEntity(entity);
        request.addHeader("Content-Type", "application/json");
        return request;
    }

    public static PrisRequest createGetByUrlRequest(String url) {
        PrisRequest request = new PrisRequest(url);
        request.addHeader("Content-Type", "application/atom+xml");
        return request;
    }

    public static PrisRequest createBookLiveRequest(String requestType, String startTime) {
        String url = PrisConfig.getBookCapabilityUrl();
        PrisRequest request = new PrisRequest(url);
        request.addHeader("Content-Type", "application/atom+xml");
        return request;
    }

    public static PrisRequest createBookUpdatedRequest(String[] bookIds) {
        // A null array gives null instead of a request; an empty array is still sent.
        if (bookIds == null) {
            return null;
        } else {
            String url = PrisConfig.getBookUrl() + "/getBookUpdated.atom";
            PrisRequest request = new PrisRequest(url, HttpMethod.POST);
            request.addHeader("Content-Type", "application/atom+xml");
            byte[] memset = AtomXmlBuilder.buildBooksXml(bookIds);
            ByteArrayEntity entity = new ByteArrayEntity(memset);
            request.setEntity(entity);
            return request;
        }
    }

    public static PrisRequest createCanBuyStatusRequest(String[] bookIds) {
        if (bookIds == null) {
            return null;
        } else {
            // Same body as createBookUpdatedRequest; only the endpoint differs.
            String url = PrisConfig.getBookUrl() + "/getCanBuyStatus.atom";
            PrisRequest request = new PrisRequest(url, HttpMethod.POST);
            request.addHeader("Content-Type", "application/atom+xml");
            byte[] memset = AtomXmlBuilder.buildBooksXml(bookIds);
            ByteArrayEntity entity = new ByteArrayEntity(memset);
            request.setEntity(entity);
            return request;
        }
    }

    /** 获取红包，参数直接拼接在url后 */
    public static PrisRequest createBonusRequest(String uri) {
        String url = "/getBonus.atom";

        StringBuffer url1 = new StringBuffer(url);
        // The caller's string is appended after "?" exactly as given, so it must already be a
        // valid, encoded query string.
        url1.append("?").append(uri);
        return new PrisRequest(url1.toString(), HttpMethod.GET);
    }

    public static PrisRequest createBatchRequest(String id, String[] blocks) {
        // Returns null when the book id is null; blocks are passed through to the body builder
        // unchecked.
        if (id == null) {
            return null;
        } else {
            PrisRequest request = new PrisRequest(PrisConfig.getAddBookToCartUrl(), HttpMethod.POST);
            request.addHeader("Content-Type", "application/atom+xml");
            byte[] memset = AtomXmlBuilder.buildBookXml(id, blocks);
            ByteArrayEntity entity = new ByteArrayEntity(memset);
            request.setEntity(entity);
            return request;
        }
    }

    public static PrisRequest createBuyBookRequest(UploadTask task) {
        if (task == null) {
            return null;
        } else {
            String url = PrisConfig.getBookUrl() + "/buyBook.atom";
            StringBuffer url1 = new StringBuffer(url);
            // The time parameter is always sent. Type and hongbao (taken from the task's status)
            // are added only when positive, and quan from the message when non-null. Example: type
            // 2, status 0, no message gives "?time=<millis>&type=2".
            url1.append("?time=").append(System.currentTimeMillis());
            if (task.getType() > 0) {
                url1.append("&type=").append(task.getType());
            }
            // 购买红包
            if (task.getStatus() > 0) {
                url1.append("&hongbao=").append(task.getStatus());
            }
            if (task.getMessage() != null) {
                url1.append("&quan=").append(URLEncoder.encode(task.getMessage()));
            }
            PrisRequest request = new PrisRequest(url1.toString(), HttpMethod.POST);
            request.addHeader("Content-Type", "application/atom+xml");
            byte[] memset = AtomXmlBuilder.buildBookXml(task.getBookId(), task.getBlocks());
            ByteArrayEntity entity = new ByteArrayEntity(memset);
            request.setEntity(entity);
            return request;
        }
    }

    public static PrisRequest createDpcRequest(UploadTask task) {
        if (task == null) {
            return null;
        } else {
            String url = PrisConfig.getBookUrl() + "/getDPC.atom";
            PrisRequest request = new PrisRequest(url, HttpMethod.POST);
            request.addHeader("Content-Type", "application/atom+xml");
            // The coupon message is placed in the body here, instead of the URL as in
            // createBuyBookRequest.
            byte[] memset = AtomXmlBuilder.buildQuanBooksXml(task.getBookId(), task.getBlocks(), task.getMessage());
            ByteArrayEntity entity = new ByteArrayEntity(memset);
            request.setEntity(entity);
            return request;
        }
    }

    public static PrisRequest createSimpleRequest(String url, String requestType, String startTime) {
        // A GET with an Atom Content-Type header and no body.
        PrisRequest baseRequest = new PrisRequest(url);
        baseRequest.addHeader("Content-Type", "application/atom+xml");
        return baseRequest;
    }

    /**
     * 创建批量获取书下载地址的指令
     * 
     * @param bookId
     * @param secIdList
     * @param paymentType
     *            支付方式
     * @return
     */
    public static PrisRequest createDownloadAddressRequest(String bookId, ArrayList<String> secIdList,
            String paymentType) {
        // Returns null for a null or empty book id or a null list; an empty list is still sent as
        // {"sectionIds":[]}.
        if (bookId == null || bookId.length() == 0 || secIdList == null) {
            return null;
        } else {
            JSONObject json = null;
            try {
                JSONArray jsonArray = new JSONArray();
                for (String str : secIdList) {
                    jsonArray.put(str);
                }
                json = new JSONObject();
                json.put("sectionIds", jsonArray);

                StringBuilder sb = new StringBuilder();
                sb.append("/book/downloadAddress2.atom");
                // The book id is URL-encoded, but the payment type is appended as given.
                sb.append("?book=").append(URLEncoder.encode(bookId));
                if (!TextUtils.isEmpty(paymentType)) {
                    sb.append("&p=").append(paymentType);
                }

                PrisRequest request = new PrisRequest(sb.toString(), HttpMethod.POST);
                // The JSON text is turned into bytes with the platform default charset, and no
                // Content-Type header is set.
                ByteArrayEntity entity = new ByteArrayEntity(json.toString().getBytes());

                request.setEntity(entity);
                return request;

            } catch (JSONException e) {
                // A JSON error falls through to the final return, so the caller gets null.
                e.printStackTrace();
            }
        }
        return null;
    }

    public static PrisRequest createEpubDownloadRequest(String url, String requestType, String token) {
        // Built with the three-argument constructor passing false, unlike most methods here, and
        // restricted to deflate encoding.
        PrisRequest request = new PrisRequest(url, HttpMethod.GET, false);
        request.addHeader("Content-Type", "application/epub+zip");
        request.addHeader("Accept-Encoding", "deflate");
        return request;
    }

    /**
     * Returns the URL text without creating a request; id and token go in unencoded, and the
     * timestamp makes each URL unique.
     */
    public static String buildDownloadUrl(String id, String token) {
        StringBuilder url = new StringBuilder();
        url.append("/book/download2.atom");
        url.append("?id=").append(id);
        url.append("&aid=").append(token);
        url.append("&t=").append(System.currentTimeMillis());
        return url.toString();
    }

    public static PrisRequest createWenkuRequest(String link, String cookie, String requestType, String startTime) {
        PrisRequest request = new PrisRequest(link, HttpMethod.GET, false);

        request.addHeader("Accept-Encoding", "gzip,deflate");
        request.addHeader("Accept", "*/*");
        // The referer and cookie headers are added only when the host string is found after the
        // first character of the link, and the cookie only when non-null.
        if (link.indexOf("baidu.com") > 0) {
            request.addHeader("referer", "http://wenku.baidu.com/1.html");
            if (cookie != null) {
                request.addHeader("Cookie", cookie);
            }
        }
        return request;
    }

    public static PrisRequest createBytePostRequest(String link, String id) {
        PrisRequest request = new PrisRequest(link, HttpMethod.POST);
        request.addHeader("Content-Type", "application/atom+xml");
        // Posts an Atom body built from the given id to the caller's link.
        byte[] memset = AtomXmlBuilder.buildSinaAskXml(id);
        ByteArrayEntity entity = new ByteArrayEntity(memset);
        request.setEntity(entity);
        return request;
    }

    public static PrisRequest createDataPostRequest(String link, String id) {
        PrisRequest request = new PrisRequest(link, HttpMethod.POST);
        request.addHeader("Content-Type", "application/atom+xml");
        // Same pattern as createBytePostRequest, with the body built by a different AtomXmlBuilder
        // method.
        byte[] memset = AtomXmlBuilder.buildWenkuXml(id);
        ByteArrayEntity entity = new ByteArrayEntity(memset);
        request.setEntity(entity);
        return request;
    }

    public static PrisRequest createZipDownloadRequest(String url, String requestType, String token) {
        // Mirrors the EPUB download setup, differing only in the zip Content-Type.
        PrisRequest request = new PrisRequest(url, HttpMethod.GET, false);
        request.addHeader("Content-Type", "application/zip");
        request.addHeader("Accept-Encoding", "deflate");
        return request;
    }

    /** 同步配置信息 */
    public static PrisRequest createProfileRequest() {
        // Fetches settings from the sync URL; createLoginSyncRequest posts to the same URL.
        PrisRequest request = new PrisRequest(PrisConfig.getSnsSyncUrl());
        request.addHeader("Content-Type", "application/atom+xml");
        return request;
    }

    public static PrisRequest createLoginSyncRequest(List<LoginResult> accounts) {
        PrisRequest request = new PrisRequest(PrisConfig.getSnsSyncUrl(), HttpMethod.POST);
        // All logged-in accounts are serialized into one Atom document and posted to the sync URL.
        byte[] stream = AtomXmlBuilder.buildAccountsXml(accounts);
        ByteArrayEntity entity = new ByteArrayEntity(stream);
        request.setEntity(entity);
        request.addHeader("Content-Type", "application/atom+xml");
        return request;
    }
}
