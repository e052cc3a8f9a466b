/*
 * Chooses a BookConverter for a book from its privatize flag, its source and target MIME types and
 * its source string. createConverter tries the public match predicates in a fixed order and builds
 * the first converter whose test passes, handing its constructor the same five book arguments; it
 * returns null when none matches. Only matchesPrefixedBook accepts privatize true, and every other
 * predicate requires it to be false. So with privatize true, only ServiceSyncMapper can be
 * returned. Only the first two predicates read the source string.
 */
package com.netease.service.sync;

import com.netease.pris.book.manager.BookSources;
import com.netease.pris.book.model.MimeType;

/**
 * 书籍转换对象工厂类。
 */
public class ServiceFactory {

    /**
     * 按类型和来源创建对应的转换对象，没有匹配时返回null。
     * 
     * @param sourceType 原始类型
     * @param targetType 目标类型
     * @param source  来源
     * @return 转换器
     */
    public static BookConverter createConverter(String bookId,
            String path , boolean privatize, MimeType sourceType, MimeType targetType,String source) {


        // Stays null when no predicate matches; for example, privatize false with BOOK to EPUB
        // from a source other than BookSources.SOURCE_SUBSCRIBE.
        BookConverter result = null;

        // privatize is passed as the prefixed argument of every predicate. sourceType is
        // dereferenced on every call, so it must not be null, while source is compared only after
        // the type checks pass.
        if (matchesSpecialCase(privatize, sourceType, targetType, source)) {
            result = new PagedBookConverter(bookId,  path, sourceType, targetType, source);
        } else if (matchesPrefixedBook(privatize, sourceType,  targetType,source)) {
            // This is reached for privatize true with ONLINE_BOOK to EPUB from the subscribe
            // source; the same types with privatize false go to PagedBookConverter instead.
            result = new ServiceSyncMapper(bookId,  path, sourceType, targetType, source);
        } else if (matchesSourceBook(privatize, sourceType, targetType,source)) {
            result = new TxtProtocolHelp(bookId,  path, sourceType, targetType, source);
        } else if (matchesTypeIBook(privatize, sourceType, targetType,source)) {
            // UMD, DOC, PDF and HTML targets from BOOK each have their own predicate, but all of
            // them build a UmdDocHtmlProtocol.
            result = new UmdDocHtmlProtocol(bookId,  path, sourceType, targetType, source);
        } else if (matchesTypeJBook(privatize, sourceType, targetType,source)) {
            result = new UmdDocHtmlProtocol(bookId,  path, sourceType, targetType, source);
        } else if (matchesPdfBook(privatize, sourceType, targetType,source)) {
            result = new UmdDocHtmlProtocol(bookId,  path, sourceType, targetType, source);
        } else if (matchesTypeRBook(privatize, sourceType, targetType,source)) {
            result = new UmdDocHtmlProtocol(bookId,  path, sourceType, targetType, source);
	        } else if (matchesTypeDBook(privatize, sourceType, targetType,source)) {
	            // DATA targets from BOOK or ONLINE_BOOK get a BookDataConverter, whose constructor
	            // ignores these arguments.
	            result = new BookDataConverter(bookId,  path, sourceType, targetType, source);
	        } else if (matchesKindKBook(privatize, sourceType, targetType,source)) {
	            // Any LIVE source type matches here, whatever the target type or source string.
	            result = new BookLiveProtocol(bookId,  path, sourceType, targetType, source);
	        } else if (matchesTypeFBook(privatize, sourceType, targetType,source)) {
	            result = new SimpleBookConverter(bookId,  path, sourceType, targetType, source);
	        }

        return result;
    }

    /**
     * 检测是否由PagedBookConverter转换对象。
     * 
     * @param sourceType  原始类型
     * @param targetType  目标类型
     * @param source 来源
     * @return 是否匹配
     */
    public static boolean matchesSpecialCase(boolean prefixed, MimeType sourceType, MimeType targetType,String source) {

        boolean matches = false;

        // Prefixed books never match here, so every case below applies only when privatize is
        // false.
        if (!prefixed) {

            // BOOK accepts both EPUB and EPUB_PLAIN, ONLINE_BOOK and MAGAZINE accept only EPUB,
            // and COMIC accepts only PDF. Each case also needs the source to equal
            // BookSources.SOURCE_SUBSCRIBE ignoring case, so an upper-cased form of it still
            // matches.
            if ((sourceType.equals(MimeType.BOOK)) && (targetType.equals(MimeType.EPUB)||targetType.equals(MimeType.EPUB_PLAIN)) && (source.equalsIgnoreCase(BookSources.SOURCE_SUBSCRIBE))) {

                matches = true;

           }else if ((sourceType.equals(MimeType.ONLINE_BOOK)) && (targetType.equals(MimeType.EPUB)) && (source.equalsIgnoreCase(BookSources.SOURCE_SUBSCRIBE))) {

                matches = true;

            } else if ((sourceType.equals(MimeType.COMIC)) && (targetType.equals(MimeType.PDF)) && (source.equalsIgnoreCase(BookSources.SOURCE_SUBSCRIBE))) {

                matches = true;
            }
            else if ((sourceType.equals(MimeType.MAGAZINE)) && (targetType.equals(MimeType.EPUB)) && (source.equalsIgnoreCase(BookSources.SOURCE_SUBSCRIBE))) {

                     matches = true;
             }
        }

        return matches;
    }

