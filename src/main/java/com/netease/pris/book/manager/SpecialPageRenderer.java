/*
 * Draws the reader's special pages onto a caller's Canvas: the chapter purchase page (with or
 * without a chapter excerpt), error pages with a single button, a download progress page and
 * one-line loading or missing-chapter pages. It also builds share images as new Bitmaps. Each page
 * method reads dimensions, colors and drawables from resources, mostly through SkinManager, then
 * sums the heights of the pieces it will draw to center them vertically. It draws top-down with a
 * running y value and writes each button's drawn bounds into the RectF passed in; a pressed flag
 * picks the pressed drawable. Titles are cut to two lines by splitTitle, and paragraphs are broken
 * and justified by layoutParagraph, which the excerpt and share-image code draw character by
 * character.
 */
package com.netease.pris.book.manager;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.netease.framework.SkinManager;
import com.netease.juvpris.R;
import com.netease.pris.app.PrisApp;
import com.netease.pris.book.model.BaoyueInfo;
import com.netease.pris.book.model.BookSession;
import com.netease.pris.book.model.CharInfo;
import com.netease.pris.book.model.CharKind;
import com.netease.pris.book.model.CharType;
import com.netease.pris.book.model.LineSegment;
import com.netease.pris.book.model.TextBlock;
import com.netease.pris.book.model.TextRun;
import com.netease.pris.book.text.hyphenation.BreakChecker;
import com.netease.pris.book.text.hyphenation.BreakCheckerProvider;
import com.netease.pris.cache.BookDao;
import com.netease.pris.image.DensityUtil;
import com.netease.pris.social.data.AppActivitiesInfo;
import com.netease.service.task.ServiceFacade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * 书籍一些需要特殊显示的界面， 例如下载图书失败 充值界面 未登录界面
 * **/
public class SpecialPageRenderer {
    /**
     * Matches leading or trailing whitespace; layoutContent removes every match from each
     * paragraph before laying it out.
     */
    private static final Pattern pattern = Pattern.compile("^\\s+|\\s+$");

