/*
 * Holds the content URI for microblog account rows, plus static lookups that share no state and
 * convert between integer source ids, source name strings, share-code strings and category
 * numbers. Names turn into ids and ids turn back into names. The id-to-name table covers more ids
 * than the name-to-id chain accepts, so only some ids make the round trip.
 */
package com.netease.pris.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 微博——账号
 */
public final class WeiboAccount implements BaseColumns
{
    public static final Uri CONTENT_URI = Uri.parse("content://pris/weibo_account");
   
    
    /**
     * Returns the share code string for a source id; for example, 3 gives "4" and 16 gives "0".
     * Any id not listed, such as 1, falls through to the empty string.
     */
    public static String getSourceShareCode (int source){
    	
        switch (source)
        {
            case 3:
                return "4";
            case 2:
                return "11";
            case 8:
                return "9";
            case 25:
                return "6";
            case 23:
                return "8";
            case 14:
                return "10";
            case 15:
                return "3";
            case 16:
                return "0";
            case 27:
                return "2";
            case 28:
                return "1";
        }

      return "";
    }
    /**
     * Maps a source name to its id by exact, case-sensitive equals checks; null and unmatched
     * names both give 0. For example, "douban" gives 6 and "cmcc" gives -6.
     */
    public final static int getSourceId(String source){
    	int id = 0;
    	if (null == source) {
    		return id;
    	}else {
    		source = source.intern();
        	if (source.equals("neteasemblog")) {
				return 1;
			}else if (source.equals("qqmblog")) {
				return 2;
			}else if (source.equals("sinamblog")) {
				return 3;
			}else if (source.equals("sohumblog")) {
				return 4;
			}else if (source.equals("renren")) {
				return 5;
			}else if (source.equals("douban")) {
				return 6;
			}else if (source.equals("kaixin")) {
				return 7;
			}else if (source.equals("youdaonote")) {
				// The names from here down to cmcc take negative ids, -1 down to -6. getSourceType
				// puts them in category 1, except googlereader (-2), which it puts in 2.
				return -1;
			}else if (source.equals("googlereader")) {
				return -2;
			}else if(source.equals("youdaoreader")){
				return -3;
			}else if(source.equals("baiduwenku")){
				return -4;
			}else if(source.equals("mobile")){
				return -5;
			}else if(source.equals("cmcc")){
				return -6;
			}
			else if (source.equals("lofter")) {
				return 31;
			}
    	}
    	return id;
    }
    /**
     * Reverses getSourceId for every id that method returns, and also covers ids 8 and 14 through
     * 32. Any other id, including 0 and 9 to 13, returns null. Ids 22 and 25 both give
     * socialcomment, and 23 and 26 both give socialprivatemessage.
     */
    public final static String getSourceName(int source){
    	String out = null;
    	switch(source){
    	case -6:
    		out = "cmcc";
    		break;
    	case -5:
    		out = "mobile";
    		break;
    	case -4:
    		out = "baiduwenku";
    		break;
    	case -3:
    		out = "youdaoreader";
    		break;
    	case -2:
    		out = "googlereader";
    		break;
    	case -1:
    		out = "youdaonote";
    		break;
    	case 1:
    		out = "neteasemblog";
    		break;
    	case 2:
    		out = "qqmblog";
    		break;
    	case 3:
    		out = "sinamblog";
    		break;
    	case 4:
    		out = "sohumblog";
    		break;
    	case 5:
    		out = "renren";
    		break;
    	case 6:
    		out = "douban";
    		break;
    	case 7:
    		out = "kaixin";
    		break;
    	case 8:
    		out = "qqzone";
    		break;
    	case 14:
    		out = "qq";
    		break;
    	case 15:
    		out = "weixin";
    		break;
    	case 16:
    		out = "weixincircle";
    		break;
    	case 17:
    		out = "sms";
    		break;
    	case 18:
    		out = "yinxiangnote";
    		break;
    	case 19:
    		out = "qqfriend";
    		break;
    	case 20:
    		out = "evernote";
    		break;
    	case 21:
    		out = "mail";
    		break;
    	case 22:
    		out = "socialcomment";
    		break;
    	case 23:
    		out = "socialprivatemessage";
    		break;
    	case 24:
    		out = "other";
    		break;
    	case 25:
    		out = "socialcomment";
    		break;
    	case 26:
    		out = "socialprivatemessage";
    		break;
    	case 27:
    		out = "yixin";
    		break;
    	case 28:
    		out = "yixincircle";
    		break;
    	case 29:
    		out = "yixinshoucang";
    		break;
    	case 30:
    		out = "unknown";
    		break;
    	case 31:
    		out = "lofter";
    		break;
    	case 32:
    		out = "alipay";
    		break;
    	default:
    		break;
    	}
    	return out;
    }
    /**
     * Collapses ids to three names: 3 gives sinamblog, both 15 and 16 give weixin, and every other
     * id gives other, never null.
     */
    public final static String getShortSourceName(int source) {

        switch (source) {
        case 3:
            return "sinamblog";
        case 15:
            return "weixin";
        case 16:
            return "weixin";
        }

        return "other";
    }
    /**
     * Groups ids into categories: -6, -5, -4, -3 and -1 give 1; -2 and 1 through 7 give 2; every
     * other id, including 0 and 31, gives 0.
     */
    public final static int getSourceType(int source){
    	switch (source) {
		case -6:
		case -5:
		case -4:
		case -3:
		case -1:
			return 1;
		case -2:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
			return 2;
		default:
			break;
		}
    	return 0;
    }
}
