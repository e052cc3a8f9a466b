/*
 * Builds the text shown when sharing covers, articles, selections, books, topics, invitations and
 * monthly packages. Each builder picks a ShareTextType from flags on the Article or Subscribe and
 * from the share target code. It then passes that type, with up to three strings, to
 * ShareTextHelper.getShareText; which slot each string fills differs by builder. The three article
 * builders first call resolveSourceName to settle the source name, and the overloaded build
 * methods at the end only forward to builders.
 */
package com.netease.pris.image;

import android.text.TextUtils;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.b.subscribe.ShareTextType;
import com.netease.pris.atom.BlogSource;
import com.netease.pris.atom.PRISBaoYue;
import com.netease.pris.atom.data.Article;
import com.netease.pris.atom.data.Subscribe;

public class ShareTextBuilder {

	/**
	 * For a customized article in microblog status, the blog user's name replaces whatever the
	 * caller passed. Otherwise the caller's name stays, unless it is empty and the subscription is
	 * not a simulated source; then the subscription title fills in. A simulated source can
	 * therefore return an empty name unchanged.
	 */
	private static String resolveSourceName(Subscribe subscribe, Article article,
			String sourceName) {
		if (article.isCustomization()
				&& article.isMBlogStatus()) {
			sourceName = article.getMBlogUserName();
		} else {
			if (!subscribe.isSimulateSource() && TextUtils.isEmpty(sourceName)) {
				sourceName = subscribe.getTitle();
			}
		}
		return sourceName;
	}

	public static String getCoverImageShareText(String sourceName,
			String articleTitle,int shareType) {
		// share type 3 targets Weibo, 15 and 16 target Weixin
		ShareTextType type = ShareTextType.GET_COVER_IMAGE_SHARE_TEXT;
		// Any other code, 0 included, keeps the generic cover text. Here the source name goes in
		// the first slot and the article title in the third, unlike the article builders, which
		// put the title first and the source second.
		if (shareType == 3) {
			type = ShareTextType.GET_COVER_IMAGE_SHARE_WEIBO_TEXT;
		} else if (shareType == 15
				|| shareType == 16) {
			type = ShareTextType.GET_COVER_IMAGE_SHARE_WEIXIN_TEXT;
		}

		return ShareTextHelper.getShareText(type, sourceName, null, articleTitle);
	}

	public static String getArticleShareText(Article article,
			Subscribe subscribe, String sourceName,int shareType) {

		sourceName = resolveSourceName(subscribe, article, sourceName);
		ShareTextType result = ShareTextType.GET_COMSTOMIZE_ARITICAL_SHARE_TEXT;
		// Customization on either the article or the subscription outranks every other flag.
		// Within it only microblog status matters, and shareType is ignored.
		if (article.isCustomization() || subscribe.getCustomizationType() != BlogSource.Normal) {
			result = article.isMBlogStatus() ? ShareTextType.GET_WEIBO_CUSTOM_ARTICAL_SHARE_TEXT
					: ShareTextType.GET_COMSTOMIZE_ARITICAL_SHARE_TEXT;
		} else {
			// Checks run in order: microblog status, book, special topic. Only a plain article
			// looks at shareType; for example, code 16 gives GET_WHOLE_ARITICAL_SHARE_WEIXIN_TEXT
			// and code 5 gives GET_WHOLE_ARITICAL_SHARE_TEXT.
			result = article.isMBlogStatus() ? ShareTextType.GET_WEIBO_ARTICAL_SHARE_TEXT
					: (subscribe.isBookStatus()? ShareTextType.GET_WONDERFUL_BOOK_COMMENT_SHARE_TEXT
							:(subscribe.isSpecialTopic()?ShareTextType.GET_SPECIAL_ARTICLE_SHARE_TEXT:
							    (shareType == 3? ShareTextType.GET_WHOLE_ARITICAL_SHARE_WEIBO_TEXT:
									(shareType==15
									|| shareType==16?ShareTextType.GET_WHOLE_ARITICAL_SHARE_WEIXIN_TEXT:ShareTextType.GET_WHOLE_ARITICAL_SHARE_TEXT))));
		}
		return ShareTextHelper.getShareText(result, article.getTitle(),
				sourceName, null);
	}