    /**
     * Draws the purchase page for a chapter and writes where its controls landed into pay1Rect,
     * pay2Rect, autoSubscribeRect, baoyueRect and buyAdRects. Which sections appear depends on
     * BookSession, the login state from ServiceFacade and BaoyueInfo records that BookDao finds by
     * user name. Layout is one top-down pass: title, optional free-read line, optional
     * auto-subscribe check box, first button, optional second button, optional activities line,
     * optional "OR" block, then the ad overlays. pay1Rect must be non-null; autoSubscribeRect,
     * pay2Rect and baoyueRect only need to be non-null when their sections are drawn.
     */
    public static void drawChargePage(final Context context, Canvas canvas, String chapterName, final int w, final int h,
            boolean pay1Press, RectF pay1Rect, boolean pay2Press, RectF pay2Rect,
            boolean autoSubscribeSelect, RectF autoSubscribeRect, String priceInfo, boolean subscribeIng, RectF baoyueRect,
            HashMap<Integer, Bitmap> bookCover, HashMap<Integer, String> buyAdInfo, HashMap<Integer, RectF> buyAdRects,
            boolean firstChapter) {
        // Clearing first means the map ends this call holding only the ad areas drawn now: key 44
        // is put back when the bottom ad is drawn, and key 42 when the full-page cover is shown.
        if (buyAdRects != null)
            buyAdRects.clear();

        final Resources res = context.getResources();
        boolean hasBuyAd = false;
        boolean hasCover = false;
        if (bookCover != null) {
            // 44: 底部大图广告, 42: 全屏广告, 大图优先
            hasBuyAd = ServiceFacade.getInstance().isGuest() && bookCover.containsKey(44) && bookCover.get(44) != null;
            // hasCover requires hasBuyAd to be false, so at most one of the two ad layouts is
            // drawn, and a guest with both bitmaps gets the bottom ad. A null bookCover leaves
            // both false, and buyAdInfo is then never read.
            hasCover = !hasBuyAd && bookCover.containsKey(42) && bookCover.get(42) != null;
        }
        String defaultFreeReadPrice = context.getString(R.string.book_special_page_get_free_read_info);
        // freeReadPrice is the text drawn under the title when login is needed. It keeps the
        // default string unless a valid free-read record has a non-empty prompt.
        String freeReadPrice = defaultFreeReadPrice;
        boolean needLoginFreeRead = false;
        if (BookSession.getInstance().hasFreeReadInfo()) {
            BaoyueInfo baoyue = BookDao.findBaoyueInfo(context, ServiceFacade.getInstance().getUserName(),
                    BookSession.getInstance().getFreeReadId());
            if (baoyue != null && baoyue.isValid()) {
                freeReadPrice = baoyue.getPrompt();
                if (TextUtils.isEmpty(freeReadPrice))
                    freeReadPrice = defaultFreeReadPrice;
                // needLoginFreeRead becomes true only for a guest in an unrestricted session that
                // has a valid record. When true it hides the second button, the activities line,
                // the check box and the "OR" block, and the first button becomes the login-free
                // button.
                needLoginFreeRead = ServiceFacade.getInstance().isGuest() && !BookSession.getInstance().isRestricted();
            }
        }

        // The single-free record is looked up only when the free-read step did not already require
        // login. A valid one replaces freeReadPrice with the single-free string, even when a
        // free-read prompt was set just above for a logged-in user.
        if (!needLoginFreeRead && BookSession.getInstance().hasSingleFreeInfo()) {
            BaoyueInfo baoyue = BookDao.findBaoyueInfo(context, ServiceFacade.getInstance().getUserName(),
                    BookSession.getInstance().getSingleFreeId());
            if (baoyue != null && baoyue.isValid()) {
                freeReadPrice = context.getString(R.string.book_special_page_get_single_free_read_info);
                needLoginFreeRead = ServiceFacade.getInstance().isGuest() && !BookSession.getInstance().isRestricted();
            }
        }
        int vipChapterStatus = BookSession.getInstance().getVipChapterStatus();
        // Example: vipChapterStatus 0 with isWholeBookCharge() true gives false whatever the login
        // state. Status 1 gives true for a logged-in user in an unrestricted session. A guest
        // never sees the check box.
        boolean showAutoSubscribe = ((vipChapterStatus == 1) || ((vipChapterStatus == 0)
                && !BookSession.getInstance().isWholeBookCharge())) && !BookSession.getInstance().isRestricted()
                && !ServiceFacade.getInstance().isGuest();

        AppActivitiesInfo activitiesInfo = PrisApp.getInstance().getActivitiesInfo();
        String activitiesText;
        // A missing activities object is treated as empty text, so canShowActivities is then
        // false.
        if (activitiesInfo != null) {
            activitiesText = activitiesInfo.getText();
        } else {
            activitiesText = "";
        }
        boolean canShowActivities = !TextUtils.isEmpty(activitiesText) && !BookSession.getInstance().isRestricted();

        String baoyueInfo = context.getString(R.string.book_special_page_get_baoyue_info);
        boolean showBaoyueInfo = false;
        if (BookSession.getInstance().hasBaoyueInfo()) {
            BaoyueInfo baoyue = BookDao.findBaoyueInfo(context, ServiceFacade.getInstance().getUserName(),
                    BookSession.getInstance().getBaoyueId());
            // showBaoyueInfo is set for any valid record, even when its prompt is empty and the
            // default string is kept.
            if (baoyue != null && baoyue.isValid()) {
                String description = baoyue.getPrompt();
                if (!TextUtils.isEmpty(description))
                    baoyueInfo = description;
                showBaoyueInfo = true;
            }
        }
        // showPay2 repeats the status test of showAutoSubscribe without the guest and restriction
        // checks. Besides adding the second button, it makes the chapter name the title and the
        // buy-chapter string the first label; without it the buy-all strings are used and the book
        // name goes to the status line.
        boolean showPay2 = vipChapterStatus == 1 || (vipChapterStatus == 0 && !BookSession.getInstance().isWholeBookCharge());

        String payPrompt = res.getString(R.string.book_special_page_get_price_ing);
        String pay2Prompt = res.getString(R.string.book_special_page_buy_some_chapter);
        // payPrompt shows the loading string until the caller passes a non-empty priceInfo.
        if (!TextUtils.isEmpty(priceInfo))
            payPrompt = priceInfo;

        // Records the first and last ASCII digit positions in payPrompt and whether any digit
        // occurs. For "price 30" the loop ends with digitStart 6, digitEnd 7 and hasDigit true.
        int digitStart = payPrompt.length();
        int digitEnd = 0;
        boolean hasDigit = false;
        for (int i = 0; i < payPrompt.length(); i++) {
            char ch = payPrompt.charAt(i);
            if (ch >= '0' && ch <= '9') {
                hasDigit = true;
                if (i <= digitStart) {
                    digitStart = i;
                }

                if (i >= digitEnd)
                    digitEnd = i;
            }
        }

        String pay1Prompt = null;
        if (needLoginFreeRead) {
            pay1Prompt = res.getString(R.string.book_special_page_login_free);
        }
        else {
            if (showPay2) {
                pay1Prompt = res.getString(R.string.book_special_page_buy_chapter);
            }
            else {
                pay1Prompt = res.getString(R.string.book_buy_all);
            }
        }

        // The raw priceInfo, not payPrompt, is appended to the first button's label. The
        // login-free label never gets a price.
        if (hasDigit && !needLoginFreeRead) {
            pay1Prompt += priceInfo;
        }

        String autoSubscribePrompt = res.getString(R.string.auto_subscribe_when_vip_chapter);

        // h / 4.025 is the title top used only when the full-page cover is shown; otherwise it is
        // replaced by the centered value computed below. Example: h 1932 gives 480.
        float startY = h / 4.025f;

        float statusSize = res.getDimension(R.dimen.book_status_textsize);
        float leftPadding = res.getDimension(R.dimen.book_pageview_leftpadding);
        float topPadding = res.getDimension(R.dimen.book_pageview_toppadding);

        float titleWordSize = res.getDimension(R.dimen.book_special_page_title_word_size);

        float titleBottomGap = res.getDimension(R.dimen.book_special_page_charge_title_down_gap);
        res.getDimension(R.dimen.book_special_page_charge_buy_tip_word_size);
        res.getDimension(R.dimen.book_special_page_charge_buy_tip_down_gap);
        float freePayWordSize = res.getDimension(R.dimen.book_special_page_charge_free_read_word_size);
        float freePayBottomGap = res.getDimension(R.dimen.book_special_page_charge_free_read_down_gap);
        float tuijianBottomGap = res.getDimension(R.dimen.book_special_page_auto_buy_down_gap);
        float pay1btnWidth = res.getDimension(R.dimen.book_special_page_charge_buy_btn_width);
        float pay1btnHeight = res.getDimension(R.dimen.book_special_page_charge_buy_btn_height);
        float pay1btnTextsize = res.getDimension(R.dimen.book_special_page_charge_buy_btn_word_size);
        float pay2btnTextsize = res.getDimension(R.dimen.book_special_page_charge_buy_some_btn_word_size);
        float pay1btnBottomGap = res.getDimension(R.dimen.book_special_page_charge_buy_btn_down_gap);
        float baoyueBottomGap = res.getDimension(R.dimen.book_special_page_charge_buy_btn_down_baoyue_gap);
        float activitiesTextSize = res.getDimension(R.dimen.book_special_page_charge_activities_word_size);
        res.getDimension(R.dimen.book_special_page_charge_activities_dowm_gap);
        float tuiJianTipWordSize = res.getDimension(R.dimen.book_special_page_charge_sub_tip_word_size);
        float checkBoxLeftGap = res.getDimension(R.dimen.book_special_page_charge_sub_tip_btn_left_margin);
        float checkBoxRightGap = res.getDimension(R.dimen.book_special_page_charge_sub_tip_btn_right_margin);
        res.getDimension(R.dimen.book_special_page_charge_sub_tip_down_gap);

        float baoyueTipTextSize = res.getDimension(R.dimen.book_special_page_charge_baoyue_tip_word_size);
        float baoyueTipLineWidth = res.getDimension(R.dimen.book_special_page_charge_baoyue_tip_line_width);
        float baoyueTipBottomGap = res.getDimension(R.dimen.book_special_page_charge_baoyue_tip_down_gap);
        res.getDimension(R.dimen.book_special_page_charge_baoyue_content_width);
        float baoyueMaxHeight = res.getDimension(R.dimen.book_special_page_charge_baoyue_content_height);
        float baoyueWordWidth = res.getDimension(R.dimen.book_special_page_charge_baoyue_word_width);
        res.getDimension(R.dimen.book_special_page_charge_baoyue_content_margin);
        float baoyueContentTextSize = res.getDimension(R.dimen.book_special_page_charge_baoyue_content_word_size);

        float tuiguangAdTitleTopMargin = res.getDimension(R.dimen.book_special_page_charge_login_ad_title_in_picture_top_margin);
        float tuiguangAdTitlePadding = res.getDimension(R.dimen.book_special_page_charge_login_ad_title_left_and_right_padding);
        float tuiguangAdTitleFontSize = res.getDimension(R.dimen.book_special_page_charge_login_ad_title_word_size);

        float fullAdBgTop = res.getDimension(R.dimen.book_special_page_charge_full_page_ad_bg_top_margin);
        float fullAdBgLeft = res.getDimension(R.dimen.book_special_page_charge_full_page_ad_bg_left_margin);
        float fullAdPadding = res.getDimension(R.dimen.book_special_page_charge_full_page_ad_title_left_and_right_padding);
        float fullAdFontSize = res.getDimension(R.dimen.book_special_page_charge_full_page_ad_title_word_size);

        // This overlay color is drawn over the whole page only on the first chapter while the
        // full-page cover is shown.
        int buyAdCoverColor = res.getColor(R.color.book_special_page_charge_buy_ad_cover_color);
        int colorTip = 0;
        int colorTitle = 0;
        int colorFreePay = 0;
        int colorActivities = 0;
        int colorPay1 = 0;
        int colorPay2 = 0;
        int colorSubTip = 0;
        int colorBaoyueTip = 0;
        int colorBaoyueContent = 0;
        int colorTuiguangAdTitle = 0;
        int colorFullAdTitle = 0;
        Drawable pay1Normal = null;
        Drawable pay1Press1 = null;
        Drawable pay2Normal = null;
        Drawable pay2Press2 = null;
        Drawable checkBoxNormal = null;
        Drawable checkBoxPress = null;
        Drawable lineBaoyue = null;
        Drawable tuiguangAdTitleBg = null;
        Drawable fullAdTitleBg = null;
        // With the full-page cover, colors and drawables are read straight from resources;
        // otherwise they are looked up through SkinManager. Both branches assign the same
        // variables, so the drawing code below does not depend on which branch ran.
        if (hasCover) {
            colorTip = res.getColor(R.color.book_special_page_charge_buy_tip_word_color);
            colorTitle = res.getColor(R.color.book_special_page_title_word_color);
            colorFreePay = res.getColor(R.color.book_special_page_charge_free_read_text_color);
            colorActivities = res.getColor(R.color.book_special_page_charge_activities_text_color);
            res.getColor(R.color.book_special_page_charge_buy_tip_info_word_color);
            res.getColor(R.color.book_special_page_charge_buy_tip_word_color);
            colorPay1 = res.getColor(R.color.book_special_page_charge_buy_tip_btn_word_color);
            colorPay2 = res.getColor(R.color.book_special_page_charge_buy_some_tip_btn_word_color);
            res.getColor(R.color.book_special_page_charge_or_word_color);
            res.getColor(R.color.book_special_page_charge_or_line_color);
            colorSubTip = res.getColor(R.color.book_special_page_charge_sub_tip_word_color);
            res.getColor(R.color.book_special_page_charge_sub_tip_btn_word_color);
            res.getColor(R.color.book_special_page_charge_activities_bg_color);
            colorBaoyueTip = res.getColor(R.color.book_special_page_charge_baoyue_tip_word_color);
            colorBaoyueContent = res.getColor(R.color.book_special_page_charge_baoyue_content_word_color);
            colorTuiguangAdTitle = res.getColor(R.color.book_special_page_charge_login_ad_title_word_color);
            colorFullAdTitle = res.getColor(R.color.book_special_page_charge_full_page_ad_title_word_color);
            pay1Normal = res.getDrawable(R.drawable.book_recommend_btn_normal);
            pay1Press1 = res.getDrawable(R.drawable.book_recommend_btn_press);
            pay2Normal = res.getDrawable(R.drawable.book_details_empty_btn_line_normal);
            pay2Press2 = res.getDrawable(R.drawable.book_details_empty_btn_line_press);
            checkBoxNormal = res.getDrawable(R.drawable.book_text_checkbox_select);
            checkBoxPress = res.getDrawable(R.drawable.book_text_checkbox_normal);
            lineBaoyue = res.getDrawable(R.drawable.book_special_baoyue_tip_line);
            res.getDrawable(R.drawable.book_special_baoyue_bg);
            res.getDrawable(R.drawable.book_special_baoyue_bg);
            tuiguangAdTitleBg = res.getDrawable(R.drawable.tuiguang_sign_bg);
            fullAdTitleBg = res.getDrawable(R.drawable.tuiguang_label);
        }
        else {
            colorTip = SkinManager.getInstance(context).getSkinColor(R.color.book_special_page_charge_buy_tip_word_color);
            colorTitle = SkinManager.getInstance(context).getSkinColor(R.color.book_special_page_title_word_color);
            colorFreePay = SkinManager.getInstance(context).getSkinColor(R.color.book_special_page_charge_free_read_text_color);
            colorActivities = SkinManager.getInstance(context).getSkinColor(R.color.book_special_page_charge_activities_text_color);
            SkinManager.getInstance(context).getSkinColor(R.color.book_special_page_charge_buy_tip_info_word_color);
            SkinManager.getInstance(context).getSkinColor(R.color.book_special_page_charge_buy_tip_word_color);
            colorPay1 = SkinManager.getInstance(context).getSkinColor(R.color.book_special_page_charge_buy_tip_btn_word_color);
            colorPay2 = SkinManager.getInstance(context).getSkinColor(R.color.book_special_page_charge_buy_some_tip_btn_word_color);
            SkinManager.getInstance(context).getSkinColor(R.color.book_special_page_charge_or_word_color);
            SkinManager.getInstance(context).getSkinColor(R.color.book_special_page_charge_or_line_color);
            colorSubTip = SkinManager.getInstance(context).getSkinColor(R.color.book_special_page_charge_sub_tip_word_color);
            res.getColor(R.color.book_special_page_charge_sub_tip_btn_word_color);
            SkinManager.getInstance(context).getSkinColor(R.color.book_special_page_charge_activities_bg_color);
            colorBaoyueTip = SkinManager.getInstance(context).getSkinColor(R.color.book_special_page_charge_baoyue_tip_word_color);
            colorBaoyueContent = SkinManager.getInstance(context).getSkinColor(R.color.book_special_page_charge_baoyue_content_word_color);
            colorTuiguangAdTitle = SkinManager.getInstance(context).getSkinColor(R.color.book_special_page_charge_login_ad_title_word_color);
            colorFullAdTitle = SkinManager.getInstance(context).getSkinColor(R.color.book_special_page_charge_full_page_ad_title_word_color);
            pay1Normal = SkinManager.getInstance(context).getSkinDrawable(R.drawable.book_recommend_btn_normal);
            pay1Press1 = SkinManager.getInstance(context).getSkinDrawable(R.drawable.book_recommend_btn_press);
            pay2Normal = SkinManager.getInstance(context).getSkinDrawable(R.drawable.book_details_empty_btn_line_normal);
            pay2Press2 = SkinManager.getInstance(context).getSkinDrawable(R.drawable.book_details_empty_btn_line_press);
            checkBoxNormal = SkinManager.getInstance(context).getSkinDrawable(R.drawable.book_text_checkbox_select);
            checkBoxPress = SkinManager.getInstance(context).getSkinDrawable(R.drawable.book_text_checkbox_normal);
            lineBaoyue = SkinManager.getInstance(context).getSkinDrawable(R.drawable.book_special_baoyue_tip_line);
            SkinManager.getInstance(context).getSkinDrawable(R.drawable.book_special_baoyue_bg);
            SkinManager.getInstance(context).getSkinDrawable(R.drawable.book_special_baoyue_bg);
            tuiguangAdTitleBg = SkinManager.getInstance(context).getSkinDrawable(R.drawable.tuiguang_sign_bg);
            fullAdTitleBg = SkinManager.getInstance(context).getSkinDrawable(R.drawable.tuiguang_label);
        }

        Paint paint = new Paint();
        // Scales the cover to fill the whole page with its aspect ratio kept, using the larger
        // scale factor and centering the overflow. Example: page 1080x1920 and cover 600x800 give
        // scaleX 1.8 and scaleY 2.4, so scale 2.4, a scaled width of 1440 and offsetX -180,
        // cropping 180 pixels on each side.
        if (hasCover) {
            //有广告，画全屏广告封面
            float coverWidth = bookCover.get(42).getWidth();
            float coverHeight = bookCover.get(42).getHeight();
            float scale = 0.0f;
            float offsetX = 0.0f;
            float offsetY = 0.0f;
            float scaleX = w / coverWidth;
            float scaleY = h / coverHeight;

            if (scaleX >= scaleY) {
                scale = scaleX;
                offsetY = -(coverHeight * scaleX - h) / 2f;
            }
            else {
                scale = scaleY;
                offsetX = -(coverWidth * scaleY - w) / 2f;
            }

            Matrix bookCoverMatirx = new Matrix();
            bookCoverMatirx.postScale(scale, scale);
            // postTranslate runs after postScale, so the offsets are in page pixels, not cover
            // pixels.
            bookCoverMatirx.postTranslate(offsetX, offsetY);
            canvas.drawBitmap(bookCover.get(42), bookCoverMatirx, null);

            // buyAdInfo must be non-null on this path. An empty or missing label falls back to the
            // default ad string.
            String buyAd = buyAdInfo.get(42);
            if (TextUtils.isEmpty(buyAd)) {
                buyAd = res.getString(R.string.ad_tuiguang);
            }
            paint.setTextSize(fullAdFontSize);
            paint.setColor(colorFullAdTitle);
            paint.setTextAlign(Paint.Align.CENTER);
            // The label background is the text width plus padding on both sides. With center
            // alignment the text x is the middle of that background.
            float tuiguangTitleWidth = paint.measureText(buyAd) + fullAdPadding * 2;

            fullAdTitleBg.setBounds((int) fullAdBgLeft, (int) fullAdBgTop, (int) (fullAdBgLeft + tuiguangTitleWidth), (int) (fullAdBgTop + fullAdTitleBg.getIntrinsicHeight()));
            fullAdTitleBg.draw(canvas);
            Paint.FontMetrics fm2 = paint.getFontMetrics();
            // Vertical centering: background top plus half its height gives its middle, minus half
            // the font box height gives the box top, and minus fm.top (negative) gives the
            // baseline. Example: top 40, height 60, font box 30 with top -24 give 40 + 30 - 15 +
            // 24 = 79.
            canvas.drawText(buyAd, fullAdBgLeft + tuiguangTitleWidth / 2f, fullAdBgTop + fullAdTitleBg.getIntrinsicHeight() / 2 - (fm2.bottom - fm2.top) / 2f - fm2.top, paint);
        }
        // The title is the chapter name when showPay2, else the login-free title when login is
        // needed, else the buy-all string. splitTitle returns it as at most two lines, with line2
        // null when one line is enough.
        String[] titleLine = splitTitle(context, showPay2 ? chapterName : (needLoginFreeRead ? BookSession.getInstance().getLoginFreeTitle() : res.getString(R.string.book_special_page_buy_all)), w);
        String line1 = titleLine[0];
        String line2 = titleLine[1];
        float top = 0.0f;

        // Sums the heights of what will be drawn, counting each text line as its text size, and
        // centers the block with startY = (h - top) / 2. Example: h 1920 and top 620 give startY
        // 650. Each optional term matches one section drawn below; adding a section without its
        // term moves the page off center.
        if (!hasCover) {
            top = titleWordSize + titleBottomGap + pay1btnHeight;

            if (line2 != null) {
                top = top + titleWordSize;
            }

            if (needLoginFreeRead) {
                top = top + freePayWordSize + freePayBottomGap;
            }

            if ((showPay2 && !needLoginFreeRead)) {
                top = top + pay1btnBottomGap + pay1btnHeight;
            }

            if (canShowActivities && !needLoginFreeRead) {
                top = top + pay1btnBottomGap + activitiesTextSize;
            }

            if ((showAutoSubscribe && !needLoginFreeRead)) {
                top = top + tuiJianTipWordSize + tuijianBottomGap;
            }

            if (showBaoyueInfo && !needLoginFreeRead) {
                top = top + (baoyueBottomGap + baoyueTipTextSize + baoyueTipBottomGap + baoyueMaxHeight);
            }

            startY = (h - top) / 2f;
        }

        // On the buy-whole-book variant without cover, the book name goes to the top-left status
        // area, 16dp above the page's top padding.
        if (!showPay2 && !hasCover) {
            String bookNameFinal = chapterName;
            paint.setTextSize(statusSize);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setColor(colorTip);
            canvas.drawText(bookNameFinal, leftPadding, topPadding - DensityUtil.dip2px(context, 16.0f), paint);
        }

        paint.setTextSize(titleWordSize);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(colorTitle);
        Paint.FontMetrics fm1 = paint.getFontMetrics();
        // Drawing at startY - fm1.top puts the top of the font box at startY, since fm.top is
        // negative. With fm.top -40 and startY 650 the baseline is 690. The same idiom places
        // every text line below.
        canvas.drawText(line1, w / 2, startY - fm1.top, paint);
        float fontHeight = fm1.bottom - fm1.top;
        if (line2 != null) {
            startY += fontHeight;
            canvas.drawText(line2, w / 2, startY - fm1.top, paint);
        }

        // fontHeight is added once more to step past the last title line, whether that is line1 or
        // line2 after the earlier advance.
        startY = startY + fontHeight + titleBottomGap;

        // In the login case this line follows the title and every later optional section is
        // skipped, so the page shows only the title, this line and the login button.
        if (needLoginFreeRead) {
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(freePayWordSize);
            paint.setColor(colorFreePay);
            Paint.FontMetrics fm2 = paint.getFontMetrics();
            float freePayLineHeight = fm2.bottom - fm2.top;
            canvas.drawText(freeReadPrice, w / 2, startY - fm2.top, paint);
            startY = startY + freePayLineHeight + freePayBottomGap;
        }

        // Wraps the auto-subscribe prompt using measured character widths. The first line shares
        // its width with the check box and later lines get the full width between the box margins;
        // each line is stored as inclusive start and end indices in the two vectors.
        if (showAutoSubscribe && !needLoginFreeRead) {
            paint.setTextSize(tuiJianTipWordSize);
            paint.setColor(colorSubTip);

            int strLen = autoSubscribePrompt.length();
            float[] widths = new float[strLen];

            Vector<Integer> lineStartList = new Vector<Integer>();
            Vector<Integer> lineEndList = new Vector<Integer>();
            int lineNum = 0;

            int start = 0;
            float tmpW = 0;
            float width = (float) w - checkBoxLeftGap - checkBoxRightGap;
            float checkBoxWidth = checkBoxNormal.getIntrinsicWidth();
            float checkBoxHeight = checkBoxNormal.getIntrinsicHeight();
            float checkBoxTop = 0.0f;
            float checkBoxLeft = 0.0f;
            float checkBoxRight = 0.0f;
            float checkBoxBottom = 0.0f;

            paint.getTextWidths(autoSubscribePrompt, widths);
            for (int i = 0; i < strLen; i++) {
                if (tmpW + widths[i] > ((lineNum == 0) ? (width - checkBoxWidth) : width)) {
                    //英文单词不拆分
                    int end = i - 1;
                    char current = autoSubscribePrompt.charAt(end);
                    // When the last fitting character is 'V' the line ends one character earlier,
                    // and when it is 'I' it ends two characters earlier, moving those letters to
                    // the next line.
                    if (current == 'V') {
                        end = end - 1;
                    }
                    else if (current == 'I') {
                        end = end - 2;
                    }
                    lineStartList.add(start);
                    lineEndList.add(end);

                    lineNum++;
                    start = end + 1;
                    i = end + 1;
                    tmpW = 0.0f;
                    continue;
                }
                else {
                    tmpW = tmpW + widths[i];
                    continue;
                }
            }

            // Adds whatever remains as the last line. A prompt that fits entirely becomes this
            // single line, making lineNum 1.
            if (tmpW > 0) {
                lineStartList.add(start);
                lineEndList.add(strLen - 1);
                lineNum++;
            }

            Paint.FontMetrics fm2 = paint.getFontMetrics();
            float lineHeight = fm2.bottom - fm2.top;

            // Only the first line sits beside the check box, and box plus text are centered as one
            // unit. Example: w 1080, box 48 wide and text 600 wide give box left 216 and right
            // 264. The text starts 8 pixels later at 272, and that gap is not part of the
            // centering.
            String str = autoSubscribePrompt.substring(lineStartList.get(0), lineEndList.get(0) + 1);
            float strWidth = paint.measureText(str);
            checkBoxLeft = (w - checkBoxWidth - strWidth) / 2;
            checkBoxRight = checkBoxLeft + checkBoxWidth;
            // A box taller than the text line sets the row height and the text is centered in it.
            // Otherwise the box is centered within the text line.
            if (checkBoxHeight > lineHeight) {
                checkBoxTop = startY;
            }
            else {
                checkBoxTop = (lineHeight - checkBoxHeight) / 2f + startY;
            }
            checkBoxBottom = checkBoxTop + checkBoxHeight;

            // autoSubscribeRect first holds just the box bounds for drawing. It is then widened to
            // cover the first text line and, when the prompt wraps, extended down to the last
            // line.
            autoSubscribeRect.set(checkBoxLeft, checkBoxTop, checkBoxRight, checkBoxBottom);
            // checkBoxNormal holds the "select" drawable and checkBoxPress the "normal" one, so an
            // unselected state swaps in the latter before drawing.
            if (!autoSubscribeSelect) {
                checkBoxNormal = checkBoxPress;
            }
            checkBoxNormal.setBounds((int) autoSubscribeRect.left, (int) autoSubscribeRect.top, (int) autoSubscribeRect.right, (int) autoSubscribeRect.bottom);
            checkBoxNormal.draw(canvas);

            paint.setTextAlign(Paint.Align.LEFT);

            if (checkBoxHeight > lineHeight) {
                canvas.drawText(str, autoSubscribeRect.right + 8, (checkBoxHeight - lineHeight) / 2 + startY - fm2.top, paint);
                startY = startY + checkBoxHeight;
            }
            else {
                canvas.drawText(str, autoSubscribeRect.right + 8, startY - fm2.top, paint);
                startY = startY + lineHeight;
            }
            autoSubscribeRect.set(checkBoxLeft, checkBoxTop, strWidth + checkBoxRight, checkBoxBottom);

            paint.setTextAlign(Paint.Align.CENTER);
            // Continuation lines are centered across the page at full width, not aligned with the
            // text beside the box.
            if (lineNum > 1) {
                for (int i = 1; i < lineNum; i++) {
                    str = autoSubscribePrompt.substring(lineStartList.get(i), lineEndList.get(i) + 1);
                    canvas.drawText(str, w / 2, startY - fm2.top, paint);
                    startY = startY + lineHeight;
                }
                autoSubscribeRect.bottom = startY;
            }

            // The gap after the prompt matches the tuijianBottomGap counted in the centering sum.
            startY = startY + tuijianBottomGap;
        }

        // No setTextAlign call here: every path above leaves the paint center-aligned, which the w
        // / 2 label position needs. pay1Press1 ends up holding whichever drawable is drawn.
        pay1Rect.left = w / 2 - pay1btnWidth / 2f;
        if (!pay1Press) {
            pay1Press1 = pay1Normal;
        }

        pay1Rect.top = startY;
        pay1Rect.right = pay1Rect.left + pay1btnWidth;
        pay1Rect.bottom = pay1Rect.top + pay1btnHeight;
        pay1Press1.setBounds((int) pay1Rect.left, (int) pay1Rect.top, (int) pay1Rect.right, (int) pay1Rect.bottom);
        pay1Press1.draw(canvas);

        paint.setTextSize(pay1btnTextsize);
        paint.setColor(colorPay1);
        Paint.FontMetrics fm3 = paint.getFontMetrics();
        // Centers the label in the button: button middle, minus half the font box, minus fm.top.
        // Example: top 1000, height 100, fm.top -30 and fm.bottom 8 give 1000 + 50 - 19 + 30 =
        // 1061.
        canvas.drawText(pay1Prompt, w / 2, pay1btnHeight / 2f + startY - (fm3.bottom - fm3.top) / 2f - fm3.top, paint);

        startY = startY + pay1btnHeight;

        // The second button reuses the first button's width and height, with its own drawable,
        // color and text size.
        if (showPay2 && !needLoginFreeRead) {
            startY = startY + pay1btnBottomGap;
            paint.setTextAlign(Paint.Align.CENTER);
            pay2Rect.left = w / 2 - pay1btnWidth / 2f;
            if (!pay2Press) {
                pay2Press2 = pay2Normal;
            }

            pay2Rect.top = startY;
            pay2Rect.right = pay2Rect.left + pay1btnWidth;
            pay2Rect.bottom = pay2Rect.top + pay1btnHeight;
            pay2Press2.setBounds((int) pay2Rect.left, (int) pay2Rect.top, (int) pay2Rect.right, (int) pay2Rect.bottom);
            pay2Press2.draw(canvas);

            paint.setTextSize(pay2btnTextsize);
            paint.setColor(colorPay2);
            Paint.FontMetrics fm4 = paint.getFontMetrics();
            canvas.drawText(pay2Prompt, w / 2, pay1btnHeight / 2f + startY - (fm4.bottom - fm4.top) / 2f - fm4.top, paint);

            startY = startY + pay1btnHeight;
        }

        // The activities text is drawn as one centered line without wrapping.
        if (canShowActivities && !needLoginFreeRead) {
            startY = startY + pay1btnBottomGap;
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(activitiesTextSize);
            paint.setColor(colorActivities);
            Paint.FontMetrics fm2 = paint.getFontMetrics();
            float activitiesLineHeight = fm2.bottom - fm2.top;
            canvas.drawText(activitiesText, w / 2, startY - fm2.top, paint);
            startY = startY + activitiesLineHeight;
        }

        if (showBaoyueInfo && !needLoginFreeRead) {
            startY = startY + baoyueBottomGap;
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(baoyueTipTextSize);
            paint.setColor(colorBaoyueTip);
            Paint.FontMetrics fm2 = paint.getFontMetrics();
            float midHeight = fm2.bottom - fm2.top;
            // The "OR" divider: the word is centered and a line drawable of baoyueTipLineWidth,
            // one pixel high, is drawn across its vertical middle after it, so the line lies on
            // top of the text.
            canvas.drawText("OR", w / 2, startY - fm2.top, paint);

            float baoyueTipLineLeft = w / 2 - baoyueTipLineWidth / 2f;
            float baoyueTipLineTop = midHeight / 2f + startY;
            lineBaoyue.setBounds((int) baoyueTipLineLeft, (int) baoyueTipLineTop, (int) (baoyueTipLineLeft + baoyueTipLineWidth), (int) (baoyueTipLineTop + 1));
            lineBaoyue.draw(canvas);

            startY = startY + midHeight + baoyueTipBottomGap;

            // splitTwoLines keeps at most two lines of baoyueWordWidth, and characters past them
            // are not drawn.
            String[] baoyueText = splitTwoLines(baoyueInfo, baoyueWordWidth, baoyueContentTextSize);
            String baoyueLine1 = baoyueText[0];
            String baoyueLine2 = baoyueText[1];
            paint.setTextSize(baoyueContentTextSize);
            paint.setColor(colorBaoyueContent);
            Paint.FontMetrics fm5 = paint.getFontMetrics();
            float baoyueTextLineHeight = fm5.bottom - fm5.top;
            if (baoyueLine2 != null) {
                float baseline = startY - fm5.top;
                canvas.drawText(baoyueLine1, w / 2, baseline, paint);
                canvas.drawText(baoyueLine2, w / 2, baseline + baoyueTextLineHeight, paint);
            }
            else {
                float baseline = startY - fm5.top;
                canvas.drawText(baoyueLine1, w / 2, baseline, paint);
            }

            float baoyueContentMaxHeight = 0.0f;
            if (baoyueLine2 != null) {
                baoyueContentMaxHeight = 2f * baoyueTextLineHeight;
            }
            else {
                baoyueContentMaxHeight = baoyueTextLineHeight;
            }

            float baoyueLeft = w / 2 - baoyueWordWidth / 2f;
            // baoyueRect covers only the one or two drawn text lines across baoyueWordWidth, not
            // the baoyueMaxHeight reserved when centering the page.
            baoyueRect.set(baoyueLeft, startY, baoyueLeft + baoyueWordWidth, baoyueContentMaxHeight + startY);

            if (baoyueLine2 != null) {
                startY = startY + 2f * baoyueTextLineHeight;
            }
            else {
                startY = baoyueTextLineHeight + startY;
            }
        }

        // The bottom ad is scaled to the full page width with its aspect ratio kept, in integer
        // math, and anchored to the bottom edge. Example: a 720x200 bitmap on a 1080-wide page
        // gives realH 300, filling y = h - 300 to h.
        if (hasBuyAd) {
            Bitmap bigAdBitmap = bookCover.get(44);
            if (bigAdBitmap != null) {
                int bitmapW = bigAdBitmap.getWidth();
                int bitmapH = bigAdBitmap.getHeight();
                int realH = bitmapH * w / bitmapW;
                RectF buyAdRect = new RectF(0, h - realH, w, h);
                if (buyAdRects != null)
                    buyAdRects.put(44, buyAdRect);
                canvas.drawBitmap(bigAdBitmap, null, buyAdRect, null);

                String buyAd = buyAdInfo.get(44);
                if (TextUtils.isEmpty(buyAd)) {
                    buyAd = res.getString(R.string.ad_tuiguang);
                }
                paint.setTextSize(tuiguangAdTitleFontSize);
                paint.setColor(colorTuiguangAdTitle);
                // The label sits at the ad's left edge, tuiguangAdTitleTopMargin below the ad top.
                // Its x is the middle of its background, which relies on the center alignment left
                // by the sections above.
                float tuiguangTitleWidth = paint.measureText(buyAd) + tuiguangAdTitlePadding * 2;
                float buyAdTop = h - realH + tuiguangAdTitleTopMargin;
                tuiguangAdTitleBg.setBounds(0, (int) buyAdTop, (int) tuiguangTitleWidth, (int) (buyAdTop + tuiguangAdTitleBg.getIntrinsicHeight()));
                tuiguangAdTitleBg.draw(canvas);
                Paint.FontMetrics fm2 = paint.getFontMetrics();
                canvas.drawText(buyAd, tuiguangTitleWidth / 2f, buyAdTop + tuiguangAdTitleBg.getIntrinsicHeight() / 2 - (fm2.bottom - fm2.top) / 2f - fm2.top, paint);
            }
        }
        // On the first chapter with the full-page cover, the whole canvas is filled with
        // buyAdCoverColor over everything drawn so far; how much shows through depends on that
        // color's alpha.
        if (hasCover && firstChapter) {
            canvas.drawColor(buyAdCoverColor);
        }

        if (buyAdRects != null) {
            if (hasCover) {
                // The full-page ad area starts at two-thirds of the page or at the end of the
                // drawn controls, whichever is lower. Example: h 1920 gives tip 1280; content
                // ending at 1100 gives 1280..1920, and content ending at 1400 gives 1400..1920.
                float tip = h * 2 / 3f;
                float buyTop = startY < tip ? tip : startY;
                RectF buyAdRect = new RectF(0, buyTop, w, h);
                buyAdRects.put(42, buyAdRect);
            } else {
                buyAdRects.remove(42);
            }
        }
    }