    /**
     * 检测是否由ServiceSyncMapper转换对象。
     * 
     * @param sourceType  原始类型
     * @param targetType  目标类型
     * @param source 来源
     * @return 是否匹配
     */
    public static boolean matchesPrefixedBook(boolean prefixed, MimeType sourceType, MimeType targetType,String source) {

        // This is the only predicate that requires prefixed to be true, and the source string must
        // match SOURCE_SUBSCRIBE ignoring case.
        return (prefixed) && 
        		(sourceType.equals(MimeType.ONLINE_BOOK)) && 
                (targetType.equals(MimeType.EPUB)) && 
                (source.equalsIgnoreCase(BookSources.SOURCE_SUBSCRIBE));
    }
    
    /**
     * 检测TXT类型是否由TxtProtocolHelp转换对象。
     * 
     * @param sourceType  原始类型
     * @param targetType  目标类型
     * @param source 来源
     * @return 是否匹配
     */
    public static boolean matchesSourceBook(boolean prefixed, MimeType sourceType, MimeType targetType,String source) {

        // source is never read here, so a TXT target from BOOK matches from any source string.
        return (!prefixed) && 
        		(sourceType.equals(MimeType.BOOK)) && 
                (targetType.equals(MimeType.TXT));
    }
    
    /**
     * 检测UMD类型是否由UmdDocHtmlProtocol转换对象。
     * 
     * @param sourceType  原始类型
     * @param targetType  目标类型
     * @param source 来源
     * @return 是否匹配
     */
    public static boolean matchesTypeIBook(boolean prefixed, MimeType sourceType, MimeType targetType,String source) {

        return (!prefixed) && 
        		(sourceType.equals(MimeType.BOOK)) && 
                (targetType.equals(MimeType.UMD));
    }
    
    /**
     * 检测DOC类型是否由UmdDocHtmlProtocol转换对象。
     * 
     * @param sourceType  原始类型
     * @param targetType  目标类型
     * @param source 来源
     * @return 是否匹配
     */
    public static boolean matchesTypeJBook(boolean prefixed, MimeType sourceType, MimeType targetType,String source) {

        return (!prefixed) && 
        		(sourceType.equals(MimeType.BOOK)) && 
                (targetType.equals(MimeType.DOC));
    }
    
    /**
     * 检测pdf文件类型是否由UmdDocHtmlProtocol转换对象。
     * 
     * @param sourceType  原始类型
     * @param targetType  目标类型
     * @param source 来源
     * @return 是否匹配
     */
    public static boolean matchesPdfBook(boolean prefixed, MimeType sourceType, MimeType targetType,String source) {

        // Both PDF and PDF_ZIP targets from BOOK match here; COMIC to PDF belongs to
        // matchesSpecialCase instead.
        return (!prefixed) && 
        		(sourceType.equals(MimeType.BOOK)) && 
                ((targetType.equals(MimeType.PDF_ZIP)||(targetType.equals(MimeType.PDF))));
    }
    
    /**
     * 检测HTML类型是否由UmdDocHtmlProtocol转换对象。
     * 
     * @param sourceType  原始类型
     * @param targetType  目标类型
     * @param source 来源
     * @return 是否匹配
     */
    public static boolean matchesTypeRBook(boolean prefixed, MimeType sourceType, MimeType targetType,String source) {

        return (!prefixed) && 
        		(sourceType.equals(MimeType.BOOK)) && 
                (targetType.equals(MimeType.HTML));
    }
    
    /**
     * 检测是否由BookDataConverter转换对象。
     * 
     * @param sourceType  原始类型
     * @param targetType  目标类型
     * @param source 来源
     * @return 是否匹配
     */
    public static boolean matchesTypeDBook(boolean prefixed, MimeType sourceType, MimeType targetType,String source) {

        // Two source types share this predicate, and the source string is not read.
        return (!prefixed) && 
        		((sourceType.equals(MimeType.BOOK)) || (sourceType.equals(MimeType.ONLINE_BOOK))) && 
                (targetType.equals(MimeType.DATA));
    }
    
    /**
     * 检测是否由BookLiveProtocol转换对象。
     * 
     * @param sourceType  原始类型
     * @param targetType  目标类型
     * @param source 来源
     * @return 是否匹配
     */
    public static boolean matchesKindKBook(boolean prefixed, MimeType sourceType, MimeType targetType,String source) {

        // Only the source type is checked, so targetType and source are ignored.
        return (!prefixed) && 
        		(sourceType.equals(MimeType.LIVE)) ;
    }
    
    /**
     * 检测是否由SimpleBookConverter转换对象。
     * 
     * @param sourceType  原始类型
     * @param targetType  目标类型
     * @param source 来源
     * @return 是否匹配
     */
    public static boolean matchesTypeFBook(boolean prefixed, MimeType sourceType, MimeType targetType,String source) {

        // ARTICLE matches only with an EPUB target, from any source string.
        return (!prefixed) && 
        		(sourceType.equals(MimeType.ARTICLE)) && 
                (targetType.equals(MimeType.EPUB));
    }

}