	public static String getArticleTextSelShareText(String sel,
			Article article, Subscribe subscribe, String sourceName) {

		sourceName = resolveSourceName(subscribe, article, sourceName);
		// The choice matches getArticleShareText without the share-target step, and the selected
		// text travels in the third slot.
		ShareTextType textResult = ShareTextType.GET_ARITICAL_TEXT_SEL_FORWARD_TEXT;
		if (article.isCustomization()
				|| subscribe.getCustomizationType() != BlogSource.Normal) {
			textResult = article.isMBlogStatus() ? ShareTextType.GET_WEIBO_CUSTOM_ARTICAL_SEL_SHARE_TEXT
					: ShareTextType.GET_COMSTOMIZE_ARITICAL_TEXT_SEL_FORWARD_TEXT;
		} else {
			textResult = article.isMBlogStatus() ? ShareTextType.GET_WEIBO_ARTICAL_TEXT_SEL_SHARE_TEXT
					:( subscribe.isBookStatus()? ShareTextType.GET_WONDERFUL_BOOK_COMMENT_SEL_SHARE_TEXT          
							:(subscribe.isSpecialTopic()?ShareTextType.GET_SPECIAL_ARTICLE_TEXT_SEL_FORWARD_TEXT:ShareTextType.GET_ARITICAL_TEXT_SEL_FORWARD_TEXT));	
		}
		return ShareTextHelper.getShareText(textResult, article.getTitle(),
				sourceName, sel);
	}

	public static String getArticleImageShareText(Article article,
			Subscribe subscribe, String sourceName) {
		sourceName = resolveSourceName(subscribe, article, sourceName);

		ShareTextType shareResult = ShareTextType.GET_ARITICAL_IMAGE_FORWARD_TEXT;
		if (article.isCustomization()
				|| subscribe.getCustomizationType() != BlogSource.Normal) {
			shareResult = article.isMBlogStatus() ? ShareTextType.GET_CUSTOM_WEIBO_IMAGE_FORWARD_TEXT
					: ShareTextType.GET_CUSTOM_ARITICAL_IMAGE_FORWARD_TEXT;
		} else {
			// Unlike the other two article builders, this has no book branch, so a book
			// subscription falls to the special-topic or plain image text.
			shareResult = article.isMBlogStatus() ? ShareTextType.GET_WEIBO_IMAGE_FORWARD_TEXT
					: 	(subscribe.isSpecialTopic()?ShareTextType.GET_SPECIAL_ARTICLE_IMAGE_FORWARD_TEXT:ShareTextType.GET_ARITICAL_IMAGE_FORWARD_TEXT);

		}
		return ShareTextHelper.getShareText(shareResult, article.getTitle(),
				sourceName, null);
	}

	public static String getCartoonShareText(Subscribe subscribe) {
		// Only the subscription title is passed, in the second slot.
		return ShareTextHelper.getShareText(
				ShareTextType.GET_CARTOON_PAGE_SHARE_TEXT, null,
				subscribe.getTitle(), null);
	}

	public static String getBookBodyShareText(String sel, Subscribe subscribe) {
		// This first value is replaced in both branches below; local books get their own text.
		ShareTextType type = ShareTextType.GET_BOOK_BODY_SEL_SHARE_TEXT;
		if (subscribe.isLocalBook()) {
			type = ShareTextType.GET_LOCAL_BOOK_BODY_SEL_SHARE_TEXT;
		} else {
			type = ShareTextType.GET_BOOK_BODY_SEL_SHARE_TEXT;
		}
		return ShareTextHelper.getShareText(type, null,
				subscribe.getTitle(), sel);
	}

	public static String getTopicShareText(String title, int shareType) {
		// For Weibo and Weixin codes this reuses the BAOYE types; only other codes get
		// GET_TOPIC_SHARE_TEXT.
		ShareTextType type = ShareTextType.GET_TOPIC_SHARE_TEXT;
		if (shareType == 3) {
			type = ShareTextType.GET_BAOYE_SHARE_WEIBO_TEXT;
		} else if (shareType == 15
				|| shareType == 16) {
			type = ShareTextType.GET_BAOYE_SHARE_WEIXIN_TEXT;
		}

		return ShareTextHelper.getShareText(type, null, title, null);
	}

	/**
	 * The book's title in book-title marks, cut to maxLength characters with "..." when longer.
	 */
	public static String buildBookTitle(Subscribe subscribe, int maxLength) {
		// For example, title "abcdef" with maxLength 4 gives "《abcd...》", and a null title gives
		// "《》".
		String title = subscribe.getTitle();
		if (title == null) {
			title = "";
		} else if (title.length() > maxLength) {
			title = title.substring(0, maxLength) + "...";
		}
		return "\u300a" + title + "\u300b";
	}