    /**
     * Draws the same purchase page as drawChargePage, adding a chapter excerpt or a one-line
     * status between the title and the purchase controls when no full-page cover is shown. After
     * the title, the running position is drawY instead of startY, and the bottom ad's height is
     * capped by a dimension. Output rects and their preconditions match drawChargePage.
     */
    public static void drawChargePageWithContent(final Context context, Canvas canvas, String chapterName, final int w, final int h,
            boolean pay1Press, RectF pay1Rect, boolean pay2Press, RectF pay2Rect,
            boolean autoSubscribeSelect, RectF autoSubscribeRect, String priceInfo, boolean subscribeIng, RectF baoyueRect,
            String content, HashMap<Integer, Bitmap> bookCover, HashMap<Integer, String> buyAdInfo, HashMap<Integer, RectF> buyAdRects,
            boolean firstChapter) {
        if (buyAdRects != null)
            buyAdRects.clear();
        final Resources res = context.getResources();
        boolean hasBuyAd = false;
        boolean hasCover = false;
        if (bookCover != null) {
            // 44: 底部大图广告, 42: 全屏广告, 大图优先
            hasBuyAd = ServiceFacade.getInstance().isGuest() && bookCover.containsKey(44) && bookCover.get(44) != null;
            hasCover = !hasBuyAd && bookCover.containsKey(42) && bookCover.get(42) != null;
        }
        // content must not be null: it is dereferenced here and in the equals tests before the
        // empty check runs.
        content.split("\n");
        // 章节内容获取失败、为空或正在获取时，只显示一行提示
        boolean showContent = content.equals(res.getString(R.string.book_special_page_get_chapter_detail_failed)) || TextUtils.isEmpty(content) || content.equals(res.getString(R.string.book_special_page_get_chapter_detail_ing));
        // The free-read, single-free, auto-subscribe, activities, baoyue and button-label
        // decisions repeat drawChargePage step for step. A change to one of these rules has to be
        // made in both methods to keep the two pages consistent.
        String defaultFreeReadPrice = context.getString(R.string.book_special_page_get_free_read_info);
        String freeReadPrice = defaultFreeReadPrice;
        boolean needLoginFreeRead = false;
        if (BookSession.getInstance().hasFreeReadInfo()) {
            BaoyueInfo baoyue = BookDao.findBaoyueInfo(context, ServiceFacade.getInstance().getUserName(),
                    BookSession.getInstance().getFreeReadId());
            if (baoyue != null && baoyue.isValid()) {
                freeReadPrice = baoyue.getPrompt();
                if (TextUtils.isEmpty(freeReadPrice))
                    freeReadPrice = defaultFreeReadPrice;
                needLoginFreeRead = ServiceFacade.getInstance().isGuest() && !BookSession.getInstance().isRestricted();
            }
        }

        if (!needLoginFreeRead && BookSession.getInstance().hasSingleFreeInfo()) {
            BaoyueInfo baoyue = BookDao.findBaoyueInfo(context, ServiceFacade.getInstance().getUserName(),
                    BookSession.getInstance().getSingleFreeId());
            if (baoyue != null && baoyue.isValid()) {
                freeReadPrice = context.getString(R.string.book_special_page_get_single_free_read_info);
                needLoginFreeRead = ServiceFacade.getInstance().isGuest() && !BookSession.getInstance().isRestricted();
            }
        }
        int vipChapterStatus = BookSession.getInstance().getVipChapterStatus();
        boolean showAutoSubscribe = ((vipChapterStatus == 1) || ((vipChapterStatus == 0)
                && !BookSession.getInstance().isWholeBookCharge())) && !BookSession.getInstance().isRestricted()
                && !ServiceFacade.getInstance().isGuest();

        AppActivitiesInfo activitiesInfo = PrisApp.getInstance().getActivitiesInfo();
        String activitiesText;
        if (activitiesInfo != null) {
            activitiesText = activitiesInfo.getText();
        } else {
            activitiesText = "";
        }
        boolean canShowActivities = !TextUtils.isEmpty(activitiesText) && !BookSession.getInstance().isRestricted();

        String baoyueInfo = context.getString(R.string.book_special_page_get_baoyue_info);
        boolean showBaoyueInfo = false;
        if (BookSession.getInstance().hasBaoyueInfo()) {
            BaoyueInfo baoyue = BookDao.findBaoyueInfo(context, ServiceFacade.getInstance().getUserName(),
                    BookSession.getInstance().getBaoyueId());
            if (baoyue != null && baoyue.isValid()) {
                String description = baoyue.getPrompt();
                if (!TextUtils.isEmpty(description))
                    baoyueInfo = description;
                showBaoyueInfo = true;
            }
        }
        boolean showPay2 = vipChapterStatus == 1 || (vipChapterStatus == 0 && !BookSession.getInstance().isWholeBookCharge());

        String payPrompt = res.getString(R.string.book_special_page_get_price_ing);
        String pay2Prompt = res.getString(R.string.book_special_page_buy_some_chapter);
        if (!TextUtils.isEmpty(priceInfo))
            payPrompt = priceInfo;

        int digitStart = payPrompt.length();
        int digitEnd = 0;
        boolean hasDigit = false;
        for (int i = 0; i < payPrompt.length(); i++) {
            char ch = payPrompt.charAt(i);
            if (ch >= '0' && ch <= '9') {
                hasDigit = true;
                if (i <= digitStart) {
                    digitStart = i;
                }

                if (i >= digitEnd)
                    digitEnd = i;
            }
        }

        String pay1Prompt = null;
        if (needLoginFreeRead) {
            pay1Prompt = res.getString(R.string.book_special_page_login_free);
        }
        else {
            if (showPay2) {
                pay1Prompt = res.getString(R.string.book_special_page_buy_chapter);
            }
            else {
                pay1Prompt = res.getString(R.string.book_buy_all);
            }
        }

        if (hasDigit && !needLoginFreeRead) {
            pay1Prompt += priceInfo;
        }

        String autoSubscribePrompt = res.getString(R.string.auto_subscribe_when_vip_chapter);

        // Without the full-page cover, this start is replaced by the centered value computed
        // below.
        float startY = h / 4.025f;

        float titleFontSize = res.getDimension(R.dimen.book_special_page_title_word_size);
        float titleBottomGap = res.getDimension(R.dimen.book_special_page_charge_title_down_gap);

        float textContentSize = res.getDimension(R.dimen.book_small3_textsize);
        float localTextLeft = res.getDimension(R.dimen.book_pageview_leftpadding);
        // The first drawn line of each excerpt paragraph is shifted right by two font sizes.
        float localTextIndent = textContentSize * 2;
        float localTextLineSpace = res.getDimension(R.dimen.book_small3_linespace);
        // Height reserved for the excerpt when centering: four text sizes plus four line spaces.
        // Example: size 40 and space 10 reserve 200 pixels.
        float localTextMaxH = 4 * textContentSize + 4 * localTextLineSpace;
        float localContentMoveUpGap = res.getDimension(R.dimen.book_special_page_charge_content_up_gap);
        float localContentDetailDownGap = res.getDimension(R.dimen.book_special_page_charge_content_down_gap);

        float statusSize = res.getDimension(R.dimen.book_status_textsize);
        float statusLeft = res.getDimension(R.dimen.book_pageview_leftpadding);
        float statusTop = res.getDimension(R.dimen.book_pageview_toppadding);

        res.getDimension(R.dimen.book_special_page_charge_buy_tip_word_size);
        res.getDimension(R.dimen.book_special_page_charge_buy_tip_down_gap);
        float freePayWordSize = res.getDimension(R.dimen.book_special_page_charge_free_read_word_size);
        float freePayBottomGap = res.getDimension(R.dimen.book_special_page_charge_free_read_down_gap);
        float tuijianBottomGap = res.getDimension(R.dimen.book_special_page_auto_buy_down_gap);
        float pay1btnWidth = res.getDimension(R.dimen.book_special_page_charge_buy_btn_width);
        float pay1btnHeight = res.getDimension(R.dimen.book_special_page_charge_buy_btn_height);
        float pay1btnTextsize = res.getDimension(R.dimen.book_special_page_charge_buy_btn_word_size);
        float pay2btnTextsize = res.getDimension(R.dimen.book_special_page_charge_buy_some_btn_word_size);
        float pay1btnBottomGap = res.getDimension(R.dimen.book_special_page_charge_buy_btn_down_gap);
        float baoyueBottomGap = res.getDimension(R.dimen.book_special_page_charge_buy_btn_down_baoyue_gap);
        float activitiesTextSize = res.getDimension(R.dimen.book_special_page_charge_activities_word_size);
        res.getDimension(R.dimen.book_special_page_charge_activities_dowm_gap);
        float tuiJianTipWordSize = res.getDimension(R.dimen.book_special_page_charge_sub_tip_word_size);
        float checkBoxLeftGap = res.getDimension(R.dimen.book_special_page_charge_sub_tip_btn_left_margin);
        float checkBoxRightGap = res.getDimension(R.dimen.book_special_page_charge_sub_tip_btn_right_margin);
        res.getDimension(R.dimen.book_special_page_charge_sub_tip_down_gap);

        float baoyueTipTextSize = res.getDimension(R.dimen.book_special_page_charge_baoyue_tip_word_size);
        float baoyueTipLineWidth = res.getDimension(R.dimen.book_special_page_charge_baoyue_tip_line_width);
        float baoyueTipBottomGap = res.getDimension(R.dimen.book_special_page_charge_baoyue_tip_down_gap);
        res.getDimension(R.dimen.book_special_page_charge_baoyue_content_width);
        float baoyueMaxHeight = res.getDimension(R.dimen.book_special_page_charge_baoyue_content_height);
        float baoyueWordWidth = res.getDimension(R.dimen.book_special_page_charge_baoyue_word_width);
        res.getDimension(R.dimen.book_special_page_charge_baoyue_content_margin);
        float baoyueContentTextSize = res.getDimension(R.dimen.book_special_page_charge_baoyue_content_word_size);

        float tuiguangAdTitleTopMargin = res.getDimension(R.dimen.book_special_page_charge_login_ad_title_in_picture_top_margin);
        float tuiguangAdTitlePadding = res.getDimension(R.dimen.book_special_page_charge_login_ad_title_left_and_right_padding);
        float tuiguangAdTitleFontSize = res.getDimension(R.dimen.book_special_page_charge_login_ad_title_word_size);

        float fullAdBgTop = res.getDimension(R.dimen.book_special_page_charge_full_page_ad_bg_top_margin);
        float fullAdBgLeft = res.getDimension(R.dimen.book_special_page_charge_full_page_ad_bg_left_margin);
        float fullAdPadding = res.getDimension(R.dimen.book_special_page_charge_full_page_ad_title_left_and_right_padding);
        float fullAdFontSize = res.getDimension(R.dimen.book_special_page_charge_full_page_ad_title_word_size);

        int buyAdCoverColor = res.getColor(R.color.book_special_page_charge_buy_ad_cover_color);
        int colorTip = 0;
        int colorTitle = 0;
        int colorFreePay = 0;
        int colorActivities = 0;
        int colorPay1 = 0;
        int colorPay2 = 0;
        int colorSubTip = 0;
        int colorBaoyueTip = 0;
        int colorBaoyueContent = 0;
        int colorTuiguangAdTitle = 0;
        int colorFullAdTitle = 0;
        Drawable pay1Normal = null;
        Drawable pay1Press1 = null;
        Drawable pay2Normal = null;
        Drawable pay2Press2 = null;
        Drawable checkBoxNormal = null;
        Drawable checkBoxPress = null;
        Drawable lineBaoyue = null;
        Drawable tuiguangAdTitleBg = null;
        Drawable fullAdTitleBg = null;
        // Same resource-or-SkinManager choice as drawChargePage, keyed on the full-page cover.
        if (hasCover) {
            colorTip = res.getColor(R.color.book_special_page_charge_buy_tip_word_color);
            colorTitle = res.getColor(R.color.book_special_page_title_word_color);
            colorFreePay = res.getColor(R.color.book_special_page_charge_free_read_text_color);
            colorActivities = res.getColor(R.color.book_special_page_charge_activities_text_color);
            res.getColor(R.color.book_special_page_charge_buy_tip_info_word_color);
            res.getColor(R.color.book_special_page_charge_buy_tip_word_color);
            colorPay1 = res.getColor(R.color.book_special_page_charge_buy_tip_btn_word_color);
            colorPay2 = res.getColor(R.color.book_special_page_charge_buy_some_tip_btn_word_color);
            res.getColor(R.color.book_special_page_charge_or_word_color);
            res.getColor(R.color.book_special_page_charge_or_line_color);
            colorSubTip = res.getColor(R.color.book_special_page_charge_sub_tip_word_color);
            res.getColor(R.color.book_special_page_charge_sub_tip_btn_word_color);
            res.getColor(R.color.book_special_page_charge_activities_bg_color);
            colorBaoyueTip = res.getColor(R.color.book_special_page_charge_baoyue_tip_word_color);
            colorBaoyueContent = res.getColor(R.color.book_special_page_charge_baoyue_content_word_color);
            colorTuiguangAdTitle = res.getColor(R.color.book_special_page_charge_login_ad_title_word_color);
            colorFullAdTitle = res.getColor(R.color.book_special_page_charge_full_page_ad_title_word_color);
            pay1Normal = res.getDrawable(R.drawable.book_recommend_btn_normal);
            pay1Press1 = res.getDrawable(R.drawable.book_recommend_btn_press);
            pay2Normal = res.getDrawable(R.drawable.book_details_empty_btn_line_normal);
            pay2Press2 = res.getDrawable(R.drawable.book_details_empty_btn_line_press);
            checkBoxNormal = res.getDrawable(R.drawable.book_text_checkbox_select);
            checkBoxPress = res.getDrawable(R.drawable.book_text_checkbox_normal);
            lineBaoyue = res.getDrawable(R.drawable.book_special_baoyue_tip_line);
            res.getDrawable(R.drawable.book_special_baoyue_bg);
            res.getDrawable(R.drawable.book_special_baoyue_bg);
            tuiguangAdTitleBg = res.getDrawable(R.drawable.tuiguang_sign_bg);
            fullAdTitleBg = res.getDrawable(R.drawable.tuiguang_label);
        }
        else {
            colorTip = SkinManager.getInstance(context).getSkinColor(R.color.book_special_page_charge_buy_tip_word_color);
            colorTitle = SkinManager.getInstance(context).getSkinColor(R.color.book_special_page_title_word_color);
            colorFreePay = SkinManager.getInstance(context).getSkinColor(R.color.book_special_page_charge_free_read_text_color);
            colorActivities = SkinManager.getInstance(context).getSkinColor(R.color.book_special_page_charge_activities_text_color);
            SkinManager.getInstance(context).getSkinColor(R.color.book_special_page_charge_buy_tip_info_word_color);
            SkinManager.getInstance(context).getSkinColor(R.color.book_special_page_charge_buy_tip_word_color);
            colorPay1 = SkinManager.getInstance(context).getSkinColor(R.color.book_special_page_charge_buy_tip_btn_word_color);
            colorPay2 = SkinManager.getInstance(context).getSkinColor(R.color.book_special_page_charge_buy_some_tip_btn_word_color);
            SkinManager.getInstance(context).getSkinColor(R.color.book_special_page_charge_or_word_color);
            SkinManager.getInstance(context).getSkinColor(R.color.book_special_page_charge_or_line_color);
            colorSubTip = SkinManager.getInstance(context).getSkinColor(R.color.book_special_page_charge_sub_tip_word_color);
            res.getColor(R.color.book_special_page_charge_sub_tip_btn_word_color);
            SkinManager.getInstance(context).getSkinColor(R.color.book_special_page_charge_activities_bg_color);
            colorBaoyueTip = SkinManager.getInstance(context).getSkinColor(R.color.book_special_page_charge_baoyue_tip_word_color);
            colorBaoyueContent = SkinManager.getInstance(context).getSkinColor(R.color.book_special_page_charge_baoyue_content_word_color);
            colorTuiguangAdTitle = SkinManager.getInstance(context).getSkinColor(R.color.book_special_page_charge_login_ad_title_word_color);
            colorFullAdTitle = SkinManager.getInstance(context).getSkinColor(R.color.book_special_page_charge_full_page_ad_title_word_color);
            pay1Normal = SkinManager.getInstance(context).getSkinDrawable(R.drawable.book_recommend_btn_normal);
            pay1Press1 = SkinManager.getInstance(context).getSkinDrawable(R.drawable.book_recommend_btn_press);
            pay2Normal = SkinManager.getInstance(context).getSkinDrawable(R.drawable.book_details_empty_btn_line_normal);
            pay2Press2 = SkinManager.getInstance(context).getSkinDrawable(R.drawable.book_details_empty_btn_line_press);
            checkBoxNormal = SkinManager.getInstance(context).getSkinDrawable(R.drawable.book_text_checkbox_select);
            checkBoxPress = SkinManager.getInstance(context).getSkinDrawable(R.drawable.book_text_checkbox_normal);
            lineBaoyue = SkinManager.getInstance(context).getSkinDrawable(R.drawable.book_special_baoyue_tip_line);
            SkinManager.getInstance(context).getSkinDrawable(R.drawable.book_special_baoyue_bg);
            SkinManager.getInstance(context).getSkinDrawable(R.drawable.book_special_baoyue_bg);
            tuiguangAdTitleBg = SkinManager.getInstance(context).getSkinDrawable(R.drawable.tuiguang_sign_bg);
            fullAdTitleBg = SkinManager.getInstance(context).getSkinDrawable(R.drawable.tuiguang_label);
        }

        Paint paint = new Paint();
        // Same center-crop of the full-page cover and same corner label as drawChargePage.
        if (hasCover) {
            //有广告，画全屏广告封面
            float coverWidth = bookCover.get(42).getWidth();
            float coverHeight = bookCover.get(42).getHeight();
            float scale = 0.0f;
            float offsetX = 0.0f;
            float offsetY = 0.0f;
            float scaleX = w / coverWidth;
            float scaleY = h / coverHeight;

            if (scaleX >= scaleY) {
                scale = scaleX;
                offsetY = -(coverHeight * scaleX - h) / 2f;
            }
            else {
                scale = scaleY;
                offsetX = -(coverWidth * scaleY - w) / 2f;
            }

            Matrix bookCoverMatirx = new Matrix();
            bookCoverMatirx.postScale(scale, scale);
            bookCoverMatirx.postTranslate(offsetX, offsetY);
            canvas.drawBitmap(bookCover.get(42), bookCoverMatirx, null);

            String buyAd = buyAdInfo.get(42);
            if (TextUtils.isEmpty(buyAd)) {
                buyAd = res.getString(R.string.ad_tuiguang);
            }
            paint.setTextSize(fullAdFontSize);
            paint.setColor(colorFullAdTitle);
            paint.setTextAlign(Paint.Align.CENTER);
            float tuiguangTitleWidth = paint.measureText(buyAd) + fullAdPadding * 2;

            fullAdTitleBg.setBounds((int) fullAdBgLeft, (int) fullAdBgTop, (int) (fullAdBgLeft + tuiguangTitleWidth), (int) (fullAdBgTop + fullAdTitleBg.getIntrinsicHeight()));
            fullAdTitleBg.draw(canvas);
            Paint.FontMetrics fm2 = paint.getFontMetrics();
            canvas.drawText(buyAd, fullAdBgLeft + tuiguangTitleWidth / 2f, fullAdBgTop + fullAdTitleBg.getIntrinsicHeight() / 2 - (fm2.bottom - fm2.top) / 2f - fm2.top, paint);
        }
        String[] titleLine = splitTitle(context, showPay2 ? chapterName : (needLoginFreeRead ? BookSession.getInstance().getLoginFreeTitle() : res.getString(R.string.book_special_page_buy_all)), w);
        String line1 = titleLine[0];
        String line2 = titleLine[1];
        float top = 0.0f;

        // The centered start is computed only without the full-page cover. The base sum is the
        // title, the gap above the content, one content line, the gap below it and the first
        // button. When an excerpt is laid out (showContent false), localTextMaxH is added on top
        // of the optional sections.
        if (!hasCover) {
            if (hasCover) {
                // 广告的时候
                top = titleFontSize + titleBottomGap + pay1btnHeight;

            } else {
                // 本地的时候: 标题 + 内容上间距 + 一行内容 + 内容下间距 + pay1btn
                top = titleFontSize + localContentMoveUpGap
                        + textContentSize + localContentDetailDownGap
                        + pay1btnHeight;
            }
            if (line2 != null) {
                top = top + titleFontSize;
            }

            if (needLoginFreeRead) {
                top = top + freePayWordSize + freePayBottomGap;
            }

            if ((showPay2 && !needLoginFreeRead)) {
                top = top + pay1btnBottomGap + pay1btnHeight;
            }

            if (canShowActivities && !needLoginFreeRead) {
                top = top + pay1btnBottomGap + activitiesTextSize;
            }

            if ((showAutoSubscribe && !needLoginFreeRead)) {
                top = top + tuiJianTipWordSize + tuijianBottomGap;
            }

            if (showBaoyueInfo && !needLoginFreeRead) {
                top = top + baoyueBottomGap + baoyueTipTextSize + baoyueTipBottomGap + baoyueMaxHeight;
            }

            // 文章内容可以显示的时候 预留固定高度
            startY = (h - (!hasCover && !showContent ? top + localTextMaxH : top)) / 2f;
        }

        if (!showPay2 && !hasCover) {
            String bookNameFinal = chapterName;
            paint.setTextSize(statusSize);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setColor(colorTip);
            canvas.drawText(bookNameFinal, statusLeft, statusTop - DensityUtil.dip2px(context, 16.0f), paint);
        }

        paint.setTextSize(titleFontSize);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(colorTitle);
        Paint.FontMetrics fm1 = paint.getFontMetrics();
        canvas.drawText(line1, w / 2, startY - fm1.top, paint);
        float fontHeight = fm1.bottom - fm1.top;
        if (line2 != null) {
            startY += fontHeight;
            canvas.drawText(line2, w / 2, startY - fm1.top, paint);
        }
        // titleEndY is the bottom of the last title line. Everything below is placed from drawY.
        float titleEndY = startY + fontHeight;
        float drawY;
        // With the full-page cover, no excerpt or status line is drawn and the controls follow the
        // title gap.
        if (hasCover) {
            drawY = titleEndY + titleBottomGap;
        } else {
            float contentY = titleEndY + localContentMoveUpGap;
            paint.setTextSize(textContentSize);
            paint.setColor(colorTitle);
            Paint.FontMetrics fm2 = paint.getFontMetrics();

            if (showContent) {
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(content, w / 2, contentY - fm2.top, paint);
            }
            else {
                paint.setTextAlign(Paint.Align.LEFT);
                float lineHeight = fm2.bottom - fm2.top;

                // layoutContent gets the page width minus localTextLeft on each side, with 2 *
                // localTextLeft reserved on each paragraph's first line. It returns null only for
                // empty content, and showContent sends that case to the single-line branch.
                List<TextBlock> blockMap = layoutContent(content, w - 2f * localTextLeft, textContentSize, 2f * localTextLeft);
                List<LineSegment> lineSegments = new ArrayList<LineSegment>();
                // 最多画5行内容
                for (int i = 0; i < blockMap.size(); i++) {
                    // The five-segment cap is tested only in the inner loop. Later paragraphs are
                    // still visited once the cap is reached, but they add nothing.
                    for (int j = 0; j < blockMap.get(i).getSegmentCount() && lineSegments.size() < 5; j++) {
                        LineSegment lineSegment = blockMap.get(i).getSegment(j);
                        lineSegments.add(lineSegment);
                        float tmpX = 0;
                        // A paragraph's first segment turns the current y into a baseline by
                        // subtracting fm2.top and starts at the indent. Later segments move down
                        // by a line height plus the line space from the previous baseline.
                        if (j == 0) {
                            tmpX = localTextLeft + localTextIndent;
                            contentY -= fm2.top;
                        }
                        else {
                            contentY += lineHeight + localTextLineSpace;
                            tmpX = localTextLeft;
                        }

                        // Characters are drawn one at a time so the spacing stored by
                        // layoutParagraph is applied. Zero-width characters are skipped, which is
                        // how trimmed edge spaces disappear, and a "-" follows any character
                        // marked lineBreak.
                        for (int k = 0; k < (lineSegment.endOffset - lineSegment.startOffset + 1); k++) {
                            CharInfo charInfo = blockMap.get(i).getChar(lineSegment.startOffset + k);

                            if (charInfo.isDisplayable() && charInfo.width != 0.0f) {
                                canvas.drawText(String.valueOf(charInfo.value), tmpX, contentY, paint);
                                tmpX = tmpX + charInfo.width + charInfo.spacing;
                                if (charInfo.lineBreak) {
                                    canvas.drawText("-", tmpX, contentY, paint);
                                }
                            }
                        }
                    }
                }
            }
            // contentY is the last drawn baseline when an excerpt was drawn, and the top of the
            // status line otherwise.
            drawY = contentY + localContentDetailDownGap;
        }

        // From here the sections repeat drawChargePage with drawY as the running position.
        if (needLoginFreeRead) {
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(freePayWordSize);
            paint.setColor(colorFreePay);
            Paint.FontMetrics fm2 = paint.getFontMetrics();
            float freePayLineHeight = fm2.bottom - fm2.top;
            canvas.drawText(freeReadPrice, w / 2, drawY - fm2.top, paint);
            drawY = drawY + freePayLineHeight + freePayBottomGap;
        }

        // Same wrapping, check-box placement and rect widening as the auto-subscribe block of
        // drawChargePage.
        if (showAutoSubscribe && !needLoginFreeRead) {
            paint.setTextSize(tuiJianTipWordSize);
            paint.setColor(colorSubTip);

            int strLen = autoSubscribePrompt.length();
            float[] widths = new float[strLen];

            Vector<Integer> lineStartList = new Vector<Integer>();
            Vector<Integer> lineEndList = new Vector<Integer>();
            int lineNum = 0;

            int start = 0;
            float tmpW = 0;
            float width = (float) w - checkBoxLeftGap - checkBoxRightGap;
            float checkBoxWidth = checkBoxNormal.getIntrinsicWidth();
            float checkBoxHeight = checkBoxNormal.getIntrinsicHeight();
            float checkBoxTop = 0.0f;
            float checkBoxLeft = 0.0f;
            float checkBoxRight = 0.0f;
            float checkBoxBottom = 0.0f;

            paint.getTextWidths(autoSubscribePrompt, widths);
            for (int i = 0; i < strLen; i++) {
                if (tmpW + widths[i] > ((lineNum == 0) ? (width - checkBoxWidth) : width)) {
                    //英文单词不拆分
                    int end = i - 1;
                    char current = autoSubscribePrompt.charAt(end);
                    if (current == 'V') {
                        end = end - 1;
                    }
                    else if (current == 'I') {
                        end = end - 2;
                    }
                    lineStartList.add(start);
                    lineEndList.add(end);

                    lineNum++;
                    start = end + 1;
                    i = end + 1;
                    tmpW = 0.0f;
                    continue;
                }
                else {
                    tmpW = tmpW + widths[i];
                    continue;
                }
            }

            if (tmpW > 0) {
                lineStartList.add(start);
                lineEndList.add(strLen - 1);
                lineNum++;
            }

            Paint.FontMetrics fm2 = paint.getFontMetrics();
            float lineHeight = fm2.bottom - fm2.top;

            String str = autoSubscribePrompt.substring(lineStartList.get(0), lineEndList.get(0) + 1);
            float strWidth = paint.measureText(str);
            checkBoxLeft = (w - checkBoxWidth - strWidth) / 2;
            checkBoxRight = checkBoxLeft + checkBoxWidth;
            if (checkBoxHeight > lineHeight) {
                checkBoxTop = drawY;
            }
            else {
                checkBoxTop = (lineHeight - checkBoxHeight) / 2f + drawY;
            }
            checkBoxBottom = checkBoxTop + checkBoxHeight;

            autoSubscribeRect.set(checkBoxLeft, checkBoxTop, checkBoxRight, checkBoxBottom);
            if (!autoSubscribeSelect) {
                checkBoxNormal = checkBoxPress;
            }
            checkBoxNormal.setBounds((int) autoSubscribeRect.left, (int) autoSubscribeRect.top, (int) autoSubscribeRect.right, (int) autoSubscribeRect.bottom);
            checkBoxNormal.draw(canvas);

            paint.setTextAlign(Paint.Align.LEFT);

            if (checkBoxHeight > lineHeight) {
                canvas.drawText(str, autoSubscribeRect.right + 8, (checkBoxHeight - lineHeight) / 2 + drawY - fm2.top, paint);
                drawY = drawY + checkBoxHeight;
            }
            else {
                canvas.drawText(str, autoSubscribeRect.right + 8, drawY - fm2.top, paint);
                drawY = drawY + lineHeight;
            }
            autoSubscribeRect.set(checkBoxLeft, checkBoxTop, strWidth + checkBoxRight, checkBoxBottom);

            paint.setTextAlign(Paint.Align.CENTER);
            if (lineNum > 1) {
                for (int i = 1; i < lineNum; i++) {
                    str = autoSubscribePrompt.substring(lineStartList.get(i), lineEndList.get(i) + 1);
                    canvas.drawText(str, w / 2, drawY - fm2.top, paint);
                    drawY = drawY + lineHeight;
                }
                autoSubscribeRect.bottom = drawY;
            }

            drawY = drawY + tuijianBottomGap;
        }

        // Alignment is set explicitly here, not inherited from the sections above.
        paint.setTextAlign(Paint.Align.CENTER);
        pay1Rect.left = w / 2 - pay1btnWidth / 2f;
        if (!pay1Press) {
            pay1Press1 = pay1Normal;
        }

        pay1Rect.top = drawY;
        pay1Rect.right = pay1Rect.left + pay1btnWidth;
        pay1Rect.bottom = pay1Rect.top + pay1btnHeight;
        pay1Press1.setBounds((int) pay1Rect.left, (int) pay1Rect.top, (int) pay1Rect.right, (int) pay1Rect.bottom);
        pay1Press1.draw(canvas);

        paint.setTextSize(pay1btnTextsize);
        paint.setColor(colorPay1);
        Paint.FontMetrics fm3 = paint.getFontMetrics();
        canvas.drawText(pay1Prompt, w / 2, pay1btnHeight / 2f + drawY - (fm3.bottom - fm3.top) / 2f - fm3.top, paint);

        drawY = drawY + pay1btnHeight;

        if (showPay2 && !needLoginFreeRead) {
            drawY = drawY + pay1btnBottomGap;
            paint.setTextAlign(Paint.Align.CENTER);
            pay2Rect.left = w / 2 - pay1btnWidth / 2f;
            if (!pay2Press) {
                pay2Press2 = pay2Normal;
            }

            pay2Rect.top = drawY;
            pay2Rect.right = pay2Rect.left + pay1btnWidth;
            pay2Rect.bottom = pay2Rect.top + pay1btnHeight;
            pay2Press2.setBounds((int) pay2Rect.left, (int) pay2Rect.top, (int) pay2Rect.right, (int) pay2Rect.bottom);
            pay2Press2.draw(canvas);

            paint.setTextSize(pay2btnTextsize);
            paint.setColor(colorPay2);
            Paint.FontMetrics fm4 = paint.getFontMetrics();
            canvas.drawText(pay2Prompt, w / 2, pay1btnHeight / 2f + drawY - (fm4.bottom - fm4.top) / 2f - fm4.top, paint);

            drawY = drawY + pay1btnHeight;
        }

        if (canShowActivities && !needLoginFreeRead) {
            drawY = drawY + pay1btnBottomGap;
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(activitiesTextSize);
            paint.setColor(colorActivities);
            Paint.FontMetrics fm2 = paint.getFontMetrics();
            float activitiesLineHeight = fm2.bottom - fm2.top;
            canvas.drawText(activitiesText, w / 2, drawY - fm2.top, paint);
            drawY = drawY + activitiesLineHeight;
        }

        if (showBaoyueInfo && !needLoginFreeRead) {
            drawY = drawY + baoyueBottomGap;
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(baoyueTipTextSize);
            paint.setColor(colorBaoyueTip);
            Paint.FontMetrics fm2 = paint.getFontMetrics();
            float midHeight = fm2.bottom - fm2.top;
            canvas.drawText("OR", w / 2, drawY - fm2.top, paint);

            float baoyueTipLineLeft = w / 2 - baoyueTipLineWidth / 2f;
            float baoyueTipLineTop = midHeight / 2f + drawY;
            lineBaoyue.setBounds((int) baoyueTipLineLeft, (int) baoyueTipLineTop, (int) (baoyueTipLineLeft + baoyueTipLineWidth), (int) (baoyueTipLineTop + 1));
            lineBaoyue.draw(canvas);

            drawY = drawY + midHeight + baoyueTipBottomGap;

            String[] baoyueText = splitTwoLines(baoyueInfo, baoyueWordWidth, baoyueContentTextSize);
            String baoyueLine1 = baoyueText[0];
            String baoyueLine2 = baoyueText[1];
            paint.setTextSize(baoyueContentTextSize);
            paint.setColor(colorBaoyueContent);
            Paint.FontMetrics fm5 = paint.getFontMetrics();
            float baoyueTextLineHeight = fm5.bottom - fm5.top;
            if (baoyueLine2 != null) {
                float baseline = drawY - fm5.top;
                canvas.drawText(baoyueLine1, w / 2, baseline, paint);
                canvas.drawText(baoyueLine2, w / 2, baseline + baoyueTextLineHeight, paint);
            }
            else {
                float baseline = drawY - fm5.top;
                canvas.drawText(baoyueLine1, w / 2, baseline, paint);
            }

            float baoyueContentMaxHeight = 0.0f;
            if (baoyueLine2 != null) {
                baoyueContentMaxHeight = 2f * baoyueTextLineHeight;
            }
            else {
                baoyueContentMaxHeight = baoyueTextLineHeight;
            }

            float baoyueLeft = w / 2 - baoyueWordWidth / 2f;
            baoyueRect.set(baoyueLeft, drawY, baoyueLeft + baoyueWordWidth, baoyueContentMaxHeight + drawY);

            if (baoyueLine2 != null) {
                drawY = drawY + 2f * baoyueTextLineHeight;
            }
            else {
                drawY = baoyueTextLineHeight + drawY;
            }
        }

        if (hasBuyAd) {
            Bitmap bigAdBitmap = bookCover.get(44);
            if (bigAdBitmap != null) {
                int bitmapW = bigAdBitmap.getWidth();
                int bitmapH = bigAdBitmap.getHeight();
                int realH = bitmapH * w / bitmapW;
                // The height is capped by a dimension. The bitmap is stretched into the rect, so a
                // capped ad is drawn with its aspect ratio changed. Example: a 720x400 bitmap at
                // width 1080 gives 600, and a 450 cap squeezes it to 1080x450.
                realH = Math.min(realH, (int) res.getDimension(R.dimen.book_special_page_bottom_ad_maxheight));
                RectF buyAdRect = new RectF(0, h - realH, w, h);
                if (buyAdRects != null)
                    buyAdRects.put(44, buyAdRect);
                canvas.drawBitmap(bigAdBitmap, null, buyAdRect, null);

                String buyAd = buyAdInfo.get(44);
                if (TextUtils.isEmpty(buyAd)) {
                    buyAd = res.getString(R.string.ad_tuiguang);
                }
                // Center alignment is set here so the label's x is the middle of its background.
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTextSize(tuiguangAdTitleFontSize);
                paint.setColor(colorTuiguangAdTitle);
                float tuiguangTitleWidth = paint.measureText(buyAd) + tuiguangAdTitlePadding * 2;
                float buyAdTop = h - realH + tuiguangAdTitleTopMargin;
                tuiguangAdTitleBg.setBounds(0, (int) buyAdTop, (int) tuiguangTitleWidth, (int) (buyAdTop + tuiguangAdTitleBg.getIntrinsicHeight()));
                tuiguangAdTitleBg.draw(canvas);
                Paint.FontMetrics fm2 = paint.getFontMetrics();
                canvas.drawText(buyAd, tuiguangTitleWidth / 2f, buyAdTop + tuiguangAdTitleBg.getIntrinsicHeight() / 2 - (fm2.bottom - fm2.top) / 2f - fm2.top, paint);
            }
        }
        if (hasCover && firstChapter) {
            canvas.drawColor(buyAdCoverColor);
        }

        if (buyAdRects != null) {
            if (hasCover) {
                float tip = h * 2 / 3f;
                // The full-page ad area begins at drawY or at two-thirds of the height, whichever
                // is lower on the page.
                float buyTop = drawY < tip ? tip : drawY;
                RectF buyAdRect = new RectF(0, buyTop, w, h);
                buyAdRects.put(42, buyAdRect);
            } else {
                buyAdRects.remove(42);
            }
        }
    }

