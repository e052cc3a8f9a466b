/*
 * Acts as the shared open.t.qq.com client: it builds API URLs, starts the authorization, parameter
 * and friend-list tasks through startTask, and turns error responses into WeiboError objects.
 * parseResponse and buildErrorResponse both look up a message by the pair of ret and errcode
 * through getErrorMessage, then call handleErrorCode, which marks the stored account of kind 2
 * invalid for token-related codes. getInstance creates one instance on first use, and
 * FriendListRequest reuses it for URLs, sessions and error parsing.
 */
package com.netease.service.mblog.oauth;

import com.netease.Log.Logger;
import com.netease.pris.cache.WeiboAccountStore;
import com.netease.service.mblog.base.BaseMblogTask;
import com.netease.service.mblog.base.LoginCallback;
import com.netease.service.mblog.base.MBlogToken;
import com.netease.service.mblog.base.WeiboError;

import org.json.JSONException;
import org.json.JSONObject;

public class QqService extends BaseMblogTask {

	private static QqService instance;

	/**
	 * These four values are read from MBlogToken for kind 2 once, when the class loads; tokenKey
	 * and tokenSecret feed the constructor and requestAuthorization.
	 */
	public static final String oldTokenKey = MBlogToken.getTokenKeyOld(2);

	public static final String oldTokenSecret = MBlogToken.getTokenSecretOld(2);

	public static final String tokenKey = MBlogToken.getTokenKey(2);

	public static final String tokenSecret = MBlogToken.getTokenSecret(2);
	
	/**
	 * The instance is built on the first call, and the same object is returned afterwards.
	 */
	public static QqService getInstance() {
		if (instance == null) {
			instance = new QqService();
		}
		return instance;
	}
	
	public QqService() {
		super(tokenKey, tokenSecret);
	}

	public String buildUrl(String path) {
		return "https://open.t.qq.com" + path;
	}
	
	/**
	 * With absolute false, the path comes back unchanged.
	 */
	public String buildUrlConditional(String path, boolean absolute) {
		return (absolute ? "https://open.t.qq.com" : "") + path;
	}
	
	public WeiboError parseResponse(int code, String response) {
	    WeiboError error ;
	    // A null body gives code -5 without parsing; otherwise the given HTTP code is kept unless
	    // the JSON cannot be read, in which case it becomes -1 with the default message for -1.
	    if(response == null){
	    	 error = new WeiboError(2, -5, null, null);
	    } else{
	    	Logger.e("QqService", response);
	    	error = new WeiboError(2);
	    	error.code = code;
	        try {
				JSONObject jsonObject = new JSONObject(response);
				int ret = jsonObject.getInt("");
				int errcode = jsonObject.getInt("errcode");
				error.errorCode = String.valueOf(errcode);
				error.message = getErrorMessage(ret, errcode, null);
				handleErrorCode(error, ret, errcode);
			} catch (JSONException e) {
				error.code = -1;
				error.message = WeiboError.getDefaultMessage(-1);
				e.printStackTrace();
			}
	    }
		return error;
	}
	
	/**
	 * Unlike parseResponse, the result code is always -1, and the caller's message is the fallback
	 * when neither table has an entry.
	 */
	public WeiboError buildErrorResponse(int code, int errCode, String errorMessage) {
	    Logger.e("QqService", errorMessage);
	    WeiboError error = new WeiboError(2);
	    error.code = -1;
	    error.errorCode = String.valueOf(errCode);
	    error.message = getErrorMessage(code, errCode, errorMessage);
	    handleErrorCode(error, code, errCode);
	    return error;
	}

	private static void handleErrorCode(WeiboError error, int ret, int errcode) {
	    // Only ret 3 is examined: ret 3 with errcode 36 flags the token and marks the stored login
	    // invalid, while ret 4 with errcode 36 changes nothing.
	    if (3 == ret) {
	        switch(errcode) {
	        // these codes make the saved QQ login unusable
	        case 1:
	        case 3:
	        case 32:
	        case 33:
	        case 34:
	        case 35:
	        case 36:
	        case 37:
	        case 38:
	        case 39:
	        case 40:
	        case 10036:
	        case 10037:
	        case 10038:
	        case 10041:
	        case 10042:
	            error.setInvalidToken(true);
	            WeiboAccountStore.markInvalid(2);
	            break;
	        default:
	            break;
	        }
	    }
	}
	