	public static String getBookShareText(Subscribe subscribe, int shareType) {
		ShareTextType type = ShareTextType.GET_SHARE_SINGLE_SOURCE_SHARE_TEXT;
		// A subscription that is not a book keeps the single-source text for any shareType. For
		// books, each target checks handsel, then reduced price, then book share, then falls back
		// to whole-book text, so a book that is both handsel and reduced gets the handsel text.
		if (subscribe.isBookStatus()) {
			if (shareType == 3) {
				if (subscribe.isBookHandsel()) {
					type = ShareTextType.GET_BOOK_SHARE_HANDSEL_WEIBO_TEXT;
				} else if (subscribe.hasBookReduce()) {
					type = ShareTextType.GET_LIMITED_FREE_BOOK_SHARE_WEIBO_TEXT;
				} else if (subscribe.hasBookShare()) {
					type = ShareTextType.GET_WHOLE_BOOK_SHARE_FREE_WEIBO_TEXT;
				} else {
					type = ShareTextType.GET_WHOLE_BOOK_SHARE_WEIBO_TEXT;
				}
			} else if (shareType == 15
					|| shareType == 16) {
				if (subscribe.isBookHandsel()) {
					type = ShareTextType.GET_BOOK_SHARE_HANDSEL_WEIXIN_TEXT;
				} else if (subscribe.hasBookReduce()) {
					type = ShareTextType.GET_LIMITED_FREE_BOOK_SHARE_WEIXIN_TEXT;
				} else if (subscribe.hasBookShare()) {
					type = ShareTextType.GET_WHOLE_BOOK_SHARE_FREE_WEIXIN_TEXT;
				} else {
					type = ShareTextType.GET_WHOLE_BOOK_SHARE_WEIXIN_TEXT;
				}
			} else {
				if (subscribe.isBookHandsel()) {
					type = ShareTextType.GET_BOOK_SHARE_HANDSEL_TEXT;
				} else if (subscribe.hasBookReduce()) {
					type = ShareTextType.GET_LIMITED_FREE_BOOK_SHARE_TEXT;
				} else if (subscribe.hasBookShare()) {
					type = ShareTextType.GET_WHOLE_BOOK_SHARE_FREE_TEXT;
				} else {
					type = ShareTextType.GET_WHOLE_BOOK_SHARE_TEXT;
				}
			}
		}
		// The subscribe count goes in the third slot as a decimal string.
		return ShareTextHelper.getShareText(type, null, subscribe.getTitle(),
				String.valueOf(subscribe.getSubscribe_Times()));
	}

	public static String getInviteFriendShareText(String title) {
		return ShareTextHelper.getShareText(
				ShareTextType.GET_INVITE_FRIEND_SHARE_TEXT, null, title, null);
	}

	public static String getBaoyeShareText(PRISBaoYue prisBaoYue, int shareType) {
		// A null package returns "" without calling the helper.
		if (prisBaoYue == null) {
			return "";
		}
		String price = "";
		// A price that divides by 100 exactly is written without decimals, e.g. 1200 gives "12";
		// other prices go through the format call.
		if ((prisBaoYue.getPrice() / 100) * 100 == prisBaoYue.getPrice()) {
			price = String.valueOf(prisBaoYue.getPrice() / 100);
		} else {
			price = String.format("", prisBaoYue.getPrice() / 100f);
		}
		String title = prisBaoYue.getShareBook();
		// Only code 15, not 16, shortens the book name: a name longer than six characters keeps
		// its first six plus "...", so "ABCDEFGH" becomes "ABCDEF...".
		if (shareType == 15
				&& !TextUtils.isEmpty(title) && title.length() > 6) {
			title = title.substring(0, 6) + "...";
		}
		ShareTextType type = ShareTextType.GET_BAOYE_SHARE_TEXT;
		if (shareType == 3) {
			type = ShareTextType.GET_BAOYE_SHARE_WEIBO_TEXT;
		} else if (shareType == 15
				|| shareType == 16) {
			type = ShareTextType.GET_BAOYE_SHARE_WEIXIN_TEXT;
		}
		// The slots hold book name, package count and price, in that order.
		return ShareTextHelper.getShareText(type, title, String.valueOf(prisBaoYue.getCount()), price);
	}

	// The names the callers use for the builders above, told apart by their arguments.

	public static String build(String title) {
		// Overloads differ only in parameter types, so the argument list alone picks the builder;
		// a single String means the invitation text.
		return getInviteFriendShareText(title);
	}

	/**
	 * Two Strings and an int give the cover-image text, not the article text.
	 */
	public static String build(String sourceName, String articleTitle, int shareType) {
		return getCoverImageShareText(sourceName, articleTitle, shareType);
	}

	public static String build(Article article, Subscribe subscribe, String sourceName) {
		return getArticleImageShareText(article, subscribe, sourceName);
	}

	/**
	 * The first String is the selected text; without it, the same arguments select the
	 * article-image text.
	 */
	public static String build(String sel, Article article, Subscribe subscribe, String sourceName) {
		return getArticleTextSelShareText(sel, article, subscribe, sourceName);
	}

	public static String build(Subscribe subscribe) {
		return getCartoonShareText(subscribe);
	}

	/**
	 * The String is the selection for the book-body text, while (Subscribe) alone gives cartoon
	 * text and (Subscribe, int) gives book share text.
	 */
	public static String build(String sel, Subscribe subscribe) {
		return getBookBodyShareText(sel, subscribe);
	}

	public static String build(Subscribe subscribe, int shareType) {
		return getBookShareText(subscribe, shareType);
	}
}