    /**
     * Draws the download-failure page: a title of up to two lines, a fixed network-failure tip and
     * a reload button whose bounds are written into reloadRect. The block is centered vertically
     * from a height sum and drawn top-down with startY. drawLocalErrorPage, drawLackMoneyPage,
     * drawNoNetPage, drawSubscribeFailPage and drawAddBookshelfPage repeat this layout with their
     * own texts, dimensions and colors.
     */
    public static void drawDownloadErrorPage(final Context context, Canvas canvas, String title, final int w, final int h, boolean reloadPressed, RectF reloadRect) {
        final Resources res = context.getResources();
        String reload = res.getString(R.string.reload_book);
        String info = res.getString(R.string.net_connect_fail);

        float titleWordSize = res.getDimension(R.dimen.book_special_page_title_word_size);
        float titleBottomGap = res.getDimension(R.dimen.book_special_page_download_error_title_bottom_gap);
        float tipWordSize = res.getDimension(R.dimen.book_special_page_download_error_tip_word_size);
        float tipBottomGap = res.getDimension(R.dimen.book_special_page_download_error_tip_bottom_gap);
        float btnWidth = res.getDimension(R.dimen.book_special_page_download_error_reload_btn_width);
        float btnHeight = res.getDimension(R.dimen.book_special_page_download_error_reload_btn_height);
        float btnWordSize = res.getDimension(R.dimen.book_special_page_download_error_reload_word_size);

        int titleColor = SkinManager.getInstance(context).getSkinColor(R.color.book_special_page_title_word_color);
        int tipColor = SkinManager.getInstance(context).getSkinColor(R.color.book_special_page_download_error_tip_word_color);
        int btnWordcolor = SkinManager.getInstance(context).getSkinColor(R.color.book_special_page_charge_buy_tip_btn_word_color);

        Drawable btnNormal = SkinManager.getInstance(context).getSkinDrawable(R.drawable.book_recommend_btn_normal);
        Drawable btnPress = SkinManager.getInstance(context).getSkinDrawable(R.drawable.book_recommend_btn_press);

        String[] titleLine = splitTitle(context, title, w);
        String line1 = titleLine[0];
        String line2 = titleLine[1];

        float top = 0.0f;

        // The centering sum counts each text line as its text size, plus another title size when
        // the title wraps. Example: h 1920 and a total of 400 give startY 760.
        top += titleWordSize + titleBottomGap + tipWordSize + tipBottomGap + btnHeight;
        if (line2 != null) {
            top = top + titleWordSize;
        }

        float startY = (h - top) / 2f;

        Paint paint = new Paint();
        paint.setTextSize(titleWordSize);
        paint.setColor(titleColor);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm1 = paint.getFontMetrics();
        float fontHeight = fm1.bottom - fm1.top;
        // Title lines are placed with the same top-of-font-box idiom as the charge page: baseline
        // = startY - fm1.top.
        canvas.drawText(line1, w / 2, startY - fm1.top, paint);
        if (line2 != null) {
            startY += fontHeight;
            canvas.drawText(line2, w / 2, startY - fm1.top, paint);
        }

        startY = startY + fontHeight + titleBottomGap;

        paint.setTextSize(tipWordSize);
        paint.setColor(tipColor);
        Paint.FontMetrics fm2 = paint.getFontMetrics();
        canvas.drawText(info, w / 2, startY - fm2.top, paint);
        // The advance past the tip uses the metric font box height, not the text size counted in
        // the centering sum.
        startY = startY + fm2.bottom - fm2.top + tipBottomGap;

        float l = w / 2 - btnWidth / 2f;

        // btnPress ends up as the drawable that is drawn: the pressed one only while reloadPressed
        // is true.
        if (!reloadPressed) {
            btnPress = btnNormal;
        }
        // reloadRect keeps float bounds, while the drawable gets them truncated to ints.
        reloadRect.set(l, startY, l + btnWidth, startY + btnHeight);
        btnPress.setBounds((int) reloadRect.left, (int) reloadRect.top, (int) reloadRect.right, (int) reloadRect.bottom);
        btnPress.draw(canvas);

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(btnWordcolor);
        paint.setTextSize(btnWordSize);
        Paint.FontMetrics fm3 = paint.getFontMetrics();
        // Centers the label vertically in the button: top + height / 2 - fontBoxHeight / 2 -
        // fm.top.
        canvas.drawText(reload, w / 2, btnHeight / 2f + startY - (fm3.bottom - fm3.top) / 2f - fm3.top, paint);
    }

