/*
 * Builds share text for each ShareTextType from a title, a source and one extra argument whose
 * meaning depends on the type. getShareText turns null inputs into empty strings, looks up any
 * ShareTemplate registered for the type in the public static templates map, and picks a string
 * resource, an ordered list of placeholder names, and the matching arguments. formatTemplate fills
 * the template's ${name} placeholders from those names and arguments, or formats the string
 * resource with the same arguments by position. Nothing here writes to templates, so entries must
 * be put in before getShareText is called for them to take effect. loadLibrary stands apart and
 * only loads a native library through ReLinker.
 */
package com.netease.b.subscribe;

import android.content.Context;
import android.text.TextUtils;

import com.netease.juvpris.R;
import com.netease.nis.bugrpt.user.ReLinker;
import com.netease.pris.app.PrisApp;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShareTextHelper {

    private static String[] cachedNames = null;

    /**
     * Keyed by share type; a type with no entry, or an entry whose template string is null, always
     * gets its text from the string resource chosen in getShareText.
     */
    public static Map<ShareTextType, ShareTemplate> templates = new HashMap<ShareTextType, ShareTemplate>();

    /**
     * Application singleton, used both for resource lookups in formatTemplate and as the context
     * for native library loading.
     */
    public static Context getContext() {
        return PrisApp.getInstance();
    }

    /**
     * Both Error and Exception are caught and only printed, so a missing or incompatible native
     * library does not reach the caller, and the caller gets no signal that loading failed.
     */
    public static void loadLibrary(String tag) {
        try {
            ReLinker.loadLibrary(getContext(), tag);
        } catch (Error e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The meaning of args depends on the type: it is the summary for the plain cover image, the
     * selected text for selection types, the comment text for comment types, the count for
     * whole-book WeChat and Weibo, and the money for the monthly types. A null type throws
     * NullPointerException at the switch, since Java cannot switch on a null enum.
     */
    public static String getShareText(ShareTextType type, String title, String source, String args) {
        // Empty strings rather than nulls reach formatTemplate, so an empty value still counts as
        // present there and a placeholder is replaced with nothing instead of forcing the resource
        // fallback.
        if (title == null) {
            title = "";
        }
        if (source == null) {
            source = "";
        }
        if (args == null) {
            args = "";
        }

        String content = null;

        // May be null; formatTemplate then uses the resource text.
        ShareTemplate template = templates.get(type);

        switch (type) {
            case GET_COVER_IMAGE_SHARE_TEXT:
                // The template is used only when both title and summary are present; otherwise the
                // no-title resource text is used, prefixed by whichever value exists and a "。".
                // For example, title "" and args "Spring" give "Spring。" followed by the resource
                // text.
                if (TextUtils.isEmpty(title) && TextUtils.isEmpty(args)) {
                    content = getContext().getString(R.string.cover_image_no_title_content_text);
                } else if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(args)) {
                    content = args + "。" + getContext().getString(R.string.cover_image_no_title_content_text);
                } else if (!TextUtils.isEmpty(title) && TextUtils.isEmpty(args)) {
                    content = title + "。" + getContext().getString(R.string.cover_image_no_title_content_text);
                } else {
                    // Names and values pair by position, and the values in the same order are also
                    // the positional arguments for the resource, so both must follow the order the
                    // resource format expects.
                    content = formatTemplate(template, R.string.cover_image_share_text, new String[]{"title", "summary"}, title, args);
                }
                break;
            case GET_COVER_IMAGE_SHARE_WEIXIN_TEXT:
                // With null names the template is never consulted, and since no varargs are
                // passed, the resource is formatted with an empty argument array.
                content = formatTemplate(template, R.string.cover_image_share_weixin_text, null);
                break;
            case GET_COVER_IMAGE_SHARE_WEIBO_TEXT:
                content = formatTemplate(template, R.string.cover_image_share_weibo_text, null);
                break;
            case GET_WHOLE_ARITICAL_SHARE_TEXT:
                content = formatTemplate(template, R.string.whole_article_share_text_format, new String[]{"title", "source"}, title, source);
                break;
            case GET_WHOLE_ARITICAL_SHARE_WEIXIN_TEXT:
                content = formatTemplate(template, R.string.whole_article_share_weixin_text_format, new String[]{"title", "source"}, title, source);
                break;
            case GET_WHOLE_ARITICAL_SHARE_WEIBO_TEXT:
                content = formatTemplate(template, R.string.whole_article_share_weibo_text_format, new String[]{"title", "source"}, title, source);
                break;
            case GET_COMSTOMIZE_ARITICAL_SHARE_TEXT:
                content = formatTemplate(template, R.string.customize_article_share_text_format, new String[]{"title"}, title);
                break;
            case GET_ARITICAL_TEXT_SEL_FORWARD_TEXT:
                // Selection types put the selected text in args and pass it first, before title
                // and source.
                content = formatTemplate(template, R.string.article_body_sel_forward_text_format, new String[]{"selected", "title", "source"}, args, title, source);
                break;
            case GET_COMSTOMIZE_ARITICAL_TEXT_SEL_FORWARD_TEXT:
                content = formatTemplate(template, R.string.customize_article_body_sel_forward_text_format, new String[]{"selected", "title"}, args, title);
                break;
            case GET_ARITICAL_COMMENT_SHARE_TEXT:
                content = formatTemplate(template, R.string.article_comment_forward_text_format, new String[]{"comments", "title", "source"}, args, title, source);
                break;
            case GET_SPECIAL_ARTICLE_SHARE_TEXT:
                content = formatTemplate(template, R.string.special_topic_article_share_text_format, new String[]{"title", "source"}, title, source);
                break;
            case GET_SPECIAL_ARTICLE_TEXT_SEL_FORWARD_TEXT:
                // Unlike the other selection types, source comes before title here, which matters
                // for the resource's positional arguments.
                content = formatTemplate(template, R.string.special_topic_article_body_sel_forward_text_format, new String[]{"selected", "source", "title"}, args, source, title);
                break;
            case GET_SPECIAL_ARTICLE_IMAGE_FORWARD_TEXT:
                content = formatTemplate(template, R.string.special_topic_article_image_forward_text_format, new String[]{"title", "source"}, title, source);
                break;
            case GET_SPECIAL_ARTICLE_COMMENT_SHARE_TEXT:
                content = formatTemplate(template, R.string.special_topic_article_comment_forward_text_format, new String[]{"comments", "title", "source"}, args, title, source);
                break;
            case GET_WEIBO_ARTICAL_SHARE_TEXT:
                content = formatTemplate(template, R.string.weibo_article_share_text_format, new String[]{"source"}, source);
                break;
            case GET_WEIBO_CUSTOM_ARTICAL_SHARE_TEXT:
                content = formatTemplate(template, R.string.weibo_customize_article_share_text_format, new String[]{"source"}, source);
                break;
            case GET_WEIBO_ARTICAL_TEXT_SEL_SHARE_TEXT:
                content = formatTemplate(template, R.string.weibo_sel_forword_share_text_format, new String[]{"selected", "source"}, args, source);
                break;
            case GET_WEIBO_CUSTOM_ARTICAL_SEL_SHARE_TEXT:
                content = formatTemplate(template, R.string.weibo_customize_sel_forword_share_text_format, new String[]{"selected", "source"}, args, source);
                break;
            case GET_WEIBO_ARITICAL_COMMENT_SHARE_TEXT:
                content = formatTemplate(template, R.string.weibo_comment_forward_text_format, new String[]{"comments", "source"}, args, source);
                break;
            case GET_ARITICAL_IMAGE_FORWARD_TEXT:
                content = formatTemplate(template, R.string.article_image_forward_text_format, new String[]{"title", "source"}, title, source);
                break;
            case GET_CUSTOM_ARITICAL_IMAGE_FORWARD_TEXT:
                content = formatTemplate(template, R.string.custom_article_image_forward_text_format, new String[]{"title", "source"}, title, source);
                break;
            case GET_WEIBO_IMAGE_FORWARD_TEXT:
                content = formatTemplate(template, R.string.weibo_article_image_forward_text_format, new String[]{"source"}, source);
                break;
            case GET_CUSTOM_WEIBO_IMAGE_FORWARD_TEXT:
                content = formatTemplate(template, R.string.custom_weibo_article_image_forward_text_format, new String[]{"source"}, source);
                break;
            case GET_SHARE_SINGLE_SOURCE_SHARE_TEXT:
                content = formatTemplate(template, R.string.share_single_source_text_format, new String[]{"source"}, source);
                break;
            case GET_CARTOON_PAGE_SHARE_TEXT:
                content = formatTemplate(template, R.string.cartoon_page_share_text_format, new String[]{"source"}, source);
                break;
            case GET_WHOLE_BOOK_SHARE_TEXT:
                content = formatTemplate(template, R.string.whole_book_share_text_format, new String[]{"source"}, source);
                break;
            case GET_WHOLE_BOOK_SHARE_WEIXIN_TEXT:
                // Count comes from args; the plain whole-book case fills source only and ignores
                // args.
                content = formatTemplate(template, R.string.whole_book_share_weixin_text_format, new String[]{"source", "count"}, source, args);
                break;
            case GET_WHOLE_BOOK_SHARE_WEIBO_TEXT:
                content = formatTemplate(template, R.string.whole_book_share_weibo_text_format, new String[]{"source", "count"}, source, args);
                break;
            case GET_WHOLE_BOOK_SHARE_FREE_TEXT:
                content = formatTemplate(template, R.string.whole_book_share_free_text_format, new String[]{"source"}, source);
                break;
            case GET_WHOLE_BOOK_SHARE_FREE_WEIXIN_TEXT:
                content = formatTemplate(template, R.string.whole_book_share_free_weixin_text_format, new String[]{"source"}, source);
                break;
            case GET_WHOLE_BOOK_SHARE_FREE_WEIBO_TEXT:
                content = formatTemplate(template, R.string.whole_book_share_free_weibo_text_format, new String[]{"source"}, source);
                break;
            case GET_BOOK_SHARE_HANDSEL_TEXT:
                content = formatTemplate(template, R.string.whole_book_share_handsel_text_format, new String[]{"source"}, source);
                break;
            case GET_BOOK_SHARE_HANDSEL_WEIXIN_TEXT:
                content = formatTemplate(template, R.string.whole_book_share_handsel_weixin_text_format, new String[]{"source"}, source);
                break;
            case GET_BOOK_SHARE_HANDSEL_WEIBO_TEXT:
                content = formatTemplate(template, R.string.whole_book_share_handsel_weibo_text_format, new String[]{"source"}, source);
                break;
            case GET_BOOK_BODY_SEL_SHARE_TEXT:
                content = formatTemplate(template, R.string.book_body_sel_share_text_format, new String[]{"selected", "source"}, args, source);
                break;
            case GET_LOCAL_BOOK_BODY_SEL_SHARE_TEXT:
                content = formatTemplate(template, R.string.local_book_body_sel_share_text_format, new String[]{"selected", "source"}, args, source);
                break;
            case GET_LIMITED_FREE_BOOK_SHARE_TEXT:
                content = formatTemplate(template, R.string.limited_free_whole_book_share_text_format, new String[]{"source"}, source);
                break;
            case GET_LIMITED_FREE_BOOK_SHARE_WEIXIN_TEXT:
                content = formatTemplate(template, R.string.limited_free_whole_book_share_weixin_text_format, new String[]{"source"}, source);
                break;
            case GET_LIMITED_FREE_BOOK_SHARE_WEIBO_TEXT:
                content = formatTemplate(template, R.string.limited_free_whole_book_share_weibo_text_format, new String[]{"source"}, source);
                break;
            case GET_WONDERFUL_BOOK_COMMENT_SHARE_TEXT:
                content = formatTemplate(template, R.string.wonderful_book_comment_share_text_format, new String[]{"title", "source"}, title, source);
                break;
            case GET_WONDERFUL_BOOK_COMMENT_SEL_SHARE_TEXT:
                content = formatTemplate(template, R.string.wonderful_book_comment_sel_text_format, new String[]{"selected", "title", "source"}, args, title, source);
                break;
            case GET_WONDERFUL_BOOK_COMMENT_COMMENT_SHARE_TEXT:
                content = formatTemplate(template, R.string.wonderful_book_comment_comment_text_format, new String[]{"comments", "title", "source"}, args, title, source);
                break;
            case GET_INVITE_FRIEND_SHARE_TEXT:
                content = formatTemplate(template, R.string.invite_friend_share_text_format, new String[]{"source"}, source);
                break;
            case GET_TOPIC_SHARE_TEXT:
                // The "title" placeholder is filled from source, and the title parameter is not
                // used by the topic types.
                content = formatTemplate(template, R.string.book_topic_share_text_format, new String[]{"title"}, source);
                break;
            case GET_TOPIC_SHARE_WEIXIN_TEXT:
                content = formatTemplate(template, R.string.book_topic_share_weixin_text_format, new String[]{"title"}, source);
                break;
            case GET_TOPIC_SHARE_WEIBO_TEXT:
                content = formatTemplate(template, R.string.book_topic_share_weibo_text_format, new String[]{"title"}, source);
                break;
            case GET_BAOYE_SHARE_TEXT:
                // Count comes from source and money from args; this type passes title, count,
                // money, while the WeChat and Weibo variants below pass money first, so their
                // resources expect different positional orders.
                content = formatTemplate(template, R.string.book_baoyue_share_text_format, new String[]{"title", "count", "money"}, title, source, args);
                break;
            case GET_BAOYE_SHARE_WEIXIN_TEXT:
                content = formatTemplate(template, R.string.book_baoyue_share_weixin_text_format, new String[]{"money", "title", "count"}, args, title, source);
                break;
            case GET_BAOYE_SHARE_WEIBO_TEXT:
                content = formatTemplate(template, R.string.book_baoyue_share_weibo_text_format, new String[]{"money", "title", "count"}, args, title, source);
                break;
        }
        return content;
    }

    /**
     * Fills the ${name} placeholders of a server template; falls back to the string resource
     * when there is no template, no placeholder names, or a placeholder has no value.
     */
    private static String formatTemplate(ShareTemplate template, int defaultResId, String[] values, String... args) {
        String content;
        // strs is the copy of args passed by position to getString in both fallback paths; if
        // Arrays.copyOf throws, the elements are copied one by one instead.
        String[] strs = null;
        if (args != null) {
            try {
                strs = Arrays.copyOf(args, args.length);
            } catch (Exception e) {
                e.printStackTrace();
                strs = new String[args.length];
                for (int i = 0; i < args.length; i++) {
                    strs[i] = args[i];
                }
            }
        }
        // The template path needs a registered template, a non-null template string and a names
        // array; any missing piece goes straight to the resource.
        if (template != null && template.template != null && values != null) {
            content = template.template;
            Map<String, String> map = new HashMap<String, String>();
            // Requires args to be at least as long as values, otherwise args[i] throws
            // ArrayIndexOutOfBoundsException; extra args beyond the names are ignored on this
            // path.
            for (int i = 0; i < values.length; i++) {
                map.put(values[i], args[i]);
            }
            // The matcher scans the original template, so replacements made in content do not
            // shift it. Example: "${title} by ${source}" with title "A" and source "B" gives "A by
            // B". A name with no value, such as "${price}", or a name used twice, gives the
            // resource text. In the second case the first match consumes the map entry, so the
            // second match finds nothing.
            Matcher matcher = placeholderPattern.matcher(content);
            while (matcher.find()) {
                // Removing the entry consumes each name once; String.replace then swaps every
                // literal occurrence of that token at once.
                String value = map.remove(matcher.group(1));
                if (value != null) {
                    content = content.replace("${" + matcher.group(1) + "}", value);
                } else {
                    // Partial substitutions are discarded and the whole result becomes the
                    // resource text, formatted by position with the same arguments.
                    content = getContext().getString(defaultResId, (Object[]) strs);
                    break;
                }
            }
        } else {
            content = getContext().getString(defaultResId, (Object[]) strs);
        }
        return content;
    }

    /**
     * Group 1 captures the placeholder name, limited to letters, digits and underscore.
     */
    private static Pattern placeholderPattern = Pattern.compile("\\$\\{(\\w+)\\}");
}
