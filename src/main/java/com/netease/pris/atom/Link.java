/*
 * Models a link element whose meaning comes entirely from its attributes: href, rel, sizes, an
 * update time, display flags and colours. The rel value is mapped to a LinkType when it arrives
 * through addAttribute, and getRelType parses it on demand when nothing was cached. The flag
 * getters default a missing attribute to 0, so some report true when the attribute is absent and
 * others only when it is exactly 1. The colour getters parse hexadecimal text and return 0 on any
 * failure.
 */
package com.netease.pris.atom;

import android.text.TextUtils;

import com.netease.xml.AtomElement;
import com.netease.xml.AtomAttribute;
import com.netease.util.Iso8601DateFormat;

import java.util.Date;

public class Link extends AtomElement {

    /**
     * Cached result of parseRel, set whenever a rel attribute arrives through addAttribute; a
     * later rel replaces it.
     */
    LinkType relType;

    public Link() {
        super("link");
    }

    /**
     * The string getters are plain attribute lookups with no parsing and return whatever the
     * parent holds for that name.
     */
    public final String getHref() {
        return getAttribute("href");
    }

    /**
     * Width and height fall back to 0 when the attribute is absent.
     */
    public int getWidth() {
        return getIntAttribute("width", 0);
    }
    
    public int getHeight() {
        return getIntAttribute("height", 0);
    }

    public final String getRel() {
        return getAttribute("rel");
    }

    public final String getTitle() {
        return getAttribute("title");
    }

    public final String getGuide() {
        return getAttribute("guide");
    }

    public final String getPostHref() {
        return getAttribute("posthref");
    }
    
    /**
     * Parses the updated attribute with the shared Iso8601DateFormat instance and returns epoch
     * milliseconds; missing text, a null date or any exception all give 0.
     */
    public final long getUpdatedTime() {
        try {
            String updatedText = getAttribute("updated");
            if (!TextUtils.isEmpty(updatedText)) {
                Date updatedDate = Iso8601DateFormat.sharedInstance().parse(updatedText);
                if (updatedDate != null) {
                    return updatedDate.getTime();
                }
            }
        } catch (Exception e) {
        }
        return 0L;
    }

    public final int getUpdateMode() {
        return getIntAttribute("updatemode", 0);
    }

    /**
     * 0：有阴影，1：无阴影
     */
    public final boolean isShadow() {
        // A missing shadow attribute counts as 0, so this reports true, and any non-zero number
        // such as 2 reports false.
        return getIntAttribute("shadow", 0) == 0;
    }

    public final boolean isTitleShown() {
        // Same convention: true when titleshow is missing or 0, and false for any other number.
        return getIntAttribute("titleshow", 0) == 0;
    }

    public final boolean isTrimNeeded() {
        // needtrim follows the same 0-means-true rule, so a missing attribute reports that
        // trimming is needed.
        return getIntAttribute("needtrim", 0) == 0;
    }

    public final boolean isDefaultPic() {
        // Unlike the three flags above, isDefaultPic and isUseBg are true only when their
        // attribute is exactly 1; absent means false.
        return getIntAttribute("isdefaultpic", 0) == 1;
    }

    public boolean isUseBg() {
        return getIntAttribute("usebg", 0) == 1;
    }

    /**
     * 取到ARGB格式的Color值
     */
    public int getConfigColor() {
        // Strips an optional 0x prefix and parses the rest as hex, so config="0x336699" gives
        // 3368601. A parse failure yields 0, the same as a missing attribute, so 0 cannot tell
        // black apart from absent.
        int rgb = 0;
        String configString = getAttribute("config");
        if (!TextUtils.isEmpty(configString)) {
            if (configString.startsWith("0x")) {
                configString = configString.substring(2);
            }
            try {
                rgb = Integer.parseInt(configString, 16);
            } catch (Exception e) {
                // ignore
            }
        }
        return rgb;
    }

    public int getBgColor() {
        int rgb = 0;
        String bgString = getAttribute("bg");
        if (!TextUtils.isEmpty(bgString)) {
            // Only a leading '#' is stripped here, not 0x: bg="#FFFFFF" gives 16777215, while
            // bg="0xFFFFFF" fails to parse and gives 0.
            if (bgString.charAt(0) == '#') {
                bgString = bgString.substring(1);
            }
            try {
                rgb = Integer.parseInt(bgString, 16);
            } catch (NumberFormatException e) {
                // ignore
            }
        }
        return rgb;
    }

    public final String getMime() {
        return getAttribute("mime");
    }

    public final String getSubMime() {
        return getAttribute("submime");
    }

    public final int getBookLiveStyle() {
        return getIntAttribute("bookliveStyle", 0);
    }