    /**
     * Splits content at line feeds, strips each piece's leading and trailing whitespace with
     * pattern, drops pieces that end up empty, and lays each out with a left-aligned last line
     * (alignment 2 matches neither special case). Returns null for null or empty content, and an
     * empty list when every line is blank.
     */
    private static List<TextBlock> layoutContent(String content, float width, float fontSize, float indent) {
        List<TextBlock> blocks;
        if (TextUtils.isEmpty(content)) {
            blocks = null;
        } else {
            String[] paragraphs = content.split("\n");
            blocks = new ArrayList<TextBlock>();
            for (int i = 0; i < paragraphs.length; i++) {
                String paragraph = pattern.matcher(paragraphs[i]).replaceAll("");
                if (!TextUtils.isEmpty(paragraph)) {
                    blocks.add(layoutParagraph(paragraph, fontSize, width, indent, 2));
                }
            }
        }
        return blocks;
    }

    /**
     * Greedily fits characters into at most two lines of width textW using measured widths, and
     * drops anything past the second line. Example: "abcdefgh" with 10-pixel characters and textW
     * 35 gives "abc" and "def", and "gh" is lost. Null or empty text gives {"", null}.
     */
    private static String[] splitTwoLines(String text, float textW, float fontSize) {
        String line1 = null;
        String line2 = null;
        int end = 0;
        boolean boom = false;
        int start = 0;
        int strLen = 0;

        if (!TextUtils.isEmpty(text)) {

            Paint paint = new Paint();
            paint.setTextSize(fontSize);
            start = 0;
            strLen = text.length();
            float[] widths = new float[strLen];
            paint.getTextWidths(text, widths);
            float tmpW = 0;

            for (int i = 0; i < strLen; i++) {
                // The test is strictly greater, so a character that brings the total to exactly
                // textW still fits.
                if (tmpW + widths[i] > textW) {
                    end = i - 1;
                    boom = true;
                    break;
                }
                tmpW += widths[i];
            }

            int end2 = 0;
            boolean foundEnd2 = false;
            int start2 = 0;
            if (boom) {
                tmpW = 0;
                start2 = end + 1;
                for (int i = start2; i < strLen; i++) {
                    if (tmpW + widths[i] > textW) {
                        end2 = i - 1;
                        foundEnd2 = true;
                        break;
                    }
                    tmpW += widths[i];
                }
                // When the rest fits in the second line, that line runs to the end of the text.
                if (!foundEnd2) {
                    end2 = strLen - 1;
                }
            }
            else {
                //只有一行
                end = strLen - 1;
            }

            line1 = text.substring(start, end + 1);
            // end2 keeps its initial 0 when there is no second line, so 0 also means "no line2".
            if (end2 != 0) {
                line2 = text.substring(start2, end2 + 1);
            }
        }
        else {
            line1 = "";
        }

        return new String[] {line1, line2};
    }

    /**
     * Uses the same two-line greedy split as splitTwoLines, measured with the title text size. The
     * line width is the page width minus the title's left and right margins.
     */
    private static String[] splitTitle(Context context, String text, int w) {
        String line1 = null;
        String line2 = null;
        int end = 0;
        boolean boom = false;
        int start = 0;
        int strLen = 0;

        if (!TextUtils.isEmpty(text)) {
            final Resources res = context.getResources();
            float titleWordSize = res.getDimension(R.dimen.book_special_page_title_word_size);
            float leftTextGap = res.getDimension(R.dimen.book_special_page_title_left_margin);
            float rightTextGap = res.getDimension(R.dimen.book_special_page_title_right_margin);

            float textW = w - leftTextGap - rightTextGap;

            Paint paint = new Paint();
            paint.setTextSize(titleWordSize);
            start = 0;
            strLen = text.length();
            float[] widths = new float[strLen];
            paint.getTextWidths(text, widths);
            float tmpW = 0;

            for (int i = 0; i < strLen; i++) {
                if (tmpW + widths[i] > textW) {
                    end = i - 1;
                    boom = true;
                    break;
                }
                tmpW += widths[i];
            }

            int end2 = 0;
            boolean foundEnd2 = false;
            int start2 = 0;
            if (boom) {
                tmpW = 0;
                start2 = end + 1;
                for (int i = start2; i < strLen; i++) {
                    if (tmpW + widths[i] > textW) {
                        end2 = i - 1;
                        foundEnd2 = true;
                        break;
                    }
                    tmpW += widths[i];
                }
                if (!foundEnd2) {
                    end2 = strLen - 1;
                }
            }
            else {
                //只有一行
                end = strLen - 1;
            }

            line1 = text.substring(start, end + 1);
            if (end2 != 0) {
                line2 = text.substring(start2, end2 + 1);
            }
        }
        else {
            line1 = "";
        }

        return new String[] {line1, line2};
    }

    /**
     * Same layout as drawDownloadErrorPage, with the local-load-failure tip and the local-error
     * dimensions and colors.
     */
    public static void drawLocalErrorPage(final Context context, Canvas canvas, String title, final int w, final int h, boolean reloadPressed, RectF reloadRect) {
        final Resources res = context.getResources();
        String reload = res.getString(R.string.reload_book);
        String info = res.getString(R.string.local_book_chapter_load_fail);

        float titleWordSize = res.getDimension(R.dimen.book_special_page_title_word_size);
        float titleBottomGap = res.getDimension(R.dimen.book_special_page_local_error_title_bottom_gap);
        float tipWordSize = res.getDimension(R.dimen.book_special_page_local_error_tip_word_size);
        float tipBottomGap = res.getDimension(R.dimen.book_special_page_local_error_tip_bottom_gap);
        float btnWidth = res.getDimension(R.dimen.book_special_page_local_error_reload_btn_width);
        float btnHeight = res.getDimension(R.dimen.book_special_page_local_error_reload_btn_height);
        float btnWordSize = res.getDimension(R.dimen.book_special_page_local_error_reload_word_size);

        int titleColor = SkinManager.getInstance(context).getSkinColor(R.color.book_special_page_title_word_color);
        int tipColor = SkinManager.getInstance(context).getSkinColor(R.color.book_special_page_local_error_tip_word_color);
        int btnWordcolor = SkinManager.getInstance(context).getSkinColor(R.color.book_special_page_charge_buy_tip_btn_word_color);

        Drawable btnNormal = SkinManager.getInstance(context).getSkinDrawable(R.drawable.book_recommend_btn_normal);
        Drawable btnPress = SkinManager.getInstance(context).getSkinDrawable(R.drawable.book_recommend_btn_press);

        String[] titleLine = splitTitle(context, title, w);
        String line1 = titleLine[0];
        String line2 = titleLine[1];

        float top = 0.0f;

        top += titleWordSize + titleBottomGap + tipWordSize + tipBottomGap + btnHeight;
        if (line2 != null) {
            top = top + titleWordSize;
        }

        float startY = (h - top) / 2f;

        Paint paint = new Paint();
        paint.setTextSize(titleWordSize);
        paint.setColor(titleColor);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm1 = paint.getFontMetrics();
        float fontHeight = fm1.bottom - fm1.top;
        canvas.drawText(line1, w / 2, startY - fm1.top, paint);
        if (line2 != null) {
            startY += fontHeight;
            canvas.drawText(line2, w / 2, startY - fm1.top, paint);
        }

        startY = startY + fontHeight + titleBottomGap;

        paint.setTextSize(tipWordSize);
        paint.setColor(tipColor);
        Paint.FontMetrics fm2 = paint.getFontMetrics();
        canvas.drawText(info, w / 2, startY - fm2.top, paint);
        startY = startY + fm2.bottom - fm2.top + tipBottomGap;

        float l = w / 2 - btnWidth / 2f;

        if (!reloadPressed) {
            btnPress = btnNormal;
        }
        reloadRect.set(l, startY, l + btnWidth, startY + btnHeight);
        btnPress.setBounds((int) reloadRect.left, (int) reloadRect.top, (int) reloadRect.right, (int) reloadRect.bottom);
        btnPress.draw(canvas);

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(btnWordcolor);
        paint.setTextSize(btnWordSize);
        Paint.FontMetrics fm3 = paint.getFontMetrics();
        canvas.drawText(reload, w / 2, btnHeight / 2f + startY - (fm3.bottom - fm3.top) / 2f - fm3.top, paint);
    }

    /**
     * Draws the chapter-downloading page: title, a progress bar and a loading caption. progressMap
     * is read by the book id for a whole-book charge and by chapterId otherwise. Its value is
     * parsed as a float, so a non-numeric entry throws NumberFormatException.
     */
    public static void drawDownloadingPage(final Context context, Canvas canvas, String title, String chapterId, final int w, final int h,
            HashMap<String, String> progressMap) {
        final Resources res = context.getResources();
        float titleWordSize = res.getDimension(R.dimen.book_special_page_title_word_size);
        float titleBottomGap = res.getDimension(R.dimen.book_special_page_download_title_down_gap);
        res.getDimension(R.dimen.book_special_page_download_tip_left_margin);
        float tipWordSize = res.getDimension(R.dimen.book_special_page_download_tip_word_size);
        float tipBottomGap = res.getDimension(R.dimen.book_special_page_download_tip_down_gap);
        float progressWidth = res.getDimension(R.dimen.book_special_page_download_progress_width);
        float progressHeight = res.getDimension(R.dimen.book_special_page_download_progress_height);
        float progressBottomGap = res.getDimension(R.dimen.book_special_page_download_progress_bottom_gap);
        float progressTipWordSize = res.getDimension(R.dimen.book_special_page_download_progress_tip_word_size);

        int titleColor = SkinManager.getInstance(context).getSkinColor(R.color.book_special_page_title_word_color);
        SkinManager.getInstance(context).getSkinColor(R.color.book_special_page_download_tip_word_color);
        res.getColor(R.color.book_special_page_download_tip_money_word_color);
        int progressForegroundColor = res.getColor(R.color.book_special_page_download_progress_foreground_color);
        int progressBackgroundColor = res.getColor(R.color.book_special_page_download_progress_background_color);
        int progressTipColor = SkinManager.getInstance(context).getSkinColor(R.color.book_special_page_download_progress_tip_word_color);

        String[] titleLine = splitTitle(context, title, w);
        String line1 = titleLine[0];
        String line2 = titleLine[1];

        float top = titleBottomGap + titleWordSize + tipWordSize + tipBottomGap + progressHeight + progressBottomGap + progressTipWordSize;
        if (line2 != null) {
            top = top + titleWordSize;
        }
        float startY = (h - top) / 2f;

        Paint paint = new Paint();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(titleColor);
        paint.setTextSize(titleWordSize);
        Paint.FontMetrics fm1 = paint.getFontMetrics();
        canvas.drawText(line1, w / 2, startY - fm1.top, paint);
        float fontHeight = fm1.bottom - fm1.top;
        if (line2 != null) {
            startY += fontHeight;
            canvas.drawText(line2, w / 2, startY - fm1.top, paint);
        }

        // startY now sits below the title; the bar follows after tipBottomGap.
        startY = startY + fontHeight;

        String progressText;
        if (BookSession.getInstance().isWholeBookCharge()) {
            progressText = progressMap.get(BookSession.getInstance().getBookId());
        } else {
            progressText = progressMap.get(chapterId);
        }
        // 进度条从 20/120 开始显示
        float progress = progressText != null ? (Float.parseFloat(progressText) + 20.0f) / 120.0f : 0.16666667f;

        // progress maps a value p to (p + 20) / 120. A missing entry gives 20/120, "40" fills half
        // the bar and "100" fills it; larger values draw the foreground past the bar's right end.
        startY = startY + tipBottomGap;
        paint.setColor(progressBackgroundColor);
        float progressLeft = (w - progressWidth) / 2f;
        // The background bar is drawn first, then the foreground at the same height over it, from
        // the same left edge out to progressWidth * progress.
        canvas.drawRect(progressLeft, startY, progressLeft + progressWidth, startY + progressHeight, paint);
        paint.setColor(progressForegroundColor);
        canvas.drawRect(progressLeft, startY, progressLeft + progressWidth * progress, startY + progressHeight, paint);

        paint.setTextSize(progressTipWordSize);
        paint.setColor(progressTipColor);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm2 = paint.getFontMetrics();
        // The caption's font box starts progressBottomGap below the bar.
        canvas.drawText(res.getString(R.string.loading_the_chapter), w / 2,
                startY + progressHeight + progressBottomGap - fm2.top, paint);
    }

    /**
     * Same layout as drawDownloadErrorPage, with the insufficient-balance tip and a recharge
     * button whose bounds go into rechargeRect.
     */
    public static void drawLackMoneyPage(final Context context, Canvas canvas, String title, final int w, final int h, boolean rechargePressed, RectF rechargeRect) {
        final Resources res = context.getResources();
        String recharge = res.getString(R.string.book_recharge);
        String info = res.getString(R.string.lack_money_and_subscribe_fail);

        float titleWordSize = res.getDimension(R.dimen.book_special_page_title_word_size);
        float titleBottomGap = res.getDimension(R.dimen.book_special_page_lack_money_title_bottom_gap);
        float tipWordSize = res.getDimension(R.dimen.book_special_page_lack_money_tip_word_size);
        float tipBottomGap = res.getDimension(R.dimen.book_special_page_lack_money_tip_bottom_gap);
        float btnWidth = res.getDimension(R.dimen.book_special_page_lack_money_recharge_btn_width);
        float btnHeight = res.getDimension(R.dimen.book_special_page_lack_money_recharge_btn_height);
        float btnWordSize = res.getDimension(R.dimen.book_special_page_lack_money_recharge_word_size);

        int titleColor = SkinManager.getInstance(context).getSkinColor(R.color.book_special_page_title_word_color);
        int tipColor = SkinManager.getInstance(context).getSkinColor(R.color.book_special_page_lack_money_tip_word_color);
        int btnWordcolor = SkinManager.getInstance(context).getSkinColor(R.color.book_special_page_charge_buy_tip_btn_word_color);

        Drawable btnNormal = SkinManager.getInstance(context).getSkinDrawable(R.drawable.book_recommend_btn_normal);
        Drawable btnPress = SkinManager.getInstance(context).getSkinDrawable(R.drawable.book_recommend_btn_press);

        String[] titleLine = splitTitle(context, title, w);
        String line1 = titleLine[0];
        String line2 = titleLine[1];

        float top = 0.0f;

        top += titleWordSize + titleBottomGap + tipWordSize + tipBottomGap + btnHeight;
        if (line2 != null) {
            top = top + titleWordSize;
        }

        float startY = (h - top) / 2f;

        Paint paint = new Paint();
        paint.setTextSize(titleWordSize);
        paint.setColor(titleColor);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm1 = paint.getFontMetrics();
        float fontHeight = fm1.bottom - fm1.top;
        canvas.drawText(line1, w / 2, startY - fm1.top, paint);
        if (line2 != null) {
            startY += fontHeight;
            canvas.drawText(line2, w / 2, startY - fm1.top, paint);
        }

        startY = startY + fontHeight + titleBottomGap;

        paint.setTextSize(tipWordSize);
        paint.setColor(tipColor);
        Paint.FontMetrics fm2 = paint.getFontMetrics();
        canvas.drawText(info, w / 2, startY - fm2.top, paint);
        startY = startY + fm2.bottom - fm2.top + tipBottomGap;

        float l = w / 2 - btnWidth / 2f;

        if (!rechargePressed) {
            btnPress = btnNormal;
        }
        rechargeRect.set(l, startY, l + btnWidth, startY + btnHeight);
        btnPress.setBounds((int) rechargeRect.left, (int) rechargeRect.top, (int) rechargeRect.right, (int) rechargeRect.bottom);
        btnPress.draw(canvas);

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(btnWordcolor);
        paint.setTextSize(btnWordSize);
        Paint.FontMetrics fm3 = paint.getFontMetrics();
        canvas.drawText(recharge, w / 2, btnHeight / 2f + startY - (fm3.bottom - fm3.top) / 2f - fm3.top, paint);
    }