    public int requestAuthorization(boolean loadDefault, LoginCallback callback) {
		// The consumer token is reset before authorizing, overwriting any earlier setConsumerToken
		// call.
		setConsumerToken(tokenKey, tokenSecret);
        AuthRequest request = new AuthRequest(loadDefault);
        return startTask(request, callback);
    }
    
    public int requestWithParams(String accessToken, String openId, String oauthConsumerKey, String accessSecret, String path, LoginCallback callback) {
    	ParamRequest request = ParamRequest.create(accessToken, openId, oauthConsumerKey, accessSecret, path);
        return startTask(request, callback);
    }

    public int requestPath(String path, LoginCallback callback) {
        // path is passed on as the name of a type 4100 request.
        return startTask(FriendListRequest.createNameRequest(path), callback);
    }
    
    public int requestPage(int maxCount, boolean useCache, LoginCallback callback){
    	return startTask(FriendListRequest.createPageRequest(maxCount, useCache), callback);
    }
	
	private String getErrorMessage(int ret, int errcode, String message){
		String errorString;
		// For ret 3, a null from getOtherErrorMessage falls through to the post-error table; ret 1
		// and 2 always yield a table string, and any other ret yields null. A non-null table
		// string replaces message; otherwise the given message is kept, or an empty string if it
		// is null too.
		do {
			switch (ret) {
			case 3:
				errorString = getOtherErrorMessage(errcode);
				if(errorString != null)
					break;
			case 4:
				errorString = getPostErrorMessage(errcode);
				break;
			case 1:
				errorString = "";
				break;
			case 2:
				errorString = "";
				break;
			default:
				errorString = null;
				break;
			}
		}while(false);
		if(errorString != null){
			message = errorString;
		}
		if(message == null){
			message = "";
		}
	    return message;
	}
	
	private String getPostErrorMessage(int errcode) {
		// Codes not listed return null, which getErrorMessage treats as having no table entry.
		switch (errcode) {
		case 4:
			return "";
		case 5:
			return "";
		case 6:
			return "";
		case 8:
			return "";
		case 9:
			return "";
		case 10:
			return "";
		case 11:
			return "";
		case 12:
			return "";
		case 13:
			return "";
		case 14:
			return "";
		case 400002:
			return "";
		case 400015:
			return "";
		case 400016:
			return "";
		case 400018:
			return "";
		case 400019:
			return "";
		case 400020:
			return "";
		case 400021:
			return "";
		case 400022:
			return "";
		case 400023:
			return "";
		case 400024:
			return "";
		case 400025:
			return "";
		case 400026:
			return "";
		case 400027:
			return "";
		case 400028:
			return "";
		case 400029:
			return "";
		case 400030:
			return "";
		case 400031:
			return "";
		case 400032:
			return "";
		case 400033:
			return "";
		}
		return null;
	}
	
	private String getOtherErrorMessage(int errcode) {
		// A null here lets getErrorMessage try getPostErrorMessage for the same errcode.
		switch (errcode) {
		case 1:
			return "";
		case 2:
			return "";
		case 3:
			return "";
		case 4:
			return "";
		case 5:
			return "";
		case 6:
			return "";
		case 7:
			return "";
		case 9:
			return "";
		case 10:
			return "";
		case 11:
			return "";
		case 12:
		case 13:
		case 14:
		case 15:
			return "";
		case 30:
			return "";
		case 31:
			return "";
		case 32:
			return "";
		case 33:
			return "";
		case 34:
			return "";
		case 35:
			return "";
		case 36:
			return "";
		case 37:
			return "";
		case 38:
			return "";
		case 39:
			return "";
		case 40:
			return "";
		case 41:
			return "";
		case 10001:
			return "";
		case 10002:
			return "";
		case 10003:
			return "";
		case 10004:
			return "";
		case 10005:
			return "";
		case 10006:
			return "";
		case 10007:
			return "";
		case 10008:
			return "";
		case 10009:
			return "";
		case 10010:
			return "";
		case 10011:
			return "";
		case 10012:
			return "";
		case 10013:
			return "";
		case 10014:
			return "";
		case 10015:
			return "";
		case 10016:
			return "";
		case 10017:
			return "";
		case 10018:
			return "";
		case 10019:
			return "";
		case 10020:
			return "";
		case 10021:
			return "";
		case 10022:
			return "";
		case 10036:
			return "";
		case 10037:
			return "";
		case 10038:
			return "";
		case 10039:
			return "";
		case 10040:
			return "";
		case 10041:
			return "";
		case 10042:
			return "";
		case 10043:
			return "";
		}
		return null;
	}
}
