/*
 * Turns article entries into HTML for a web view and rewrites image URLs to sizes that suit the
 * device screen. init must run first. It measures the display once and stores portrait width and
 * height, their fractions, density and web scale in static fields, and it builds the script-header
 * format string that buildArticleHtml fills for each article. loadTemplateDir loads templates from
 * directories into a shared static cache, and findTemplate looks them up by encoded type.
 * buildArticleHtml either injects its scripts into raw content or splices the content into a
 * cached template together with subscription-status scripts. The resize helpers route each URL by
 * host: CDN and GIF URLs pass through unchanged, NOS URLs go through a thumbnail builder, the
 * other CDN gets a query parameter and everything else goes through an image proxy.
 */
package com.netease.pris.template;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.netease.Log.Logger;
import com.netease.b.subscribe.ShareTextHelper;
import com.netease.juvpris.R;
import com.netease.imageurl.NosUrlUtils;
import com.netease.imageurl.ThumbnailUrlBuilder;
import com.netease.pris.activity.PRISActivitySetting;
import com.netease.pris.app.PrisApp;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.LinkType;
import com.netease.pris.atom.data.DataCategory;
import com.netease.pris.atom.data.DataCenter;
import com.netease.pris.atom.data.PrisFont;
import com.netease.pris.cache.BookDao;
import com.netease.pris.cache.FontDao;
import com.netease.pris.config.ServerConfig;
import com.netease.pris.image.AuthEncoder;
import com.netease.pris.image.DensityUtil;
import com.netease.pris.image.PrisDeviceInfo;
import com.netease.pris.image.DeviceUtils;
import com.netease.pris.image.MemoryUtils;
import com.netease.pris.image.ScreenUtils;
import com.netease.pris.image.WirelessType;
import com.netease.pris.font.FontLoader;
import com.netease.pris.font.FontManager;
import com.netease.service.task.ServiceFacade;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static state and static methods. Every size field stays zero until init has run, so
 * the resizeNonNull-based getters return null before that.
 */
public class ArticleTemplate {
    /**
     * Pixel size read from the user_icon_size dimension resource in init. resizeToUserIcon uses it
     * for both width and height.
     */
    private static int userIconSize;

    private static int halfWidth;

    /**
     * Square edge for cover thumbnails, set to 80 density-independent units in pixels (160 at
     * density 2).
     */
    private static int thumbSize;

    /**
     * Screen width divided by three, capped at 200 pixels.
     */
    private static int thumbMaxWidth;

    /**
     * The larger of a column-based width and height from init. For example, a 720×1280 screen with
     * columnSpan 2 and columnCount 3 gives max(360, 426) = 426.
     */
    private static int defaultSize;

    private static int columnSpan;

    private static int columnCount;

    /**
     * Created lazily by loadTemplateDir. Keys are template directory names, and findTemplate looks
     * them up with AuthEncoder.encode(type), so a directory must be named after the encoded type
     * to be found.
     */
    private static Map<String, Template> templateCache;

    /**
     * Format string from buildScriptHeader. It is null until init runs, and String.format then
     * throws a NullPointerException in buildArticleHtml.
     */
    private static String infoTemplate;

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static float getDensity() {
        return density;
    }

    public static float getWebScale() {
        return webScale;
    }

    private static final boolean isAndroid = "android".equals("android");

    /**
     * Portrait width in physical pixels after init. init swaps it with screenHeight when needed,
     * so it is never larger than screenHeight.
     */
    static int screenWidth;

    static int screenHeight;

    private static int halfHeight;

    private static int thirdHeight;

    private static int thirdWidth;

    private static int quarterHeight;

    private static int fifthWidth;

    private static int coverWidth;

    private static int coverHeight;

    private static int listWidth;

    /**
     * Display density from DeviceUtils. buildScriptHeader and buildDeviceParams use it to convert
     * pixels into density-independent units.
     */
    private static float density;

    /**
     * Equal to 1 on devices whose memory class is 20 or more. Otherwise it equals the density,
     * capped at 2.
     */
    private static float webScale;

    /**
     * A null URL gives false. Otherwise the check is a plain prefix comparison against the
     * configured CDN host.
     */
    public static boolean isCdnUrl(String url) {
        return url != null && url.startsWith(ServerConfig.getCdnHost());
    }