    /**
     * Same layout with the no-network tip and a retry button written to retryRect. The tip reuses
     * the charge page's tip color.
     */
    public static void drawNoNetPage(final Context context, Canvas canvas, String title, final int w, final int h, boolean retryPressed, RectF retryRect) {
        String info = context.getString(R.string.net_connect_fail_and_try_to_click_screen);
        String retry = context.getString(R.string.subscribe_book_again);
        final Resources res = context.getResources();

        float titleWordSize = res.getDimension(R.dimen.book_special_page_title_word_size);
        float titleBottomGap = res.getDimension(R.dimen.book_special_page_no_net_title_bottom_gap);
        float tipWordSize = res.getDimension(R.dimen.book_special_page_no_net_tip_word_size);
        float btnWidth = res.getDimension(R.dimen.book_special_page_no_net_try_btn_width);
        float btnHeight = res.getDimension(R.dimen.book_special_page_no_net_try_btn_height);
        float btnWordSize = res.getDimension(R.dimen.book_special_page_no_net_try_word_size);
        float tipBottomGap = res.getDimension(R.dimen.book_special_page_no_net_tip_bottom_gap);

        int titleColor = SkinManager.getInstance(context).getSkinColor(R.color.book_special_page_title_word_color);
        int tipColor = SkinManager.getInstance(context).getSkinColor(R.color.book_special_page_charge_buy_tip_word_color);
        int btnWordcolor = SkinManager.getInstance(context).getSkinColor(R.color.book_special_page_charge_buy_tip_btn_word_color);

        Drawable btnNormal = SkinManager.getInstance(context).getSkinDrawable(R.drawable.book_recommend_btn_normal);
        Drawable btnPress = SkinManager.getInstance(context).getSkinDrawable(R.drawable.book_recommend_btn_press);

        String[] titleLine = splitTitle(context, title, w);
        String line1 = titleLine[0];
        String line2 = titleLine[1];

        float top = 0.0f;

        top += titleWordSize + titleBottomGap + tipWordSize + tipBottomGap + btnHeight;
        if (line2 != null) {
            top = top + titleWordSize;
        }

        float startY = (h - top) / 2f;

        Paint paint = new Paint();
        paint.setTextSize(titleWordSize);
        paint.setColor(titleColor);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm1 = paint.getFontMetrics();
        float fontHeight = fm1.bottom - fm1.top;
        canvas.drawText(line1, w / 2, startY - fm1.top, paint);
        if (line2 != null) {
            startY += fontHeight;
            canvas.drawText(line2, w / 2, startY - fm1.top, paint);
        }

        startY = startY + fontHeight + titleBottomGap;

        paint.setTextSize(tipWordSize);
        paint.setColor(tipColor);
        Paint.FontMetrics fm2 = paint.getFontMetrics();
        canvas.drawText(info, w / 2, startY - fm2.top, paint);
        startY = startY + fm2.bottom - fm2.top + tipBottomGap;

        float l = w / 2 - btnWidth / 2f;

        if (!retryPressed) {
            btnPress = btnNormal;
        }
        retryRect.set(l, startY, l + btnWidth, startY + btnHeight);
        btnPress.setBounds((int) retryRect.left, (int) retryRect.top, (int) retryRect.right, (int) retryRect.bottom);
        btnPress.draw(canvas);

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(btnWordcolor);
        paint.setTextSize(btnWordSize);
        Paint.FontMetrics fm3 = paint.getFontMetrics();
        canvas.drawText(retry, w / 2, btnHeight / 2f + startY - (fm3.bottom - fm3.top) / 2f - fm3.top, paint);
    }

    /**
     * Same layout, with the caller's info as the tip and a retry button written to retryRect.
     */
    public static void drawSubscribeFailPage(final Context context, Canvas canvas, String title, String info, final int w, final int h, boolean retryPressed, RectF retryRect) {
        final Resources res = context.getResources();
        String retry = res.getString(R.string.subscribe_book_again);

        float titleWordSize = res.getDimension(R.dimen.book_special_page_title_word_size);
        float titleBottomGap = res.getDimension(R.dimen.book_special_page_subscribe_fail_title_bottom_gap);
        float tipWordSize = res.getDimension(R.dimen.book_special_page_subscribe_fail_tip_word_size);
        float tipBottomGap = res.getDimension(R.dimen.book_special_page_subscribe_fail_tip_bottom_gap);
        float btnWidth = res.getDimension(R.dimen.book_special_page_subscribe_fail_try_btn_width);
        float btnHeight = res.getDimension(R.dimen.book_special_page_subscribe_fail_try_btn_height);
        float btnWordSize = res.getDimension(R.dimen.book_special_page_subscribe_fail_try_word_size);

        int titleColor = SkinManager.getInstance(context).getSkinColor(R.color.book_special_page_title_word_color);
        int tipColor = SkinManager.getInstance(context).getSkinColor(R.color.book_special_page_subscribe_fail_tip_word_color);
        int btnWordcolor = SkinManager.getInstance(context).getSkinColor(R.color.book_special_page_charge_buy_tip_btn_word_color);

        Drawable btnNormal = SkinManager.getInstance(context).getSkinDrawable(R.drawable.book_recommend_btn_normal);
        Drawable btnPress = SkinManager.getInstance(context).getSkinDrawable(R.drawable.book_recommend_btn_press);

        String[] titleLine = splitTitle(context, title, w);
        String line1 = titleLine[0];
        String line2 = titleLine[1];

        float top = 0.0f;

        top += titleWordSize + titleBottomGap + tipWordSize + tipBottomGap + btnHeight;
        if (line2 != null) {
            top = top + titleWordSize;
        }

        float startY = (h - top) / 2f;

        Paint paint = new Paint();
        paint.setTextSize(titleWordSize);
        paint.setColor(titleColor);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm1 = paint.getFontMetrics();
        float fontHeight = fm1.bottom - fm1.top;
        canvas.drawText(line1, w / 2, startY - fm1.top, paint);
        if (line2 != null) {
            startY += fontHeight;
            canvas.drawText(line2, w / 2, startY - fm1.top, paint);
        }

        startY = startY + fontHeight + titleBottomGap;

        paint.setTextSize(tipWordSize);
        paint.setColor(tipColor);
        Paint.FontMetrics fm2 = paint.getFontMetrics();
        canvas.drawText(info, w / 2, startY - fm2.top, paint);
        startY = startY + fm2.bottom - fm2.top + tipBottomGap;

        float l = w / 2 - btnWidth / 2f;

        if (!retryPressed) {
            btnPress = btnNormal;
        }
        retryRect.set(l, startY, l + btnWidth, startY + btnHeight);
        btnPress.setBounds((int) retryRect.left, (int) retryRect.top, (int) retryRect.right, (int) retryRect.bottom);
        btnPress.draw(canvas);

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(btnWordcolor);
        paint.setTextSize(btnWordSize);
        Paint.FontMetrics fm3 = paint.getFontMetrics();
        canvas.drawText(retry, w / 2, btnHeight / 2f + startY - (fm3.bottom - fm3.top) / 2f - fm3.top, paint);
    }

    /**
     * Draws one line of loading text with its baseline at half the page height; the font box
     * itself is not centered. Size and color come straight from resources, not through
     * SkinManager.
     */
    public static void drawLoadingPage(final Context context, Canvas canvas, final int w, final int h) {
        String loading = context.getString(R.string.book_special_page_loading);
        final Resources res = context.getResources();
        float tipWordSize = res.getDimension(R.dimen.book_special_page_blank_tip_word_size);
        int tipColor = res.getColor(R.color.book_special_page_blank_tip_word_color);
        Paint paint = new Paint();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(tipWordSize);
        paint.setColor(tipColor);
        float startY = h / 2;
        canvas.drawText(loading, w / 2, startY, paint);
    }

    /**
     * Same one-line layout as drawLoadingPage, with the chapter-not-exist text, size and color.
     */
    public static void drawChapterNotExistPage(final Context context, Canvas canvas, final int w, final int h) {
        String info = context.getString(R.string.this_chapter_not_exsit);
        float tipWordSize = context.getResources().getDimension(R.dimen.book_special_page_chapter_not_exist_tip_word_size);
        int tipColor = context.getResources().getColor(R.color.book_special_page_chapter_not_exist_tip_word_color);
        Paint paint = new Paint();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(tipWordSize);
        paint.setColor(tipColor);
        float startY = h / 2;
        canvas.drawText(info, w / 2, startY, paint);
    }

    /**
     * Same layout as drawDownloadErrorPage, prompting to add the book to the bookshelf, with the
     * button's bounds written to addRect.
     */
    public static void drawAddBookshelfPage(final Context context, Canvas canvas, String title, final int w, final int h, boolean addPressed, RectF addRect) {
        final Resources res = context.getResources();
        String addBookshelf = res.getString(R.string.add_bookshelf);
        String info = res.getString(R.string.read_this_chapter_after_add_bookshelf);

        float titleWordSize = res.getDimension(R.dimen.book_special_page_title_word_size);
        float titleBottomGap = res.getDimension(R.dimen.book_special_page_add_bookshelf_title_bottom_gap);
        float tipWordSize = res.getDimension(R.dimen.book_special_page_add_bookshelf_tip_word_size);
        float tipBottomGap = res.getDimension(R.dimen.book_special_page_add_bookshelf_tip_bottom_gap);
        float btnWidth = res.getDimension(R.dimen.book_special_page_add_bookshelf_btn_width);
        float btnHeight = res.getDimension(R.dimen.book_special_page_add_bookshelf_btn_height);
        float btnWordSize = res.getDimension(R.dimen.book_special_page_add_bookshelf_word_size);

        int titleColor = SkinManager.getInstance(context).getSkinColor(R.color.book_special_page_title_word_color);
        int tipColor = SkinManager.getInstance(context).getSkinColor(R.color.book_special_page_add_bookshelf_tip_word_color);
        int btnWordcolor = SkinManager.getInstance(context).getSkinColor(R.color.book_special_page_charge_buy_tip_btn_word_color);

        Drawable btnNormal = SkinManager.getInstance(context).getSkinDrawable(R.drawable.book_recommend_btn_normal);
        Drawable btnPress = SkinManager.getInstance(context).getSkinDrawable(R.drawable.book_recommend_btn_press);

        String[] titleLine = splitTitle(context, title, w);
        String line1 = titleLine[0];
        String line2 = titleLine[1];

        float top = 0.0f;

        top += titleWordSize + titleBottomGap + tipWordSize + tipBottomGap + btnHeight;
        if (line2 != null) {
            top = top + titleWordSize;
        }

        float startY = (h - top) / 2f;

        Paint paint = new Paint();
        paint.setTextSize(titleWordSize);
        paint.setColor(titleColor);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm1 = paint.getFontMetrics();
        float fontHeight = fm1.bottom - fm1.top;
        canvas.drawText(line1, w / 2, startY - fm1.top, paint);
        if (line2 != null) {
            startY += fontHeight;
            canvas.drawText(line2, w / 2, startY - fm1.top, paint);
        }

        startY = startY + fontHeight + titleBottomGap;

        paint.setTextSize(tipWordSize);
        paint.setColor(tipColor);
        Paint.FontMetrics fm2 = paint.getFontMetrics();
        canvas.drawText(info, w / 2, startY - fm2.top, paint);
        startY = startY + fm2.bottom - fm2.top + tipBottomGap;

        float l = w / 2 - btnWidth / 2f;

        if (!addPressed) {
            btnPress = btnNormal;
        }
        addRect.set(l, startY, l + btnWidth, startY + btnHeight);
        btnPress.setBounds((int) addRect.left, (int) addRect.top, (int) addRect.right, (int) addRect.bottom);
        btnPress.draw(canvas);

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(btnWordcolor);
        paint.setTextSize(btnWordSize);
        Paint.FontMetrics fm3 = paint.getFontMetrics();
        canvas.drawText(addBookshelf, w / 2, btnHeight / 2f + startY - (fm3.bottom - fm3.top) / 2f - fm3.top, paint);
    }

