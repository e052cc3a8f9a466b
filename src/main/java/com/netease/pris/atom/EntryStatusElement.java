/*
 * Reads a pris:entry_status element and turns its attributes into an EntryType. The static helpers
 * convert between integer codes, type names and EntryType, with ENews as the fallback for anything
 * unmatched. getEntryType first tries the comma-separated codes in the style attribute. It uses
 * the type name only when no code parses into range. The two style-code helpers return the raw
 * code rather than the type.
 */
package com.netease.pris.atom;

import android.text.TextUtils;

import com.netease.xml.AtomElement;

public class EntryStatusElement extends AtomElement {

    public EntryStatusElement() {
        super("pris:entry_status");
    }

    /**
     * Maps a numeric code to its type. Codes 0, 12, 13, 15, negatives and anything above 21 have
     * no case and return ENews, so 13 gives ENews while 14 gives ENewsPaper. entryTypeToCode goes
     * the other way for the listed types.
     */
    public static EntryType entryTypeFromCode(final int typeCode) {
        EntryType type = EntryType.ENews;
        switch (typeCode) {
            case 1:
                type = EntryType.EAlbum;
                break;
            case 2:
                type = EntryType.EPIC_News;
                break;
            case 3:
                type = EntryType.EMBlog;
                break;
            case 4:
                type = EntryType.EIStyle;
                break;
            case 5:
                type = EntryType.EForum;
                break;
            case 6:
                type = EntryType.EEnglish;
                break;
            case 7:
                type = EntryType.EVideo;
                break;
            case 8:
                type = EntryType.EBook;
                break;
            case 9:
                type = EntryType.EMagazine;
                break;
            case 10:
                type = EntryType.ERss;
                break;
            case 11:
                type = EntryType.EAudio;
                break;
            case 14:
                type = EntryType.ENewsPaper;
                break;
            case 16:
                type = EntryType.EGuessLike;
                break;
            case 17:
                type = EntryType.ECollection;
                break;
            case 18:
                type = EntryType.EHeadline;
                break;
            case 19:
                type = EntryType.ERankingList;
                break;
            case 20:
                type = EntryType.EDailBest;
                break;
            case 21:
                type = EntryType.EOicture;
                break;
            default:
                break;
        }
        return type;
    }

    /**
     * Lowercases the name, switches on its first letter and then compares whole names, so "RSS"
     * gives ERss. A null or empty name, or one with no match such as "guesslike", gives ENews.
     * Names starting with m match by suffix, so any m-word ending in "mblog" gives EMBlog.
     */
    public static EntryType entryTypeFromName(final String typeName) {
        EntryType type = EntryType.ENews;
        if (!TextUtils.isEmpty(typeName)) {
            final String lower = typeName.toLowerCase();
            switch (lower.charAt(0)) {
                case 'r':
                    if (lower.equals("rss")) {
                        type = EntryType.ERss;
                    }
                    break;
                case 'a':
                    if (lower.equals("album")) {
                        type = EntryType.EAlbum;
                        break;
                    } else if (lower.equals("audio")) {
                        type = EntryType.EAudio;
                    }
                    break;
                case 'm':
                    if (lower.endsWith("mblog")) {
                        type = EntryType.EMBlog;
                        break;
                    } else if (lower.endsWith("magazine")) {
                        type = EntryType.EMagazine;
                    }
                    break;
                case 'i':
                    if (lower.equals("istyle")) {
                        type = EntryType.EIStyle;
                    }
                    break;
                case 'f':
                    if (lower.equals("forum")) {
                        type = EntryType.EForum;
                    }
                    break;
                case 'd':
                    if (lower.equals("daily_best")) {
                        type = EntryType.EDailBest;
                    }
                    break;
                case 'e':
                    if (lower.equals("english")) {
                        type = EntryType.EEnglish;
                    }
                    break;
                case 'b':
                    if (lower.equals("book")) {
                        type = EntryType.EBook;
                    }
                    break;
                case 'v':
                    if (lower.equals("video")) {
                        type = EntryType.EVideo;
                    }
                    break;
                case 'n':
                    if (lower.equals("news")) {
                        type = EntryType.ENews;
                        break;
                    }
                    if (lower.equals("newspaper")) {
                        type = EntryType.ENewsPaper;
                    }
                    break;
                case 'p':
                    if (lower.equals("pic_news")) {
                        type = EntryType.EPIC_News;
                    }
                    break;
            }
        }
        return type;
    }