    /**
     * Treats a URL as GIF when its query contains file_ext=.gif or its path ends in .gif, ignoring
     * case. A malformed or null URL makes new URL throw, and that is caught, so the method returns
     * false.
     */
    private static boolean isGifUrl(String url) {
        try {
            URL u = new URL(url);
            String query = u.getQuery();
            if (!TextUtils.isEmpty(query) && query.toLowerCase().indexOf("file_ext=.gif") != -1) {
                return true;
            }
            String file = u.getPath();
            if (!TextUtils.isEmpty(file) && file.toLowerCase().endsWith(".gif")) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean isNosUrl(String url) {
        return NosUrlUtils.isNosUrl(url);
    }

    private static boolean isOtherCdnUrl(String url) {
        return url != null && url.startsWith(ServerConfig.getOtherCdnHost());
    }

    /**
     * Leaves a URL unchanged when a query string after the last '?' already holds a param= key.
     * Otherwise it adds the formatted parameter with '?' or '&' as needed. For example, a URL with
     * no query and format "%ds%d&axis=2" with 300 and 400 gets "?param=300s400&axis=2".
     */
    private static String appendParam(String url, String format, int arg1, int arg2) {
        try {
            int q = url.lastIndexOf("?");
            if (q < 0) {
                url += "?" + String.format("param=" + format, arg1, arg2);
            } else if (url.indexOf("param=", q) < 0) {
                url += "&" + String.format("param=" + format, arg1, arg2);
            }
        } catch (Exception e) {

        }
        return url;
    }

    private static String appendSizeParam(String url, int width, int height) {
        return appendParam(url, "%ds%d&axis=2", width, height);
    }

    private static String appendWidthParam(String url, int width) {
        return appendParam(url, "", width, 0);
    }

    /**
     * Chooses the parameter shape from the positive dimensions: both sizes give a box, and a
     * single width or height gives one dimension. When both are zero or less, the URL is returned
     * untouched.
     */
    private static String appendSize(String url, int width, int height) {
        if (width > 0) {
            if (height > 0) {
                url = appendSizeParam(url, width, height);
            } else {
                url = appendWidthParam(url, width);
            }
        } else if (height > 0) {
            url = appendParam(url, "", 0, height);
        }
        return url;
    }

    /**
     * Proxy URL prefix, fixed once per process by the static block below.
     */
    public final static String imageProxyPrefix;

    static {
        // Picks one of the proxy hosts from the current time
        int hash = (int) ((System.currentTimeMillis() & 0x3fL) % 24L);
        // The low six bits of the clock modulo 24 give 0..23. hash/8 picks a letter from a to c
        // and hash&7 picks a digit from 1 to 8; for example 45 % 24 = 21 gives 'c' and '6'.
        StringBuffer sb = new StringBuffer();
        sb.append("http://oimage").append((char) ('a' + (hash / 8))).append((char) ('1' + (hash & 7))).append(".imgcdn.example/image?url=");
        imageProxyPrefix = sb.toString();
    }

    /**
     * URL-encodes the source and requests a crop of exactly width×height anchored at the top
     * centre, with the same numbers for the scaled and the cropped size. If formatting fails, the
     * original URL is returned.
     */
    private static String buildProxyUrl(String url, int width, int height) {
        try {
            url = imageProxyPrefix +
                    String.format("%s&w=%d&h=%d&cw=%d&ch=%d&cgra=TOP_CENTER&sbc=0&fill=0&gif=1", URLEncoder.encode(url), width, height, width, height);
        } catch (Exception e) {
        }
        return url;
    }

    private static String buildGifWidthUrl(String url, int width) {
        return buildProxyUrlFormat(url, "gif=0&w=%d", width);
    }

    private static String buildProxyUrlFormat(String url, String format, int arg) {
        return imageProxyPrefix + String.format("" + format, URLEncoder.encode(url), arg);
    }

    /**
     * Same dimension dispatch as appendSize, but it builds proxy URLs instead of adding a
     * parameter to the source.
     */
    private static String scaleUrl(String url, int width, int height) {
        if (width > 0) {
            if (height > 0) {
                url = buildProxyUrl(url, width, height);
            } else {
                url = buildProxyUrlFormat(url, "gif=0&w=%d", width);
            }
        } else if (height > 0) {
            url = buildProxyUrlFormat(url, "gif=0&h=%d", height);
        }
        return url;
    }

    /**
     * Routing used by resize. CDN and GIF URLs are returned as they are, and each other host
     * family gets its own sizing scheme.
     */
    private static String resizeUrl(String url, int width, int height) {
        if (!isCdnUrl(url) && !isGifUrl(url)) {
            if (isNosUrl(url)) {
                url = resizeNetease(url, width, height);
            } else if (isOtherCdnUrl(url)) {
                url = appendSize(url, width, height);
            } else {
                url = scaleUrl(url, width, height);
            }
        }
        return url;
    }

    /**
     * Returns null, not the input URL, when either dimension is zero or negative. That covers
     * every call made before init has set the size fields.
     */
    private static String resizeNonNull(String url, int width, int height) {
        if (width <= 0 || height <= 0) {
            return null;
        }
        if (!isCdnUrl(url) && !isGifUrl(url)) {
            if (isNosUrl(url)) {
                url = resizeNetease(url, width, height);
            } else if (isOtherCdnUrl(url)) {
                url = appendSizeParam(url, width, height);
            } else {
                url = buildProxyUrl(url, width, height);
            }
        }
        return url;
    }

    /**
     * Width-only variant of resizeUrl. A width of zero or less still reaches the NOS and other-CDN
     * helpers.
     */
    static String resizeWidth(String url, int width) {
        if (!isCdnUrl(url) && !isGifUrl(url)) {
            if (isNosUrl(url)) {
                url = resizeNetease(url, width, 0);
            } else if (isOtherCdnUrl(url)) {
                url = appendWidthParam(url, width);
            } else {
                url = buildGifWidthUrl(url, width);
            }
        }
        return url;
    }

    /**
     * Skips GIFs itself because resizeNonNull and resizeUrl reach it only after their own GIF
     * check. The builder receives whichever dimensions are positive, and build() produces the
     * final URL.
     */
    private static String resizeNetease(String url, int width, int height) {
        if (!isGifUrl(url)) {
            ThumbnailUrlBuilder builder = NosUrlUtils.createBuilder(url);
            if (width > 0) {
                if (height > 0) {
                    builder.thumbnail(width, height);
                } else {
                    builder.thumbnailWidth(width);
                }
            } else if (height > 0) {
                builder.thumbnailHeight(height);
            }
            url = builder.build();
        }
        return url;
    }

    /**
     * isAndroid is initialised from a comparison of two equal literals, so this always takes the
     * first branch: half the screen width by a third of its height.
     */
    protected static String getLargeUrl(String url) {
        return (isAndroid) ? resizeNonNull(url, halfWidth, thirdHeight) : resizeNonNull(url, defaultSize, defaultSize);
    }

    /**
     * Thumbnails use a fixed width of 200 pixels, not a screen fraction.
     */
    protected static String getThumbUrl(String url) {
        return resizeWidth(url, 200);
    }

    public static String getAvatarUrl(String url) {
        return resizeWidth(url, halfWidth);
    }

    protected static String getMediumUrl(String url) {
        return (isAndroid) ? resizeNonNull(url, halfWidth, thirdHeight) : resizeNonNull(url, halfWidth, screenWidth);
    }

    protected static String getSmallUrl(String url) {
        return (isAndroid) ? resizeNonNull(url, fifthWidth, fifthWidth) : resizeNonNull(url, halfWidth, screenWidth);
    }

    protected static String getCoverUrl(String url) {
        return resizeNonNull(url, thumbSize, thumbSize);
    }

    protected static String getListUrl(String url) {
        return resizeWidth(url, screenWidth);
    }

    protected static String getPosterUrl(String url) {
        return resizeNonNull(url, coverWidth, coverHeight);
    }

    protected static String resize(String url, int width, int height) {
        return resizeUrl(url, width, height);
    }

    /**
     * Joins the lines with no separator, so every line break in the file is dropped. Closing the
     * reader also closes the given stream.
     */
    private static String readStream(InputStream is) throws IOException {
        BufferedReader r = new BufferedReader(new InputStreamReader(is), 8 * 1024);
        StringBuffer sb = new StringBuffer();
        String line;
        while ((line = r.readLine()) != null) {
            sb.append(line);
        }
        r.close();
        return sb.toString();
    }

    /**
     * Reads the JSON config from the stream, then template.html from the same directory, and
     * caches the template under type only when both succeed. Any exception is printed and leaves
     * the cache without that entry.
     */
    private static void loadTemplate(Map<String, Template> templateCache, String type, InputStream stream, String dir) {
        try {
            JSONObject jo = new JSONObject(readStream(stream));
            Template template = new Template(jo, dir);
            template.loadTemplate(readStream(new FileInputStream(new File(dir, "template.html"))));
            templateCache.put(type, template);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs its body only while screenWidth is still zero or less. A successful call therefore
     * makes later calls do nothing, and a call that fails to measure the screen lets the next call
     * try again.
     */
    public static void init(Context context) {
        if (screenWidth <= 0) {
            userIconSize = context.getResources().getDimensionPixelSize(R.dimen.user_icon_size);
            if (!isAndroid) {
                int screenLayout = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
                if (screenLayout == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                    columnCount = 4;
                    columnSpan = 2;
                } else if (screenLayout == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                    columnCount = 3;
                    columnSpan = 2;
                } else if (screenLayout == Configuration.SCREENLAYOUT_SIZE_SMALL) {
                    columnCount = 2;
                    columnSpan = 2;
                } else {
                    columnCount = 4;
                    columnSpan = 3;
                }
            }

            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // Defaults to 5 when the SDK string does not parse as an integer. The value only
            // decides whether the reflection attempt below runs.
            int sdkInt = 5;
            try {
                sdkInt = Integer.valueOf(android.os.Build.VERSION.SDK);
            } catch (NumberFormatException e) {
            }
            // The raw display size is only reachable through reflection on API 13+
            if (sdkInt >= 13) {
                // Any failure, such as a missing method, is swallowed and leaves the sizes at
                // zero, so the DisplayMetrics fallback below takes over.
                try {
                    Method getWidth = Display.class.getMethod("getRawWidth");
                    Method getHeight = Display.class.getMethod("getRawHeight");
                    screenWidth = (Integer) getHeight.invoke(display);
                    screenHeight = (Integer) getWidth.invoke(display);
                } catch (Exception e) {
                }
            }

            // Fallback for when reflection was skipped or gave no usable size. On SDK versions
            // below 5 the pixel counts are divided by the density.
            if (screenWidth <= 0 || screenHeight <= 0) {
                DisplayMetrics metrics = new DisplayMetrics();
                display.getMetrics(metrics);
                if (PrisDeviceInfo.getSdkVersion() >= 5) {
                    screenWidth = metrics.widthPixels;
                    screenHeight = metrics.heightPixels;
                } else {
                    screenWidth = (int) (metrics.widthPixels / metrics.density);
                    screenHeight = (int) (metrics.heightPixels / metrics.density);
                }
            }
            // Forces portrait order so that screenWidth is the short side. This also makes the
            // order in which the raw width and height were assigned above irrelevant.
            if (screenWidth > screenHeight) {
                int temp = screenWidth;
                screenWidth = screenHeight;
                screenHeight = temp;
            }
            halfHeight = screenHeight >> 1;
            halfWidth = screenWidth >> 1;
            thirdHeight = screenHeight / 3;
            thirdWidth = screenWidth / 3;
            quarterHeight = screenHeight >> 2;
            fifthWidth = screenWidth / 5;
            // columnSpan and columnCount are set only in the block above. Their zero defaults pick
            // thirdWidth and halfHeight here.
            int width = (columnSpan == 2) ? halfWidth : thirdWidth;
            int height = (columnCount > 2) ? (columnCount == 4 ? quarterHeight : thirdHeight) : halfHeight;
            defaultSize = width > height ? width : height;
            density = DeviceUtils.getDensity(context);
            // Low-memory devices get the density as web scale, capped at 2. For example, density 3
            // with memory class 16 gives 2, and any device with memory class 20 or more gets 1.
            if (MemoryUtils.getMemoryClass(context) < 20) {
                if (density >= 2) {
                    webScale = 2;
                } else {
                    webScale = density;
                }
            } else {
                webScale = 1;
            }
            thumbMaxWidth = screenWidth / 3;
            if (thumbMaxWidth > 200) {
                thumbMaxWidth = 200;
            }
            // At density 2 these give a 256×196 poster, a list width of 220 and a thumb size of
            // 160 pixels.
            coverWidth = (int) (128 * density);
            coverHeight = (int) (98 * density);
            listWidth = (int) (110 * density);
            thumbSize = (int) (80 * density);

            // Must come after the screen sizes are final, because the header embeds the width and
            // height in density-independent units.
            infoTemplate = buildScriptHeader(context, density);
        }
    }

    /**
     * Returns a format string, not finished HTML. Device, version, SDK, locale, protocol, density
     * and the screen size in density-independent units are fixed here; for example, 720 pixels at
     * density 2 is written as 360. The %d and %s placeholders from orientation onward are filled
     * by String.format in buildArticleHtml, so adding, removing or reordering any of them must be
     * matched in that call's argument list.
     */
    public static String buildScriptHeader(Context context, float density) {
        StringBuilder sb = new StringBuilder(100);
        sb.append("<script type=\"text/javascript\">");
        sb.append("window.pris = {");
        sb.append("device:\"").append("android").append("\", ");
        sb.append("version:\"").append(ScreenUtils.getAppVersion(context)).append("\",");
        sb.append("sdk_version: \"").append(PrisDeviceInfo.getSdkVersion()).append("\",");
        sb.append("lang: \"").append(DeviceUtils.getLocale(context)).append("\",");
        sb.append("protocol: \"").append("1.4.1").append("\",");
        sb.append("density: \"").append(density).append("\",");
        sb.append("width: ").append((int) (screenWidth / density)).append(",");
        sb.append("height: ").append((int) (screenHeight / density)).append(",");
        sb.append("").append("orientation: %d,");
        sb.append("webWidth: %d,");
        sb.append("webHeight: %d,");
        sb.append("mode: \"%s\",");
        sb.append("fontLevel: %d,");
        sb.append("nightMode: \"%s\",");
        sb.append("firstOrLastPage: %d,");
        sb.append("showImage: %d,");
        sb.append("").append("sourceArticle: %d,");
        sb.append("offLine:\"%s\",");
        sb.append("").append("network:\"%s\",");
        sb.append("config:%s,");
        sb.append("userId:\"%s\",");
        sb.append("isCommentNew:%s");
        sb.append("};</script>");
        return sb.toString();
    }

    /**
     * Loads each template directory at most once: a cached entry for the same directory name means
     * nothing is read. Building the map is not inside the synchronized block, but lookup and
     * loading are serialised on the map.
     */
    public static void loadTemplateDir(String dir) {
        if (templateCache == null) {
            templateCache = new HashMap<String, Template>();
        }

        File template = new File(dir);
        if (template.exists()) {
            synchronized (templateCache) {
                if (templateCache.get(template.getName()) == null) {
                    try {
                        File config = new File(dir, "config.json");
                        loadTemplate(templateCache, template.getName(), new FileInputStream(config), config.getParent());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A directory that failed to load is deleted from disk, or a plain file of
                    // that name is removed. A broken template is therefore not left behind for the
                    // next attempt.
                    if (templateCache.get(template.getName()) == null) {
                        if (template.isDirectory()) {
                            DensityUtil.deleteDirectory(dir);
                        } else {
                            template.delete();
                        }

                    }
                }
            }
        }
    }

    /**
     * The (?i) flag applies from the tag name onward, so <HEAD> and <head lang="x"> both match.
     * buildArticleHtml inserts its scripts right after the first match.
     */
    static Pattern headOpenPattern = Pattern.compile("<(?i)head[^>]*>");

    static Pattern headClosePattern = Pattern.compile("<(?i)/head[^>]*>");

    static String bookSubscribePrefix = "web:getbooksubscriptionclick;sourceid=";

    static String subscribePrefix = "web:getsourcesubscriptionclick;sourceid=";

    /**
     * The prefixes contain no regex metacharacters, so these patterns match the prefix text
     * literally wherever it occurs in the content.
     */
    private static Pattern bookStatusPattern = Pattern.compile(bookSubscribePrefix + "");

    private static Pattern subscribeStatusPattern = Pattern.compile(subscribePrefix + "");

    @SuppressWarnings("deprecation")
    private static List<NameValuePair> buildDeviceParams(Context context, int webWidth, int webHeight) {
        List<NameValuePair> deviceParams = new LinkedList<NameValuePair>();
        deviceParams.add(new BasicNameValuePair("device", "android"));
        deviceParams.add(new BasicNameValuePair("deviceId", DeviceUtils.getDeviceIdOrMac(context)));
        deviceParams.add(new BasicNameValuePair("version", ScreenUtils.getAppVersion(context)));
        deviceParams.add(new BasicNameValuePair("subver", String.valueOf(ScreenUtils.getAppUpdateVersion(context))));
        deviceParams.add(new BasicNameValuePair("lang", DeviceUtils.getLocale(context)));
        deviceParams.add(new BasicNameValuePair("protocol", "1.4.1"));
        deviceParams.add(new BasicNameValuePair("density", String.valueOf(density)));
        deviceParams.add(new BasicNameValuePair("width", String.valueOf(screenWidth / density)));
        deviceParams.add(new BasicNameValuePair("height", String.valueOf(screenHeight / density)));
        deviceParams.add(new BasicNameValuePair("webWidth", String.valueOf(webWidth / density)));
        deviceParams.add(new BasicNameValuePair("webHeight", String.valueOf(webHeight / density)));

        deviceParams.add(new BasicNameValuePair("mid", DensityUtil.getMid(context)));
        deviceParams.add(new BasicNameValuePair("sdk_version", String.valueOf(Build.VERSION.SDK_INT)));
        deviceParams.add(new BasicNameValuePair("wx_install", String.valueOf(PrisApp.getInstance().isWeixinInstalled())));
        return deviceParams;

    }

    /**
     * Extends the shared device parameters with reading settings, the user's display name, a
     * network value and the font list, then flattens them into one JSON object of strings. If a
     * put fails, the exception is swallowed and whatever was added before it is returned.
     */
    public static String buildDeviceInfoJson(Context context, int webWidth, int webHeight) {
        List<NameValuePair> deviceParams = buildDeviceParams(context, webWidth, webHeight);
        String mode = PRISActivitySetting.isTextMode(context) ? "NO_IMAGE" : "NORMAL";
        deviceParams.add(new BasicNameValuePair("mode", mode));
        deviceParams.add(new BasicNameValuePair("fontLevel", String.valueOf(PRISActivitySetting.toTextSizeIndex(PRISActivitySetting
                .getTextSizeLevel(context)))));
        deviceParams.add(new BasicNameValuePair("nightMode", PRISActivitySetting.isOfflineMode(context) ? "NIGHT" : "NORMAL"));
        deviceParams.add(new BasicNameValuePair("showImage", "1"));
        deviceParams.add(new BasicNameValuePair("userId", ServiceFacade.getInstance().getDisplayName()));
        WirelessType wt = DeviceUtils.getWirelessType(context);
        String net = "";
        switch (wt) {
            case EWirelessNET:
            case EWirelessWAP:
                net = "";
                break;
            case EWirelessWAPI:
            case EWirelessWIFI:
                net = "";
                break;
            case EWirelessUnknow:
                net = "";
                break;
        }
        deviceParams.add(new BasicNameValuePair("network", net));
        JSONObject jo = new JSONObject();
        try {

            for (NameValuePair param : deviceParams) {
                jo.put(param.getName(), param.getValue());
            }
            jo.put("font_family", getFontFamilies());
        } catch (Exception e) {
        }
        Logger.logDebug("TemplateCenter", "getJsonDeviceInfo result:" + jo.toString());
        return jo.toString();
    }

    /**
     * Like findTemplate, but also evicts the entry when its directory has vanished or is empty.
     */
    public static Template getTemplate(String type) {
        return findTemplate(type, true);
    }

    /**
     * Looks up the template under the encoded type. With checkFiles true, a template whose baseUrl
     * directory is missing or lists no files is removed from the cache and null is returned. With
     * checkFiles false, no file-system access happens.
     */
    public static Template findTemplate(String type, boolean checkFiles) {
        String templateApi = AuthEncoder.encode(type);
        Template template = templateCache != null ? templateCache.get(templateApi) : null;
        if (template != null && checkFiles) {
            File dir = new File(template.baseUrl);
            if (!dir.exists()) {
                templateCache.remove(templateApi);
                template = null;
            } else {
                String[] files = dir.list();
                if (files == null || files.length == 0) {
                    templateCache.remove(templateApi);
                    template = null;
                }
            }
        }
        return template;
    }

    public static void clearTemplates() {
        if (templateCache != null) {
            templateCache.clear();
        }
    }

    /**
     * Leaves the URL unchanged when it is null or when percent is outside 1..499. For example, on
     * a 720-pixel screen 50 percent resizes to a width of 360.
     */
    public static String resizeByPercent(String url, int percent) {
        if (url != null && percent > 0 && percent < 500) {
            int width;
            if (percent == 100) {
                width = screenWidth;
            } else {
                width = screenWidth * percent / 100;
            }
            url = resizeWidth(url, width);
        }
        return url;
    }

    /**
     * Null or empty URLs are returned as they are. Before init, userIconSize is zero and the
     * result is null.
     */
    public static String resizeToUserIcon(String url) {
        if (!TextUtils.isEmpty(url)) {
            url = resizeNonNull(url, userIconSize, userIconSize);
        }
        return url;
    }

    public static String resizeToScreen(String url) {
        return resizeWidth(url, screenWidth);
    }

    /**
     * Collects fonts that are both marked downloaded and present on disk. When the default bundled
     * font is present, it goes first and is excluded from the downloaded list. Otherwise every
     * downloaded font is taken.
     */
    public static JSONArray getFontFamilies() {
        LinkedList<PrisFont> fontList = new LinkedList<PrisFont>();
        if (FontLoader.hasHyqhFont()) {
            String defaultFontName = PrisApp.getInstance().getString(R.string.fzlth_default_font_text);
            PrisFont defaultF = PrisFont.getFzlthFont(defaultFontName, "");
            if (defaultF.isFontExist()) {
                fontList.add(defaultF);
            }
            List<PrisFont> downloadedFonts = FontDao.getFontsExcept(PrisApp.getInstance(), defaultFontName);
            if (downloadedFonts != null) {
                for (int i = 0; i < downloadedFonts.size(); i++) {
                    PrisFont f = downloadedFonts.get(i);
                    if (f.isDownloaded() && f.isFontExist()) {
                        fontList.add(f);
                    }
                }
            }
        } else {
            List<PrisFont> downloadedFonts = FontDao.getFontsExcept((Context) PrisApp.getInstance(), (String) null);
            if (downloadedFonts != null) {
                for (int i = 0; i < downloadedFonts.size(); i++) {
                    PrisFont f = downloadedFonts.get(i);
                    if (f.isDownloaded() && f.isFontExist()) {
                        fontList.add(f);
                    }
                }
            }
        }
        String chinese = FontManager.getInstance().getFontUri();
        JSONArray ja;
        try {
            if (fontList != null && fontList.size() != 0) {
                ja = new JSONArray();
                JSONObject jo = new JSONObject();
                jo.put("name", "DEFAULT");
                jo.put("path", "");
                if (chinese == null) {
                    jo.put("type", 0);
                } else {
                    jo.put("type", 1);
                }

                ja.put(jo);
                for (PrisFont font : fontList) {
                    JSONObject fo = new JSONObject();
                    if (font.getName().equals(ShareTextHelper.getContext().getString(R.string.fzlth_default_font_text))) {
                        fo.put("name", "");
                    } else {
                        fo.put("name", font.getName());
                    }
                    String uri = "file://" + FontLoader.getFontPath(font.getPath());
                    fo.put("path", uri);
                    if (chinese != null && chinese.equals(uri)) {
                        fo.put("type", 0);
                    } else {
                        fo.put("type", 1);
                    }

                    ja.put(fo);
                }

                boolean isDefaultLocal = ScreenUtils.isDefaultLocale();
                // With downloaded fonts present, Lora is offered when the locale is not the
                // default one or when a custom font URI is set. In the branch without fonts, only
                // the locale check applies.
                if (!isDefaultLocal || chinese != null) {
                    JSONObject lo = new JSONObject();
                    lo.put("name", "Lora-Regular");
                    lo.put("path", "file:///android_asset/fonts/Lora-Regular.ttf");
                    lo.put("type", 1);

                    ja.put(lo);
                }
                if (FontLoader.hasHyqh70Font()) {
                    JSONObject lo = new JSONObject();
                    lo.put("name", "");
                    lo.put("path", "file://" + FontLoader.getHyqh70Path());
                    lo.put("type", 1);

                    ja.put(lo);
                }
            } else {

                ja = new JSONArray();

                JSONObject jo = new JSONObject();
                jo.put("name", "DEFAULT");
                jo.put("path", "");
                jo.put("type", 0);

                ja.put(jo);

                boolean isDefaultLocal = ScreenUtils.isDefaultLocale();
                if (!isDefaultLocal) {
                    JSONObject lo = new JSONObject();
                    lo.put("name", "Lora-Regular");
                    lo.put("path", "file:///android_asset/fonts/Lora-Regular.ttf");
                    lo.put("type", 1);

                    ja.put(lo);
                }
                if (FontLoader.hasHyqh70Font()) {
                    JSONObject lo = new JSONObject();
                    lo.put("name", "");
                    lo.put("path", "file://" + FontLoader.getHyqh70Path());
                    lo.put("type", 1);
                    ja.put(lo);
                }
            }
        } catch (Exception e) {
            // Any JSON failure makes the whole result null, not a partial array.
            ja = null;
        }
        return ja;
    }

    /**
     * Returns null when entry is null or a template type has no usable cached template. An empty
     * type produces inline HTML built from the raw content. Any other type splices the content
     * into the template and sets a base URL so that relative resources resolve inside the template
     * directory.
     */
    public static ArticleHtml buildArticleHtml(String url, String type, String deviceJson, AtomEntry entry, int webWidth, int webHeight,
            int density, boolean netAvailable, int fontSize, boolean nightMode, int firstOrLastPage, int showImage, String from,
            boolean subscribeStatus, boolean offline, int showImageMode, WirelessType wirelessType, String userId, int isCommentNew) {
        ArticleHtml html = null;

        if (entry != null) {
            String content = entry.getContentText();
            String siteLink = entry.getLinkHref(LinkType.EAlernate);
            String info = String.format(infoTemplate, (TextUtils.isEmpty(type) && !isAndroid) ? 1 : 0, webWidth, webHeight, density,
                    netAvailable ? "NO_IMAGE" : "", fontSize, (nightMode ? "NIGHT" : ""), firstOrLastPage, showImage, escapeScriptString(from),
                    TextUtils.isEmpty(siteLink) ? 0 : 1, offline ? "offLine" : "onLine",
                    showImageMode == 1 ? "SMARTPIC" : (showImageMode == 0 ? "BIGPIC" : "NOPIC"),
                    wirelessType == WirelessType.EWirelessWIFI ? "wifi" : "",
                    TextUtils.isEmpty(deviceJson) ? "{}" : escapeScriptJson(deviceJson), escapeScriptString(userId),
                    isCommentNew);

            // Inline mode: the info script, the image-refresh script and the viewport go right
            // after the first head tag. When there is no head tag they go before all of the
            // content.
            if (TextUtils.isEmpty(type)) {
                html = new ArticleHtml();
                StringBuilder sb = new StringBuilder();
                Matcher headOpen = headOpenPattern.matcher(content);
                if (headOpen.find()) {
                    sb.append(content.substring(0, headOpen.end()));
                    content = content.substring(headOpen.end());
                }
                sb.append(info);

                // refreshImg records each id and source pair in imgCache and points every element
                // whose data-id matches at the new source, which allows images to be swapped in
                // after the page has loaded.
                sb.append("<script type=\"text/javascript\">var imgCache = [];function refreshImg(id, imageSrc) {var img = {};img.id = id; img.imageSrc = imageSrc;imgCache.push(img);var imgs = document.querySelectorAll(\"[data-id='\"+id+\"']\");for (var i = 0; i < imgs.length; i++) {imgs[i].src =  imageSrc;}}</script>");
                sb.append("<meta name=\"viewport\" content=\"initial-scale=1.0,user-scalable=no,target-densityDpi=device-dpi,width=device-width\" />");
                sb.append(content);
                html.setUrl(url);
                html.setHtml(sb.toString());
                html.setInline(true);
            } else {
                Template template = getTemplate(type);
                if (template != null) {
                    html = new ArticleHtml();
                    StringBuilder sb = new StringBuilder(200);
                    // The template is cut at three precomputed offsets: bodyStart, bodyEnd and
                    // holderIndex. The scripts go before the bodyStart..bodyEnd segment, and the
                    // content replaces the empty holder div at holderIndex.
                    sb.append(template.html.substring(0, template.bodyStart));
                    // Emits a one-element SubStatus array with the source id, title, subscribed
                    // flag and book-review flag. Nothing is emitted when the id or the title is
                    // null.
                    if (entry.isFlag100()) {
                        String sourceId = entry.getSourceId();
                        String sourceTitle = entry.getSourceTitle();
                        if (sourceId != null && sourceTitle != null) {
                            JSONArray subInfo = new JSONArray();
                            JSONObject jo = new JSONObject();
                            try {
                                jo.put("", sourceId);
                                jo.put("name", sourceTitle);
                                jo.put("status", entry.isSourceSubscribed() ? 1 : 0);
                                jo.put("source", entry.isBookReview() ? 1 : 0);
                            } catch (JSONException e3) {
                            }
                            subInfo.put(jo);
                            sb.append("<script>SubStatus = ").append(escapeScriptJson(subInfo.toString())).append(";</script>");
                        }
                    }
                    // Only one status script is added: source and book status together when the
                    // entry marks inserted subscriptions, otherwise book status alone when
                    // subscribeStatus is true.
                    if (entry.isInsertSub()) {
                        appendSubscribeStatus(content, sb);
                    } else if (subscribeStatus) {
                        appendBookStatus(content, sb, entry.getSourceId());
                    }
                    String web = entry.getWeb();
                    if (!TextUtils.isEmpty(web)) {
                        sb.append("<script>Article = ").append(escapeScriptJson(web)).append(";</script>");
                    }
                    sb.append(info);
                    sb.append("<meta name=\"viewport\"");
                    sb.append(" content=\"initial-scale=1.0,maximum-scale=1.0,target-densityDpi=medium-dpi,width=device-width\"/>");
                    sb.append(template.html.substring(template.bodyStart, template.bodyEnd));

                    sb.append("<script type=\"text/javascript\">var imgCache = [];function refreshImg(id, imageSrc) {var img = {};img.id = id; img.imageSrc = imageSrc;imgCache.push(img);var imgs = document.querySelectorAll(\"[data-id='\"+id+\"']\");for (var i = 0; i < imgs.length; i++) {imgs[i].src =  imageSrc;}}</script>");
                    // The template must contain the empty holder div exactly at holderIndex,
                    // because the remainder is taken from just past that literal's length.
                    sb.append(template.html.substring(template.bodyEnd, template.holderIndex)).append("<div id=\"holder\">")
                            .append(content).append("</div>")
                            .append(template.html.substring(template.holderIndex + "<div id=\"holder\"></div>".length()));
                    html.setUrl(url);
                    html.setResources(template.getResourceUrls());
                    String baseUrl = "file://" + template.baseUrl;
                    // Adds a trailing slash when missing, so that relative resource paths resolve
                    // inside the template directory instead of beside it.
                    html.setBaseUrl(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/");
                    html.setHtml(sb.toString());
                    html.setInline(false);
                }
            }
        }
        return html;
    }

    /**
     * Turns "</" into "<\/" so that embedded data cannot end the surrounding script element early.
     * In JSON and JavaScript strings "\/" still reads as "/".
     */
    private static String escapeScriptJson(String json) {
        return json == null ? null : json.replace("</", "<\\/");
    }

    /**
     * JSONObject.quote escapes quotes, backslashes and control characters. The surrounding quotes
     * are stripped because the header template already puts the value inside quotes; for example,
     * He said "hi" becomes He said \"hi\".
     */
    private static String escapeScriptString(String value) {
        if (value == null) {
            return null;
        }
        String quoted = JSONObject.quote(value);
        return escapeScriptJson(quoted.substring(1, quoted.length() - 1));
    }

    /**
     * Collects the text matched after each book prefix and asks DataCenter which of those ids it
     * returns. Each returned id gets status 2 when BookDao reports the book incomplete, or 1
     * otherwise. The remaining ids, minus the page's own source id, get status 0. Nothing is
     * appended when no id was found or when the query returns nothing.
     */
    private static void appendBookStatus(String content, StringBuilder sb, String sourceId) {
        Matcher matcher = bookStatusPattern.matcher(content);
        List<String> bookIds = new LinkedList<String>();
        int start = bookSubscribePrefix.length();
        while (matcher.find()) {
            bookIds.add(content.substring(matcher.start() + start, matcher.end()));
        }
        JSONArray subInfo = new JSONArray();
        if (bookIds.size() > 0) {
            List<String> queried = DataCenter.queryIGroupableIds(bookIds, DataCategory.Book);
            if (queried != null && queried.size() > 0) {
                List<String> subscribeIds = new LinkedList<String>();
                Context context = ShareTextHelper.getContext();
                String userName = ServiceFacade.getInstance().getUserName();
                for (String id : queried) {
                    subscribeIds.add(id);
                    JSONObject jo = new JSONObject();
                    try {
                        jo.put("", id);
                        jo.put("name", "");
                        if (BookDao.isBookIncomplete(context, userName, id)) {
                            jo.put("status", 2);
                        } else {
                            jo.put("status", 1);
                        }
                        jo.put("source", 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    subInfo.put(jo);
                }
                // LinkedList.remove drops only the first occurrence of sourceId, while removeAll
                // drops every occurrence of each returned id.
                bookIds.remove(sourceId);
                bookIds.removeAll(subscribeIds);
                for (String id : bookIds) {
                    JSONObject jo = new JSONObject();
                    try {
                        jo.put("", id);
                        jo.put("name", "");
                        jo.put("status", 0);
                        jo.put("source", 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    subInfo.put(jo);
                }
                StringBuilder append = new StringBuilder();
                append.append("<script>SubBookStatus = ").append(escapeScriptJson(subInfo.toString())).append(";</script>");
                sb.append(append.toString());
            }
        }
    }

    /**
     * Builds one array for both kinds: source entries have source 0 and status 1 or 0, followed by
     * book entries with source 1 and status 2, 1 or 0 as in appendBookStatus. Unlike
     * appendBookStatus, it does not exclude the entry's own source id.
     */
    private static void appendSubscribeStatus(String content, StringBuilder sb) {
        JSONArray subInfo = new JSONArray();
        Matcher matcher = subscribeStatusPattern.matcher(content);
        List<String> subIds = new LinkedList<String>();
        int start = subscribePrefix.length();
        while (matcher.find()) {
            subIds.add(content.substring(matcher.start() + start, matcher.end()));
        }
        if (subIds.size() > 0) {
            List<String> queried = DataCenter.queryIGroupableIds(subIds, DataCategory.Subscribe);
            if (queried != null && queried.size() > 0) {
                List<String> subscribeIds = new LinkedList<String>();
                for (String id : queried) {
                    subscribeIds.add(id);
                    JSONObject jo = new JSONObject();
                    try {
                        jo.put("", id);
                        jo.put("name", "");
                        jo.put("status", 1);
                        jo.put("source", 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    subInfo.put(jo);
                }
                subIds.removeAll(subscribeIds);
                for (String id : subIds) {
                    JSONObject jo = new JSONObject();
                    try {
                        jo.put("", id);
                        jo.put("name", "");
                        jo.put("status", 0);
                        jo.put("source", 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    subInfo.put(jo);
                }
            }
        }

        matcher = bookStatusPattern.matcher(content);
        List<String> bookIds = new LinkedList<String>();
        start = bookSubscribePrefix.length();
        while (matcher.find()) {
            bookIds.add(content.substring(matcher.start() + start, matcher.end()));
        }

        if (bookIds.size() > 0) {
            List<String> queried = DataCenter.queryIGroupableIds(bookIds, DataCategory.Book);
            if (queried != null && queried.size() > 0) {
                List<String> subscribeIds = new LinkedList<String>();
                Context context = ShareTextHelper.getContext();
                String userName = ServiceFacade.getInstance().getUserName();
                for (String id : queried) {
                    subscribeIds.add(id);
                    JSONObject jo = new JSONObject();
                    try {
                        jo.put("", id);
                        jo.put("name", "");
                        if (BookDao.isBookIncomplete(context, userName, id)) {
                            jo.put("status", 2);
                        } else {
                            jo.put("status", 1);
                        }
                        jo.put("source", 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    subInfo.put(jo);
                }
                bookIds.removeAll(subscribeIds);
                for (String id : bookIds) {
                    JSONObject jo = new JSONObject();
                    try {
                        jo.put("", id);
                        jo.put("name", "");
                        jo.put("status", 0);
                        jo.put("source", 1);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    subInfo.put(jo);
                }
            }
        }

        // The combined SubBookStatus script is written only when at least one source or book entry
        // was produced.
        if (subInfo.length() > 0) {
            StringBuilder append = new StringBuilder();
            append.append("<script>SubBookStatus = ").append(escapeScriptJson(subInfo.toString())).append(";</script>");
            sb.append(append.toString());
        }
    }

}