    /**
     * 把Paragraph组装到给定宽度的line中
     *
     * @param paragraph 文字段落
     * @param fontSize 字体大小
     * @param width 实际的宽度
     * @param indent 首行缩进
     * @param layoutAlign 最后一行的对齐方式: 4 右对齐, 1 居中
     * @return 包含所有line的TextBlock
     */
    private static TextBlock layoutParagraph(String paragraph, float fontSize, float width, float indent, int layoutAlign) {
        // The returned TextBlock owns the CharInfo entries. This method writes width, spacing and
        // lineBreak into them and appends LineSegments, and every draw loop in this file reads
        // those values back.
        TextBlock textBlock = new TextBlock(paragraph);
        Paint paint = new Paint();
        paint.setTextSize(fontSize);
        // A hyphen's width is reserved when looking for a split inside an English word, because a
        // "-" is drawn after the first part.
        float hyphenWidth = paint.measureText("-");
        int lineStart = 0;
        int totalCharNum = textBlock.getCharListSize();
        TextRun textRun = null;
        Vector<TextRun> textRunVec = new Vector<TextRun>();

        // First pass: groups characters into TextRuns, the units that the second pass keeps on one
        // line except for split English words. Letters and digits each form runs of their own
        // kind, capped at a line width. A left punctuation mark starts a run that the next letter,
        // digit or normal character joins. Trailing punctuation attaches to the run before it when
        // the result fits.
        for (int i = 0; i < totalCharNum; i++) {
            CharInfo tmpCharInfo = textBlock.getChar(i);
            if (tmpCharInfo.isDisplayable()) {
                tmpCharInfo.width = paint.measureText(String.valueOf(tmpCharInfo.value));
            }

            if (tmpCharInfo.kind == CharKind.ENGLISH) {
                if (null == textRun) {
                    textRun = new TextRun();
                    textRun.charType = CharType.ENGLISH;
                    textRun.accumulate(tmpCharInfo, i);
                }
                else if (textRun.charType == CharType.LEFT_PUNCTUATION) {
                    textRun.charType = CharType.ENGLISH;
                    textRun.accumulate(tmpCharInfo, i);
                }
                else if (textRun.charType != CharType.ENGLISH) {
                    textRunVec.add(textRun);
                    textRun = new TextRun();
                    textRun.charType = CharType.ENGLISH;
                    textRun.accumulate(tmpCharInfo, i);
                }
                else {
                    // The cap is width minus indent while the first run is being built, else
                    // width. A letter run that would exceed it is cut, so a word longer than a
                    // line spans several runs.
                    if (tmpCharInfo.width + textRun.width > ((textRunVec.size() == 0) ? (width - indent) : width)) {
                        textRunVec.add(textRun);
                        textRun = new TextRun();
                        textRun.charType = CharType.ENGLISH;
                        textRun.accumulate(tmpCharInfo, i);
                    }
                    else {
                        textRun.accumulate(tmpCharInfo, i);
                    }
                }
            }
            else if (tmpCharInfo.kind == CharKind.DIGIT) {
                if (null == textRun) {
                    textRun = new TextRun();
                    textRun.charType = CharType.DIGIT;
                    textRun.accumulate(tmpCharInfo, i);
                }
                else if (textRun.charType == CharType.LEFT_PUNCTUATION) {
                    textRun.charType = CharType.DIGIT;
                    textRun.accumulate(tmpCharInfo, i);
                }
                else if (textRun.charType != CharType.DIGIT) {
                    textRunVec.add(textRun);
                    textRun = new TextRun();
                    textRun.charType = CharType.DIGIT;
                    textRun.accumulate(tmpCharInfo, i);
                }
                else {
                    if (tmpCharInfo.width + textRun.width > ((textRunVec.size() == 0) ? (width - indent) : width)) {
                        textRunVec.add(textRun);
                        textRun = new TextRun();
                        textRun.charType = CharType.DIGIT;
                        textRun.accumulate(tmpCharInfo, i);
                    }
                    else {
                        textRun.accumulate(tmpCharInfo, i);
                    }
                }
            }
            else if (tmpCharInfo.kind == CharKind.PUNCTUATION) {
                if (null == textRun) {
                    textRun = new TextRun();
                    textRun.charType = CharType.PUNCTUATION;
                    textRun.accumulate(tmpCharInfo, i);
                }
                else {
                    // Inside a number, a comma or period followed by a digit stays in the digit
                    // run; for example "3.14" stays one run when it fits.
                    if (textRun.charType == CharType.DIGIT && (tmpCharInfo.value == '，'
                            || tmpCharInfo.value == ',' || tmpCharInfo.value == '.') && i < totalCharNum - 1
                            && (textBlock.getChar(i + 1).isDigit())
                            && (tmpCharInfo.width + textRun.width <= (textRunVec.size() == 0 ? (width - indent) : width))) {
                        textRun.accumulate(tmpCharInfo, i);
                        continue;
                    }
                    // Punctuation after the last digit of a number joins that number's run, like
                    // the "," in "42,".
                    if (textRun.charType == CharType.DIGIT && (i == totalCharNum - 1 ||
                            (i < totalCharNum - 1 && !(textBlock.getChar(i + 1).isDigit())))
                            && (tmpCharInfo.width + textRun.width <= (textRunVec.size() == 0 ? (width - indent) : width))) {
                        textRun.accumulate(tmpCharInfo, i);
                        continue;
                    }

                    // Inside an English word, a ’ or . followed by a letter stays in the word's
                    // run.
                    if (textRun.charType == CharType.ENGLISH && (tmpCharInfo.value == '’' || tmpCharInfo.value ==
                            '.') && i < totalCharNum - 1 && (textBlock.getChar(i + 1).isEnglish())
                            && (tmpCharInfo.width + textRun.width <= (textRunVec.size() == 0 ? (width - indent) : width))) {
                        textRun.accumulate(tmpCharInfo, i);
                        continue;
                    }

                    // Punctuation ending an English word joins it, like the "." after "end".
                    if (textRun.charType == CharType.ENGLISH && (i == totalCharNum - 1 ||
                            (i < totalCharNum - 1 && !(textBlock.getChar(i + 1).isEnglish())))
                            && (tmpCharInfo.width + textRun.width <= (textRunVec.size() == 0 ? (width - indent) : width))) {
                        textRun.accumulate(tmpCharInfo, i);
                        continue;
                    }

                    // Punctuation after a normal character joins that run. Each joining case here
                    // requires the result to fit the line cap.
                    if (textRun.charType == CharType.NORMAL
                            && (tmpCharInfo.width + textRun.width <= (textRunVec.size() == 0 ? (width - indent) : width))) {
                        textRun.accumulate(tmpCharInfo, i);
                        continue;
                    }

                    // A punctuation mark that joins nothing starts its own PUNCTUATION run, which
                    // the second pass handles specially when it overflows a line.
                    textRunVec.add(textRun);
                    textRun = new TextRun();
                    textRun.charType = CharType.PUNCTUATION;
                    textRun.accumulate(tmpCharInfo, i);
                }
            }
            else if (tmpCharInfo.kind == CharKind.LEFT_PUNCTUATION) {
                if (null == textRun) {
                    textRun = new TextRun();
                    textRun.charType = CharType.LEFT_PUNCTUATION;
                    textRun.accumulate(tmpCharInfo, i);
                }
                else {
                    // Left punctuation always closes the current run and opens a new one.
                    textRunVec.add(textRun);
                    textRun = new TextRun();
                    textRun.charType = CharType.LEFT_PUNCTUATION;
                    textRun.accumulate(tmpCharInfo, i);
                }
            }
            else {
                // Every other character starts its own NORMAL run unless the current run is left
                // punctuation, so normal text can break between any two characters.
                if (null == textRun) {
                    textRun = new TextRun();
                    textRun.charType = CharType.NORMAL;
                    textRun.accumulate(tmpCharInfo, i);
                }
                else {
                    // An apostrophe or hyphen between English letters stays in the word's run, as
                    // in "don't" or "well-known".
                    if (textRun.charType == CharType.ENGLISH && (tmpCharInfo.value == '\'' || tmpCharInfo.value == '-')
                            && (i < totalCharNum - 1 && (textBlock.getChar(i + 1).isEnglish()))
                            && (tmpCharInfo.width + textRun.width <= (textRunVec.size() == 0 ? (width - indent) : width))) {
                        textRun.accumulate(tmpCharInfo, i);
                        continue;
                    }

                    if (textRun.charType == CharType.LEFT_PUNCTUATION) {
                        textRun.charType = CharType.NORMAL;
                        textRun.accumulate(tmpCharInfo, i);
                    }
                    else {
                        textRunVec.add(textRun);
                        textRun = new TextRun();
                        textRun.charType = CharType.NORMAL;
                        textRun.accumulate(tmpCharInfo, i);
                    }

                }
            }
        }

        // The run still being built is added after the loop, so the vector covers every character.
        if (null != textRun) {
            textRunVec.add(textRun);
        }

        int textRunNum = textRunVec.size();
        int firstRunIndex = 0;
        // Second pass: fills lines run by run. lineWidth starts at the indent for the first line
        // and at 0 after each break. When a run overflows, the branch below moves index back to
        // the last run that stays on this line (or splits a word), then a LineSegment is emitted
        // and justified.
        float lineWidth = indent;
        for (int index = 0; index < textRunNum; index++) {
            TextRun tmpRun = textRunVec.get(index);
            if (tmpRun.width + lineWidth > width) {
                // An overflowing punctuation run should not open the next line, so the code looks
                // back for runs to carry down with it: up to two punctuation runs in a row, then
                // one more run. Example: runs [..., "A", ","] with "," overflowing: if "A" plus
                // "," fit a line and index is not 1, the line ends before "A" and "A," opens the
                // next one.
                if (tmpRun.charType == CharType.PUNCTUATION) {
                    //检查当前标点之前的标点是否要换行
                    boolean needFeed = false;
                    int tmpIndex = index - 1;
                    float punctuationWidth = 0.0f;
                    int punctuationCount = 0;
                    float newLineWidth = lineWidth;
                    while (tmpIndex >= 0 && punctuationCount < 3) {
                        TextRun preRun = textRunVec.get(tmpIndex);
                        punctuationWidth += preRun.width;
                        if (preRun.charType == CharType.PUNCTUATION) {
                            if (punctuationCount != 2) {
                                punctuationCount++;
                                tmpIndex--;
                                continue;
                            }
                            newLineWidth = lineWidth - punctuationWidth;
                            needFeed = newLineWidth > 0;
                        }
                        else if (index != 1 && tmpRun.width + punctuationWidth <= width) {
                            //平常文字优先
                            newLineWidth = lineWidth - punctuationWidth;
                            needFeed = newLineWidth > 0;
                        }
                        break;
                    }
                    // A feed needs newLineWidth > 0 so the line keeps some content, and the index
                    // != 1 check above keeps run 0 from being carried off the paragraph's first
                    // line. Without a feed, only the punctuation run itself moves down.
                    if (needFeed) {
                        index = tmpIndex - 1;
                        lineWidth = newLineWidth;
                    }
                    else {
                        index--;
                    }
                }
                else if (tmpRun.charType == CharType.ENGLISH) {
                    // 找到当前行放不下的第一个字符
                    int breakPos = 0;
                    // For an overflowing English run, breakPos is the first character that no
                    // longer fits once a hyphen's width is reserved. Example: width 300, lineWidth
                    // 250, hyphen 6 and "hello" at 10 per letter give totals 266, 276, 286, 296,
                    // and "o" would reach 306, so breakPos is 4.
                    float maxWidth = lineWidth + hyphenWidth;
                    for (int k = 0; k < tmpRun.endIndex - tmpRun.startIndex + 1; k++) {
                        CharInfo charInfo = textBlock.getChar(tmpRun.startIndex + k);
                        if (charInfo.width + maxWidth > width) {
                            breakPos = k;
                            break;
                        }
                        maxWidth += charInfo.width;
                    }
                    // breakPos 0 means not even the first letter fits next to a hyphen, and the
                    // whole word moves to the next line.
                    if (breakPos == 0) {
                        index--;
                    }
                    else {
                        //应为是英文 因此判断是否可以按照断字断行规则断开
                        StringBuffer buffer = new StringBuffer();
                        for (int k = 0; k < (tmpRun.endIndex - tmpRun.startIndex + 1); k++) {
                            buffer.append(textBlock.getChar(tmpRun.startIndex + k).value);
                        }
                        // The checker is built from the word's own characters and decides which
                        // split positions are allowed.
                        BreakChecker checker = BreakCheckerProvider.getInstance().createChecker(buffer.toString());
                        // When the checker allows breakPos, the word is split into characters [0,
                        // breakPos) and [breakPos, end]. In the example "hell" stays with a
                        // hyphen, "o" moves down and lineWidth becomes 296.
                        if (checker.canBreakAt(breakPos)) {
                            //满足断字断行的规则，因此拆分textrun
                            TextRun newTextRun1 = new TextRun();
                            newTextRun1.charType = CharType.ENGLISH;
                            for (int k = 0; k < breakPos; k++) {
                                CharInfo charInfo = textBlock.getChar(tmpRun.startIndex + k);
                                newTextRun1.accumulate(charInfo, tmpRun.startIndex + k);
                                if (k == breakPos - 1) {
                                    // If the first part already ends in '-', no extra hyphen is
                                    // drawn and its reserved width is taken back; otherwise
                                    // lineBreak makes the draw loops add one.
                                    if (charInfo.value == '-') {
                                        maxWidth -= hyphenWidth;
                                    }
                                    else {
                                        charInfo.lineBreak = true;
                                    }
                                }
                            }
                            TextRun newTextRun2 = new TextRun();
                            newTextRun2.charType = CharType.ENGLISH;
                            for (int k = breakPos; k < (tmpRun.endIndex - tmpRun.startIndex + 1); k++) {
                                newTextRun2.accumulate(textBlock.getChar(tmpRun.startIndex + k), tmpRun.startIndex + k);
                            }
                            // The run is replaced by its two halves and textRunNum grows by one.
                            // index still points at the first half, so the segment ends there and
                            // the second half opens the next line.
                            textRunVec.remove(index);
                            textRunVec.add(index, newTextRun1);
                            textRunVec.add(index + 1, newTextRun2);
                            lineWidth = maxWidth;
                            textRunNum++;
                        }
                        else {
                            //从前面找 可以拆分的位置
                            int curFirstRule = findLineBreak(checker, breakPos);
                            if (curFirstRule > 0) {
                                //把这个英文单词断开 然后折行
                                for (int k = curFirstRule; k < breakPos; k++) {
                                    maxWidth -= textBlock.getChar(tmpRun.startIndex + k).width;
                                }

                                TextRun newTextRun1 = new TextRun();
                                newTextRun1.charType = CharType.ENGLISH;
                                for (int k = 0; k < curFirstRule; k++) {
                                    CharInfo charInfo = textBlock.getChar(tmpRun.startIndex + k);
                                    newTextRun1.accumulate(charInfo, tmpRun.startIndex + k);
                                    if (k == curFirstRule - 1) {
                                        if (charInfo.value == '-') {
                                            maxWidth -= hyphenWidth;
                                        }
                                        else {
                                            charInfo.lineBreak = true;
                                        }
                                    }
                                }
                                TextRun newTextRun2 = new TextRun();
                                newTextRun2.charType = CharType.ENGLISH;
                                for (int k = curFirstRule; k < (tmpRun.endIndex - tmpRun.startIndex + 1); k++) {
                                    newTextRun2.accumulate(textBlock.getChar(tmpRun.startIndex + k), tmpRun.startIndex + k);
                                }
                                textRunVec.remove(index);
                                textRunVec.add(index, newTextRun1);
                                textRunVec.add(index + 1, newTextRun2);
                                lineWidth = maxWidth;
                                textRunNum++;
                            }
                            else {
                                // No allowed position is found, so the whole word moves down.
                                index--;
                            }
                        }
                    }
                }
                else {
                    // Normal, digit and left-punctuation runs move to the next line whole.
                    index--;
                }

                // The segment spans from lineStart to the last character of the run at index, with
                // lineWidth as its content width.
                LineSegment lineSegment = new LineSegment(lineStart, textRunVec.get(index).endIndex, 0,
                        0.0f, 0.0f, lineWidth, 0.0f, 0.0f, 0.0f, 0.0f);

                // The paragraph's first line carries the indent in offsetX and takes it off
                // extraWidth.
                if (lineStart == 0) {
                    lineSegment.setParagraphStart(true);
                    lineSegment.offsetX += indent;
                    lineSegment.extraWidth -= indent;
                }
                // Justification spreads the leftover width over the gaps between runs and stores
                // each gap as spacing on a run's last character. Edge spaces get width 0, their
                // width joins the leftover, and they are left out of the gap count. Example: five
                // runs with 20 pixels left give four gaps of 5.
                float remainWidth = width - lineWidth;
                CharInfo startChar = textBlock.getChar(lineSegment.startOffset);
                CharInfo endChar = textBlock.getChar(lineSegment.endOffset);
                float avgWidth;
                //如果起始字符是空格，空格不参与间距分配
                if (startChar.value == ' ') {
                    firstRunIndex++;
                    avgWidth = startChar.width + remainWidth;
                    startChar.width = 0.0f;
                }
                else {
                    avgWidth = remainWidth;
                }
                //如果末尾字符是空格，排除末尾空格
                int lastRunIndex;
                if (endChar.value == ' ') {
                    avgWidth += endChar.width;
                    endChar.width = 0.0f;
                    lastRunIndex = index - 1;
                }
                else {
                    lastRunIndex = index;
                }

                int avgCharNum = lastRunIndex - firstRunIndex;
                // A line with one run gets no spacing and stays left-aligned.
                if (avgCharNum > 0) {
                    float tmpAvgWidth = avgWidth / avgCharNum;
                    for (int k = 0; k < avgCharNum; k++) {
                        TextRun charRun = textRunVec.get(k + firstRunIndex);
                        textBlock.getChar(charRun.endIndex).spacing = tmpAvgWidth;
                    }
                    //平均间距对齐
                    lineSegment.extraWidth += remainWidth;
                }
                textBlock.addSegment(lineSegment);
                // The next line starts at the run after index: the first carried-down run, the
                // overflowing run itself or the second half of a split word.
                lineStart = textRunVec.get(index + 1).startIndex;//下一个Textrun的起始字符序号
                firstRunIndex = index + 1;
                lineWidth = 0;
            }
            else {
                lineWidth = tmpRun.width + lineWidth;
            }
        }

        // The last line is not justified. Its leftover width (plus trimmed edge spaces) places it:
        // layoutAlign 4 right-aligns and 1 centers by overwriting offsetX, which also drops the
        // indent on a one-line paragraph; other values keep it left-aligned. An empty paragraph
        // with zero indent adds no segment, and callers see this as zero lines.
        if (lineWidth > 0) {
            LineSegment lineSegment = new LineSegment(lineStart, totalCharNum - 1, 0,
                    0.0f, 0.0f, lineWidth, 0.0f, 0.0f, 0.0f, 0.0f);

            if (lineStart == 0) {
                lineSegment.setParagraphStart(true);
                lineSegment.offsetX += indent;
                lineSegment.extraWidth -= indent;
            }
            float avgWidth = width - lineWidth;
            CharInfo startChar = textBlock.getChar(lineSegment.startOffset);
            CharInfo endChar = textBlock.getChar(lineSegment.endOffset);
            if (startChar.value == ' ') {
                avgWidth += startChar.width;
                startChar.width = 0.0f;
            }
            if (endChar.value == ' ') {
                avgWidth += endChar.width;
                endChar.width = 0.0f;
            }

            if (layoutAlign == 4) {
                lineSegment.offsetX = avgWidth;
            }
            else if (layoutAlign == 1) {
                lineSegment.offsetX = avgWidth / 2f;
            }
            textBlock.addSegment(lineSegment);
        }
        return textBlock;
    }