    /**
     * Returns the code as a string rather than an int, with "0" for ENews and any type without a
     * case. For example ENewsPaper gives "14", which entryTypeFromCode turns back into ENewsPaper.
     */
    public static String entryTypeToCode(final EntryType type) {
        String result = "0";
        switch (type) {
            case EAlbum:
                result = "1";
                break;
            case EPIC_News:
                result = "2";
                break;
            case EMBlog:
                result = "3";
                break;
            case EIStyle:
                result = "4";
                break;
            case EForum:
                result = "5";
                break;
            case EEnglish:
                result = "6";
                break;
            case EVideo:
                result = "7";
                break;
            case EBook:
                result = "8";
                break;
            case EMagazine:
                result = "9";
                break;
            case ERss:
                result = "10";
                break;
            case EAudio:
                result = "11";
                break;
            case ENewsPaper:
                result = "14";
                break;
            case EGuessLike:
                result = "16";
                break;
            case ECollection:
                result = "17";
                break;
            case EHeadline:
                result = "18";
                break;
            case ERankingList:
                result = "19";
                break;
            case EDailBest:
                result = "20";
                break;
            case EOicture:
                result = "21";
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Returns the raw comma-separated style codes, unparsed.
     */
    public final String getStyle() {
        return getAttribute("style");
    }

    // The first valid code in "style" wins; otherwise the "type" name decides.
    public final EntryType getEntryType() {
        int style2 = 0;
        String style1 = getAttribute("style");
        if (!TextUtils.isEmpty(style1)) {
            // Splitting "abc,25,3" gives three tokens: "abc" throws and is skipped, 25 is out of
            // range and skipped, and 3 returns EMBlog. Integer.parseInt does not trim, so a token
            // such as " 3" is skipped too.
            for (final String s : style1.split(",")) {
                if (s.length() > 0) {
                    try {
                        style2 = Integer.parseInt(s);
                        if (style2 < 0 || style2 > 21) {
                            continue;
                        }
                        // An in-range code without its own case, such as 12, still returns here as
                        // ENews, so later codes in the list are never tried.
                        return entryTypeFromCode(style2);
                    } catch (NumberFormatException e) {
                    }
                }
            }
        }
        // Reached only when style is empty or holds no parsable code in 0..21.
        String typeValue = getAttribute("type");
        EntryType type = EntryType.ENews;
        if(!TextUtils.isEmpty(typeValue)) {
            typeValue = typeValue.toLowerCase();
            type = entryTypeFromName(typeValue);
        }
        return type;
    }
    
    // Returns the first code in the list that lies in 0..21, or 0.
    public static int getFirstStyleCode(String style1) {
        // Unlike getEntryType, this returns the number itself; for "x,30,7,2" it skips x and 30
        // and returns 7. A missing list and a list whose first valid code is 0 both give 0.
        if (!TextUtils.isEmpty(style1)) {
            for (final String s : style1.split(",")) {
                if (s.length() > 0) {
                    try {
                        final int code = Integer.parseInt(s);
                        if (code >= 0 && code <= 21) {
                            return code;
                        }
                    } catch (NumberFormatException e) {
                    }
                }
            }
        }
        return 0;
    }

    // Returns the last code in the list that lies in 0..21, or 0.
    public static int getLastStyleCode(String style1) {
        // Each in-range code overwrites result, so "x,30,7,2" gives 2 and "7,30" gives 7, because
        // out-of-range and unparsable tokens leave the last good value in place.
        int result = 0;
        if (!TextUtils.isEmpty(style1)) {
            for (final String s : style1.split(",")) {
                if (s.length() > 0) {
                    try {
                        final int code = Integer.parseInt(s);
                        if (code >= 0 && code <= 21) {
                            result = code;
                        }
                    } catch (NumberFormatException e) {
                    }
                }
            }
        }
        return result;
    }
    
    /**
     * Returns the subtype attribute as is, without parsing.
     */
    public String getSubtype() {
        return getAttribute("subtype");
    }
}