    @Override
    public void addAttribute(AtomAttribute attribute) {
        // The parent stores the attribute first; a rel attribute is then parsed once and cached so
        // getRelType does not repeat the string matching.
        super.addAttribute(attribute);
        if ("rel".equals(attribute.getName())) {
            this.relType = parseRel(attribute.getValue());
        }
    }

    private LinkType parseRel(String rel) {
        // A null or empty rel maps to EAlernate rather than EUnknown.
        if (rel == null || rel.length() <= 0) {
            return LinkType.EAlernate;
        }
        // Switches on the first character and only then compares full strings, so each rel is
        // tested only against names sharing its initial. Anything that matches nothing falls out
        // to EUnknown.
        switch (rel.charAt(0)) {
            case 'a':
                if (rel.equals("alternate")) {
                    return LinkType.EAlernate;
                } else if (rel.equals("ad")) {
                    return LinkType.EAd;
                }
                break;

            case 't':
                if (rel.equals("template")) {
                    return LinkType.ETemplate;
                }
                if (rel.equals("toc_catalog")) {
                    return LinkType.EBookTocCatalog;
                }
                break;
            case 'b':
                // The 'b' case holds eight names, buy_hardcopy among them, because every one of
                // them starts with b.
                if (rel.equals("book_detail")) {
                    return LinkType.EBookDetail;
                } else if (rel.equals("bookreview")) {
                    return LinkType.EBookReview;
                } else if (rel.equals("book_preview")) {
                    return LinkType.EBookPreview;
                } else if (rel.equals("book_sample")) {
                    return LinkType.EBookSample;
                } else if (rel.equals("book_original")) {
                    return LinkType.EBookOriginal;
                } else if (rel.equals("book_content")) {
                    return LinkType.EBookContent;
                } else if (rel.equals("book_payinfo")) {
                    return LinkType.EBookPayInfo;
                } else if (rel.equals("buy_hardcopy")) {
                    return LinkType.EBookBuyHardCopy;
                }
                break;
            case 'e':
                if (rel.equals("edit")) {
                    return LinkType.EEdit;
                }
                break;
            case 'c':
                if (rel.equals("comments")) {
                    return LinkType.EComment;
                }
                break;
            case 'w':
                if (rel.equals("weibo")) {
                    return LinkType.EWeibo;
                }
                break;

            case 'l':
                if (rel.equals("last")) {
                    return LinkType.EPageLast;
                }
                break;
            case 'n':
                // next and newcomments share the 'n' case; any other n-rel becomes EUnknown.
                if (rel.equals("next")) {
                    return LinkType.EPageNext;
                }

                else if (rel.equals("newcomments")) {
                    return LinkType.ECommentNew;
                }
                break;
            case 'f':
                if (rel.equals("first")) {
                    return LinkType.EPageFirst;
                }
                break;
            case 'p':

                // pris拓展连接的
                if (rel.startsWith("pris_")) {
                    if (rel.length() > 5) {
                        // keyed on the first character after "pris_"
                        switch (rel.charAt(5)) {
                            case 'a':
                                if (rel.equals("pris_addBookToCart")) {
                                    return LinkType.EAddBookToCart;
                                }
                                break;
                            case 'b':
                                if (rel.equals("pris_bookCapability")) {
                                    return LinkType.EBookCapability;
                                } else if (rel.equals("pris_book")) {
                                    return LinkType.EBook;
                                }
                                break;
                            case 'l':
                                if (rel.equals("pris_login")) {
                                    return LinkType.ELogin;
                                }
                                break;
                            case 'c':
                                if (rel.equals("pris_coverImage")) {
                                    return LinkType.ECnverImage;
                                }
                                break;
                            case 'S':
                                if (rel.equals("pris_SaveSubSequence")) {
                                    return LinkType.ESaveSubSequence;
                                }
                                break;
                            case 'h':
                                if (rel.equals("pris_hongbao")) {
                                    return LinkType.EHongbao;
                                } else if (rel.equals("pris_hongbao_exchange")) {
                                    return LinkType.EHongbaoExchange;
                                }
                                break;

                            case 'u':
                                if (rel.equals("pris_userGet")) {
                                    return LinkType.EUserInfo;
                                } else if (rel.equals("pris_userModifyInfo")) {
                                    return LinkType.EUserModifyInfo;
                                } else if (rel.equals("pris_userModifyIcon")) {
                                    return LinkType.EUserModifyUserIcon;
                                } else if (rel.equals("pris_userModifyPassword")) {
                                    return LinkType.EUserModifyPassword;
                                }
                                break;
                            // The pris_s names are told apart by their third-to-last character.
                            // pris_subAdd gives 'A'; pris_subList, pris_subNodeList and
                            // pris_searchEngine give 'i'; pris_subRecommend and pris_subRefresh
                            // give 'e'; pris_subGetSummary gives 'a'. The length is at least 6
                            // here, so that index always exists.
                            case 's':
                                // keyed on the third-to-last character
                                switch (rel.charAt(rel.length() - 3)) {
                                    case 'A':
                                        if (rel.equals("pris_subAdd")) {
                                            return LinkType.ESubAdd;
                                        }
                                        break;
                                    case 'i':
                                        if (rel.equals("pris_subList")) {
                                            return LinkType.ESubList;
                                        }

                                        else if (rel.equals("pris_searchEngine")) {
                                            return LinkType.ESearchEngine;
                                        }

                                        else if (rel.equals("pris_subNodeList")) {
                                            return LinkType.ESubNodeList;
                                        }

                                        break;
                                    case 'e':
                                        if (rel.equals("pris_subRecommend")) {
                                            return LinkType.ESubRecommend;
                                        }

                                        else if (rel.equals("pris_subRefresh")) {
                                            return LinkType.ESubRefresh;
                                        }
                                        break;

                                    case 'G':
                                        if (rel.equals("pris_subGet")) {
                                            return LinkType.ESubGet;
                                        }
                                        break;
                                    case 'a':
                                        if (rel.equals("pris_subGetSummary")) {
                                            return LinkType.ESubGetSummary;
                                        }
                                        break;
                                    case 'D':
                                        if (rel.equals("pris_subDel")) {
                                            return LinkType.ESubDel;
                                        }
                                        break;
                                    case 'U':
                                        if (rel.equals("pris_shortUrl")) {
                                            return LinkType.EShortUrl;
                                        }
                                        break;
                                    // pris_statisticsReport ends in "ort", so 'o' selects it; any
                                    // other rel reaching this label leaves the inner switch and
                                    // becomes EUnknown.
                                    case 'o':

                                        if (rel.equals("pris_statisticsReport")) {
                                            return LinkType.EStatisticsReport;
                                        }
                                }
                                break;

                            case 'e':
                                if (rel.equals("pris_extra")) {
                                    return LinkType.EPRISExtra;
                                } else if (rel.equals("pris_errReport")) {
                                    return LinkType.EErrReport;
                                }
                                break;
                            case 'f':
                                if (rel.equals("pris_favoriteAdd")) {
                                    return LinkType.EFavoriteAdd;
                                } else if (rel.equals("pris_favoriteDel")) {
                                    return LinkType.EFavoriteDel;
                                } else if (rel.equals("pris_favoriteGet")) {
                                    // pris_font is listed under 'f' because it shares that
                                    // character after the prefix with the favourite rels.
                                    return LinkType.RFavoriteGet;
                                } else if (rel.equals("pris_font")) {
                                    return LinkType.EPrisFont;
                                }
                                break;
                            case 'i':
                                if (rel.equals("pris_illegalReport")) {
                                    return LinkType.EIllegalReport;
                                } else if (rel.equals("pris_infoGet")) {
                                    return LinkType.EInfoGet;
                                }
                                break;
                            case 'y':
                                if (rel.equals("pris_youdaoReaderAuth")) {
                                    return LinkType.EYoudaoReaderAuth;
                                }
                                break;
                            case 'q':
                                if (rel.equals("pris_qiandao")) {
                                    return LinkType.EQiandao;
                                }
                        }
                        break;
                    }
                }

                else if (rel.equals("previous")) {
                    return LinkType.EPagePre;
                }

                else if (rel.equals("package")) {
                    return LinkType.EPackage;
                }
                break;

            case 'r':
                if (rel.equals("related")) {
                    return LinkType.ERelated;
                }
                break;
            case 's':
                if (rel.equals("search")) {
                    return LinkType.ESearch;
                }

                else if (rel.equals("sub_preview")) {
                    return LinkType.ESubPreview;
                }

                else if (rel.equals("searchAssociate")) {
                    return LinkType.ESearchAssociate;
                } else if ("sp".equals(rel)) {
                    return LinkType.ESpecialTopic;
                }
                break;
            case 'x':
                // Four cover-image rels: two stanza names for the large image and the thumbnail,
                // and two default covers by orientation.
                if (rel.equals("x-stanza-cover-image")) {
                    return LinkType.EConver;
                }

                else if (rel.equals("x-stanza-cover-image-thumbnail")) {
                    return LinkType.EConverThumbnail;
                } else if (rel.equals("x-cover-image-vertical")) {
                    // 默认的封图
                    return LinkType.ECoverVertical;
                } else if (rel.equals("x-cover-image-horizontal")) {
                    return LinkType.ECoverHorizontal;
                }

                break;
        }
        return LinkType.EUnknown;
    }

    public LinkType getRelType()
    {
        // Uses the cached type when addAttribute saw a rel; otherwise parses getRel on every call,
        // so a link with no rel reports EAlernate.
        return this.relType != null ? this.relType : parseRel(getRel());
    }
}