    /**
     * Builds a share image at a fixed width. At the top is a rectangle with the cover and up to
     * two lines each of book name and author; below is a box with a quotation mark, the justified
     * excerpt, a right-aligned line naming the chapter, and a description row with a logo. The
     * heights of all parts are summed first to size the bitmap, then drawn top-down with startY2.
     * bookCover must be non-null with a non-zero height.
     */
    public static Bitmap createShareBitmap(Context context, String bookName, String chapterName, String performaName, String content, Bitmap bookCover) {

        Resources res = context.getResources();

        int finalPictureW = res.getDimensionPixelSize(R.dimen.book_share_pic_width);
        int leftPadding = res.getDimensionPixelSize(R.dimen.book_share_pic_left_padding);
        int rightPadding = res.getDimensionPixelSize(R.dimen.book_share_pic_right_padding);
        int topPadding = res.getDimensionPixelSize(R.dimen.book_share_pic_top_padding);
        int bottomPadding = res.getDimensionPixelSize(R.dimen.book_share_pic_bottom_padding);
        int pictureW = finalPictureW - leftPadding - rightPadding;
        int rectH = res.getDimensionPixelSize(R.dimen.book_share_pic_rect_height);
        int rectLeftPadding = res.getDimensionPixelSize(R.dimen.book_share_pic_rect_left_padding);
        int rectRightPadding = res.getDimensionPixelSize(R.dimen.book_share_pic_rect_right_padding);
        int rectTopPadding = res.getDimensionPixelSize(R.dimen.book_share_pic_rect_top_padding);
        int rectBottomPadding = res.getDimensionPixelSize(R.dimen.book_share_pic_rect_bottom_padding);

        // The cover fills the rectangle height minus its paddings, and its width follows the
        // aspect ratio in integer math. Example: a 300x400 cover with 200 pixels of height is
        // drawn 150 wide.
        int bookCoverH = rectH - rectTopPadding - rectBottomPadding;

        int bookCoverOrginW = bookCover.getWidth();
        int bookCoverOrginH = bookCover.getHeight();

        int bookCoverW = bookCoverOrginW * bookCoverH / bookCoverOrginH;

        int picCoverBookGap = res.getDimensionPixelSize(R.dimen.book_share_pic_cover_and_book_name_gap);
        int bookNameSize = res.getDimensionPixelSize(R.dimen.book_share_pic_book_name_word_size);
        int bookNameLineGap = res.getDimensionPixelSize(R.dimen.book_share_pic_book_name_line_gap);
        int bookNameAuthorGap = res.getDimensionPixelSize(R.dimen.book_share_pic_book_name_and_author_gap);
        int authorSize = res.getDimensionPixelSize(R.dimen.book_share_pic_author_word_size);

        int rectQuotationGap = res.getDimensionPixelSize(R.dimen.book_share_pic_rect_and_quotation_gap);
        int quotationTextGap = res.getDimensionPixelSize(R.dimen.book_share_pic_quotation_and_content_gap);
        int textSize = res.getDimensionPixelSize(R.dimen.book_share_pic_content_word_size);
        int textSpace = res.getDimensionPixelSize(R.dimen.book_share_pic_content_line_gap);

        int textLeftPadding = res.getDimensionPixelSize(R.dimen.book_share_pic_content_left_padding);
        int textRightPadding = res.getDimensionPixelSize(R.dimen.book_share_pic_content_right_padding);

        int textChapterNameGap = res.getDimensionPixelSize(R.dimen.book_share_pic_content_and_chapter_gap);
        int chapterSize = res.getDimensionPixelSize(R.dimen.book_share_pic_chapter_word_size);
        int chapterSpace = res.getDimensionPixelSize(R.dimen.book_share_pic_chapter_line_gap);
        int chapterFlowDescribe = res.getDimensionPixelSize(R.dimen.book_share_pic_chapter_and_describe_gap);

        int describeSize = res.getDimensionPixelSize(R.dimen.book_share_pic_describe_word_size);
        int describeLogoGap = res.getDimensionPixelSize(R.dimen.book_share_pic_describe_and_logo_gap);
        int describeBottomGap = res.getDimensionPixelSize(R.dimen.book_share_pic_describe_and_bottom_gap);
        int describeGap = res.getDimensionPixelSize(R.dimen.book_share_pic_describe_gap);

        int backgroundColor = res.getColor(R.color.book_share_pic_background_color);
        int contentColor = res.getColor(R.color.book_share_pic_content_word_color);
        int contentBackgroundColor = res.getColor(R.color.book_share_pic_content_background_color);
        int chapterColor = res.getColor(R.color.book_share_pic_chapter_word_color);
        int rectColor = res.getColor(R.color.book_share_pic_rect_background_color);
        int bookNameColor = res.getColor(R.color.book_share_pic_book_name_word_color);
        int authorColor = res.getColor(R.color.book_share_pic_author_word_color);
        int describeColor = res.getColor(R.color.book_share_pic_describe_word_color);

        Bitmap quotationMark = BitmapFactory.decodeResource(context.getResources(), R.drawable.textbook_share_symbol);
        Bitmap describeLogo = BitmapFactory.decodeResource(context.getResources(), R.drawable.textbook_share_logo);

        String flowChapterName = context.getString(R.string.book_share_from) + chapterName;
        // The excerpt and the chapter line use the content box's inner width. The chapter line's
        // last line is right-aligned (4) and the excerpt's is left-aligned (2).
        TextBlock contentTextBlock = layoutParagraph(content, textSize, finalPictureW - leftPadding - rightPadding - textLeftPadding - textRightPadding, 0, 2);
        TextBlock chapterNameTextBlock = layoutParagraph(flowChapterName, chapterSize, finalPictureW - leftPadding - rightPadding - textLeftPadding - textRightPadding, 0, 4);
        int contentLines = contentTextBlock.getSegmentCount();
        int chapterNameLines = chapterNameTextBlock.getSegmentCount();

        Paint paint = new Paint();
        paint.setTextSize(textSize);
        Paint.FontMetrics fm2 = paint.getFontMetrics();
        float textLineHeight = fm2.bottom - fm2.top;
        // 上面矩形区域的高度
        float headerHeight = rectH + (0.0f + topPadding);
        // 下面内容区域的高度
        float contentHeight = quotationMark.getHeight() + rectQuotationGap + quotationTextGap + contentLines * textLineHeight + (contentLines - 1) * textSpace;

        // The chapter gap is added to headerHeight while the chapter lines go into contentHeight;
        // only their sum matters for the bitmap height.
        if (chapterNameLines > 0) {
            headerHeight += textChapterNameGap;
            paint.setTextSize(chapterSize);
            Paint.FontMetrics fm3 = paint.getFontMetrics();
            float chapterNameLineHeight = fm3.bottom - fm3.top;
            contentHeight += chapterNameLineHeight * chapterNameLines + (chapterNameLines - 1) * chapterSpace;
        }

        paint.setTextSize(describeSize);
        Paint.FontMetrics fm3 = paint.getFontMetrics();
        float describeHeight = fm3.bottom - fm3.top;

        // The description row adds its two gaps and one font box height.
        contentHeight = contentHeight + (describeBottomGap + (chapterFlowDescribe + describeHeight));

        // Bitmap height is bottom padding plus content plus header, with the float sum truncated
        // to int.
        Bitmap finalBitmap = Bitmap.createBitmap(finalPictureW, (int) (bottomPadding + contentHeight + headerHeight), Bitmap.Config.ARGB_8888);
        Canvas finalBitmapCanvas = new Canvas(finalBitmap);
        // The draw filter turns on anti-aliasing and bitmap filtering for every draw on this
        // canvas, whatever each Paint's own flags.
        finalBitmapCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        // 画背景
        finalBitmapCanvas.drawColor(backgroundColor);

        float startY2 = topPadding;
        //画上面矩形
        paint.setColor(rectColor);
        finalBitmapCanvas.drawRect(leftPadding, startY2, finalPictureW - rightPadding, rectH + startY2, paint);
        //画封面
        Matrix matrix = new Matrix();
        // Same ratio as bookCoverW: available height over cover height. The cover is placed inside
        // the rectangle's top-left padding.
        float scale = (float) bookCoverH / bookCover.getHeight();
        matrix.postScale(scale, scale);
        matrix.postTranslate(leftPadding + rectLeftPadding, rectTopPadding + startY2);
        finalBitmapCanvas.drawBitmap(bookCover, matrix, paint);

        //画书名, 最多两行
        TextBlock nameTextBlock = layoutParagraph(bookName, bookNameSize, pictureW - bookCoverW - rectLeftPadding - rectRightPadding - picCoverBookGap, 0, 2);
        int nameLines = nameTextBlock.getSegmentCount();
        if (nameLines > 0) {
            paint.setTextSize(bookNameSize);
            paint.setColor(bookNameColor);
            Paint.FontMetrics fm4 = paint.getFontMetrics();
            float tmpLeft = 0.0f;
            float tmpStartY = 0.0f;
            float leftGap = 0.0f;
            float nameLineHeight = fm4.bottom - fm4.top;
            tmpStartY = startY2 + rectTopPadding;
            for (int i = 0; i < nameLines && i < 2; i++) {
                if (i == 0) {
                    leftGap = leftPadding + rectLeftPadding + bookCoverW + picCoverBookGap;
                    tmpStartY -= fm4.top;
                }
                else {
                    leftGap = leftPadding + rectLeftPadding + bookCoverW + picCoverBookGap;
                    tmpStartY += bookNameLineGap + nameLineHeight;
                }

                LineSegment lineSegment = nameTextBlock.getSegment(i);
                tmpLeft = leftGap;
                for (int k = 0; k < (lineSegment.endOffset - lineSegment.startOffset + 1); k++) {
                    CharInfo charInfo = nameTextBlock.getChar(lineSegment.startOffset + k);

                    if (charInfo.isDisplayable() && charInfo.width != 0) {
                        finalBitmapCanvas.drawText(String.valueOf(charInfo.value), tmpLeft, tmpStartY, paint);
                        tmpLeft = tmpLeft + charInfo.width + charInfo.spacing;
                        if (charInfo.lineBreak) {
                            finalBitmapCanvas.drawText("-", tmpLeft, tmpStartY, paint);
                        }
                    }
                }
            }
            // startY2 moves to the bottom of the last drawn name line plus the name-author gap.
            // With no name lines, the author starts at the rectangle's top padding.
            startY2 = tmpStartY + fm4.bottom + bookNameAuthorGap;
        }
        else {
            startY2 = rectTopPadding + startY2;
        }

        //画作者, 最多两行
        TextBlock performaTextBlock = layoutParagraph(performaName, authorSize, pictureW - bookCoverW - rectLeftPadding - rectRightPadding - picCoverBookGap, 0, 2);
        int performaLines = performaTextBlock.getSegmentCount();
        if (performaLines > 0) {
            paint.setTextSize(authorSize);
            paint.setColor(authorColor);
            Paint.FontMetrics fm4 = paint.getFontMetrics();
            float tmpLeft = 0.0f;
            float leftGap = 0.0f;
            float authorLineHeight = fm4.bottom - fm4.top;

            for (int i = 0; i < performaLines && i < 2; i++) {
                if (i == 0) {
                    leftGap = leftPadding + rectLeftPadding + bookCoverW + picCoverBookGap;
                    startY2 -= fm4.top;
                }
                else {
                    leftGap = leftPadding + rectLeftPadding + bookCoverW + picCoverBookGap;
                    startY2 += authorLineHeight;
                }
                LineSegment lineSegment = performaTextBlock.getSegment(i);
                tmpLeft = leftGap;
                for (int k = 0; k < (lineSegment.endOffset - lineSegment.startOffset + 1); k++) {
                    CharInfo charInfo = performaTextBlock.getChar(lineSegment.startOffset + k);

                    if (charInfo.isDisplayable() && charInfo.width != 0) {
                        finalBitmapCanvas.drawText(String.valueOf(charInfo.value), tmpLeft, startY2, paint);
                        tmpLeft = tmpLeft + charInfo.width + charInfo.spacing;
                        if (charInfo.lineBreak) {
                            finalBitmapCanvas.drawText("-", tmpLeft, startY2, paint);
                        }
                    }
                }

            }
        }

        //画下面矩形
        paint.setColor(contentBackgroundColor);
        // The content box starts right below the header rectangle and is contentHeight tall.
        finalBitmapCanvas.drawRect(leftPadding, topPadding + rectH, finalPictureW - rightPadding, topPadding + rectH + contentHeight, paint);

        //画引号
        startY2 = topPadding + rectH + rectQuotationGap;
        finalBitmapCanvas.drawBitmap(quotationMark, leftPadding + textLeftPadding, startY2, paint);
        startY2 = quotationMark.getHeight() + quotationTextGap + startY2;

        //画文字
        paint.setTextSize(textSize);
        paint.setColor(contentColor);
        Paint.FontMetrics fm4 = paint.getFontMetrics();
        // Every excerpt line is drawn from the content left padding, applying the layout spacing
        // per character.
        for (int k = 0; k < contentLines; k++) {
            float leftGap = 0.0f;
            if (k == 0) {
                leftGap = leftPadding + textLeftPadding;
                startY2 -= fm4.top;
            }
            else {
                leftGap = leftPadding + textLeftPadding;
                startY2 += textSpace + textLineHeight;
            }
            LineSegment lineSegment = contentTextBlock.getSegment(k);
            float tmpLeft = leftGap;
            for (int i = 0; i < (lineSegment.endOffset - lineSegment.startOffset + 1); i++) {
                CharInfo charInfo = contentTextBlock.getChar(lineSegment.startOffset + i);

                if (charInfo.isDisplayable() && charInfo.width != 0) {
                    finalBitmapCanvas.drawText(String.valueOf(charInfo.value), tmpLeft, startY2, paint);
                    tmpLeft = tmpLeft + charInfo.width + charInfo.spacing;
                    if (charInfo.lineBreak) {
                        finalBitmapCanvas.drawText("-", tmpLeft, startY2, paint);
                    }
                }
            }
        }
        // startY2 becomes the bottom of the last excerpt line's font box.
        startY2 = startY2 + fm4.bottom;

        if (chapterNameLines > 0) {
            paint.setTextSize(chapterSize);
            paint.setColor(chapterColor);
            Paint.FontMetrics fm5 = paint.getFontMetrics();
            float chapterNameLineHeight = fm5.bottom - fm5.top;
            float chapterY = textChapterNameGap + startY2;

            for (int i = 0; i < chapterNameLines; i++) {
                float tmpLeft = 0.0f;

                if (i == 0) {
                    chapterY -= fm5.top;
                }
                else {
                    chapterY += chapterSpace + chapterNameLineHeight;
                }
                LineSegment lineSegment = chapterNameTextBlock.getSegment(i);
                // offsetX is non-zero only on the chapter paragraph's last line, which the right
                // alignment pushes toward the right edge.
                tmpLeft = lineSegment.offsetX + (leftPadding + textLeftPadding);

                for (int k = 0; k < (lineSegment.endOffset - lineSegment.startOffset + 1); k++) {
                    CharInfo charInfo = chapterNameTextBlock.getChar(lineSegment.startOffset + k);

                    if (charInfo.isDisplayable() && charInfo.width != 0) {
                        finalBitmapCanvas.drawText(String.valueOf(charInfo.value), tmpLeft, chapterY, paint);
                        tmpLeft = tmpLeft + charInfo.width + charInfo.spacing;
                        if (charInfo.lineBreak) {
                            finalBitmapCanvas.drawText("-", tmpLeft, chapterY, paint);
                        }
                    }
                }
            }
            startY2 = chapterY + fm5.bottom;
        }
        startY2 = startY2 + chapterFlowDescribe;

        String describe1 = context.getString(R.string.book_share_describe1);
        String describe2 = context.getString(R.string.book_share_describe2);
        float describeLeft = 0.0f;
        float describeTop = 0.0f;
        paint.setTextSize(describeSize);
        paint.setColor(describeColor);
        Paint.FontMetrics fm8 = paint.getFontMetrics();
        float describe1W = paint.measureText(describe1);
        describeTop = startY2 - fm8.top;
        // describe1 ends at the content right edge, describe2 sits describeGap to its left, and
        // the logo sits describeLogoGap left of that.
        describeLeft = finalPictureW - rightPadding - textRightPadding - describe1W;
        finalBitmapCanvas.drawText(describe1, describeLeft, describeTop, paint);

        float describe2Left = describeLeft - describeGap - paint.measureText(describe2);
        finalBitmapCanvas.drawText(describe2, describe2Left, describeTop, paint);

        // The logo is centered vertically on the description row: its top is startY2 minus half
        // the difference between its height and the row's font box height.
        finalBitmapCanvas.drawBitmap(describeLogo, describe2Left - describeLogoGap - describeLogo.getWidth(), startY2 - (describeLogo.getHeight() - describeHeight) / 2f, paint);

        return finalBitmap;
    }

    /**
     * Builds a cover share image: the cover scaled to the inner width, the content as justified
     * lines below it, and a right-aligned source line at the bottom. The bitmap height is computed
     * from the same measurements before anything is drawn. BreakCheckerProvider gets its language
     * set to "en" first and released at the end, so every layoutParagraph call in between splits
     * words with that setting.
     */
    public static Bitmap createCoverShareBitmap(Context context, Bitmap bookCover, String content) {
        BreakCheckerProvider.getInstance().setLanguage("en");
        Resources res = context.getResources();

        int finalPictureW = res.getDimensionPixelSize(R.dimen.app_cover_pic_width);
        int bookCoverContenMargin = res.getDimensionPixelSize(R.dimen.app_cover_pic_cover_and_content_gap);
        int leftPadding = res.getDimensionPixelSize(R.dimen.app_cover_pic_left_padding);
        int rightPadding = res.getDimensionPixelSize(R.dimen.app_cover_pic_right_padding);
        int topPadding = res.getDimensionPixelSize(R.dimen.app_cover_pic_top_padding);
        int contentSize = res.getDimensionPixelSize(R.dimen.app_cover_pic_content_word_size);
        int contentLineGap = res.getDimensionPixelSize(R.dimen.app_cover_pic_content_line_gap);
        int contentFromGap = res.getDimensionPixelSize(R.dimen.app_cover_pic_content_and_from_name_gap);
        int fromWordSize = res.getDimensionPixelSize(R.dimen.app_cover_pic_from_name_word_size);
        int fromTextSize = res.getDimensionPixelSize(R.dimen.app_cover_pic_from_word_size);
        int fromTextGap = res.getDimensionPixelSize(R.dimen.app_cover_pic_from_name_and_from_gap);
        int fromBottomGap = res.getDimensionPixelSize(R.dimen.app_cover_pic_from_name_and_bottom_gap);

        int backgroundColor = res.getColor(R.color.app_cover_pic_background_color);
        int contentColor = res.getColor(R.color.app_cover_pic_content_word_color);
        int fromColor = res.getColor(R.color.app_cover_pic_from_word_color);
        int bookNameColor = res.getColor(R.color.app_cover_pic_from_name_word_color);

        int bookCoverW = bookCover.getWidth();
        int bookCoverH = bookCover.getHeight();
        // Example: a 600x900 cover with an inner width of 900 gets finalCoverH 1350.
        int finalCoverH = bookCoverH * (finalPictureW - leftPadding - rightPadding) / bookCoverW;

        TextBlock contentTextBlock = layoutParagraph(content, contentSize, finalPictureW - leftPadding - rightPadding, 0, 2);
        int contentLines = contentTextBlock.getSegmentCount();

        //封面
        int startY = 0 + (topPadding + finalCoverH);

        Paint bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);

        //文字
        if (contentLines > 0) {
            bitmapPaint.setTextSize(contentSize);
            Paint.FontMetrics fm2 = bitmapPaint.getFontMetrics();
            float textLineHeight = fm2.bottom - fm2.top;
            // Content block height: the margin above it, every line's font box and the gaps
            // between lines.
            startY = (int) (startY + bookCoverContenMargin + (contentLineGap * (contentLines - 1) + textLineHeight * contentLines));
        }
        // contentFromGap is added here whether or not there is content.
        startY += contentFromGap;

        bitmapPaint.setTextSize(fromWordSize);
        Paint.FontMetrics metrics = bitmapPaint.getFontMetrics();
        float fromHeight = metrics.bottom - metrics.top;

        // The bitmap height adds the source line's font box and bottom gap to everything above.
        Bitmap finalBitmap = Bitmap.createBitmap(finalPictureW, (int) (startY + (fromBottomGap + fromHeight)), Bitmap.Config.ARGB_8888);
        Canvas finalBitmapCanvas = new Canvas(finalBitmap);
        finalBitmapCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        // 画背景
        finalBitmapCanvas.drawColor(backgroundColor);

        //画封面
        float scale = (float) (finalPictureW - leftPadding - rightPadding) / bookCover.getWidth();
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate(leftPadding, topPadding);
        // The cover is drawn at the top-left padding, scaled to the inner width.
        finalBitmapCanvas.drawBitmap(bookCover, matrix, bitmapPaint);

        float startY2;

        //画文字
        if (contentLines > 0) {
            bitmapPaint.setTextSize(contentSize);
            bitmapPaint.setColor(contentColor);
            Paint.FontMetrics fm2 = bitmapPaint.getFontMetrics();
            float textLineHeight = fm2.bottom - fm2.top;
            // Text starts below the cover plus the margin, and lines advance by textLineHeight.
            float tmpStartY = topPadding + finalCoverH + bookCoverContenMargin;
            for (int k = 0; k < contentLines; k++) {
                float tmpLeft;
                if (k == 0) {
                    tmpLeft = leftPadding;
                    tmpStartY -= fm2.top;
                }
                else {
                    tmpLeft = leftPadding;
                    tmpStartY += textLineHeight;
                }
                LineSegment lineSegment = contentTextBlock.getSegment(k);
                for (int i = 0; i < (lineSegment.endOffset - lineSegment.startOffset + 1); i++) {
                    CharInfo charInfo = contentTextBlock.getChar(lineSegment.startOffset + i);

                    if (charInfo.isDisplayable() && charInfo.width != 0) {
                        finalBitmapCanvas.drawText(String.valueOf(charInfo.value), tmpLeft, tmpStartY, bitmapPaint);
                        tmpLeft = tmpLeft + charInfo.width + charInfo.spacing;
                        if (charInfo.lineBreak) {
                            finalBitmapCanvas.drawText("-", tmpLeft, tmpStartY, bitmapPaint);
                        }
                    }
                }
            }
            // startY2 is the top of the source line: the bottom of the last text line's font box
            // plus the gap.
            startY2 = tmpStartY + fm2.bottom + contentFromGap;
        }
        else {
            startY2 = topPadding + finalCoverH + contentFromGap;
        }

        String from = context.getString(R.string.cover_share_from_name);
        String fromText = context.getString(R.string.cover_share_from);
        bitmapPaint.setTextSize(fromWordSize);
        bitmapPaint.setColor(bookNameColor);
        Paint.FontMetrics fm3 = bitmapPaint.getFontMetrics();
        // The source name is right-aligned to the right padding.
        float from1Left = finalPictureW - rightPadding - bitmapPaint.measureText(from);
        float from1Top = startY2 - fm3.top;
        finalBitmapCanvas.drawText(from, from1Left, from1Top, bitmapPaint);
        // Adding fm3.top back to the baseline returns to the top of the name's font box, so the
        // smaller label can be centered against it.
        startY2 = from1Top + fm3.top;

        bitmapPaint.setTextSize(fromTextSize);
        bitmapPaint.setColor(fromColor);
        Paint.FontMetrics fm4 = bitmapPaint.getFontMetrics();
        float fromTextHeight = fm4.bottom - fm4.top;
        float from2Left = from1Left - fromTextGap - bitmapPaint.measureText(fromText);
        // The label is centered vertically on the name line. Example: name box 40, label box 30,
        // top 1000 and fm4.top -24 give a baseline of 1000 + 5 + 24 = 1029.
        float from2Top = startY2 + (fromHeight - fromTextHeight) / 2f - fm4.top;
        finalBitmapCanvas.drawText(fromText, from2Left, from2Top, bitmapPaint);

        // Released only after every layoutParagraph call above has finished.
        BreakCheckerProvider.getInstance().release();

        return finalBitmap;
    }

    /**
     * Scans backward from startPos - 1 down to 1 and returns the first position the checker
     * allows, which is the latest allowed split before startPos. Position 0 is never tested, so 0
     * means none was found, and callers then move the whole word.
     */
    private static int findLineBreak(BreakChecker checker, int startPos) {
        for (int i = startPos - 1; i > 0; i--) {
            if (checker.canBreakAt(i)) {
                return i;
            }
        }
        return 0;
    }

}
