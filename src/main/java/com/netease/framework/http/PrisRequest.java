/*
 * Adapts the base request to the app's own service: relative URLs are resolved against
 * UrlConstants.EASYREAD_URL, and every request gets five identifying headers plus, by default, a
 * gzip Accept-Encoding. The header values are built on first use from device and app information
 * and cached in static fields, so they are computed once per process and shared by all instances
 * and by defaultHeaders. Authentication is always required, and handleChallenge turns the server's
 * challenge in a response into a header to resend: a digest built from the session's nickname and
 * session id, or Basic credentials when only the standard challenge is present.
 */
package com.netease.framework.http;

import android.content.Context;
import android.webkit.URLUtil;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.pris.image.AuthEncoder;
import com.netease.pris.image.DensityUtil;
import com.netease.pris.image.PrisDeviceInfo;
import com.netease.pris.image.DeviceUtils;
import com.netease.pris.image.ScreenUtils;
import com.netease.pris.protocol.UrlConstants;
import com.netease.service.task.ServiceFacade;
import com.netease.util.StringUtil;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

public class PrisRequest extends BaseRequest {
    private static String pidHeader = null;     //X-Pid
    private static String userAgent = null;     //User-Agent
    private static String prisAgent = null;     //X-User-Agent
    private static String versionHeader = null; //X-Ver
    private static String mntHeader = null;     //X-Mnt

	private static String buildPidHeader() {
		// Built only once; null device values become empty strings so the format never prints
		// null, for example (;x;) when the first and last values are missing.
		if (pidHeader == null) {   // (imei;android_id;model)
            Context context = ShareTextHelper.getContext();
            String imei = DeviceUtils.getDeviceIdOrMac(context);
            String androidId = DeviceUtils.getWifiMacLowerCase(context);
            String model = DensityUtil.getDeviceInfo(context);

            if (imei == null) {
                imei = "";
            }
            if (androidId == null) {
                androidId = "";
            }
            // The middle field is sent only in encoded form, and an empty value is encoded too.
            androidId = AuthEncoder.encode(androidId);
            if (model == null) {
                model = "";
            }

			pidHeader = String.format("(%s;%s;%s)", imei, androidId, model);
		}
		
		return pidHeader;
	}
	
	private static String buildUserAgent() {
		if (userAgent == null) {          
            String appVersion = ScreenUtils.getAppVersion(ShareTextHelper.getContext());
			userAgent = "Pris/" + appVersion;
		}
		return userAgent;
	}

    private static String buildPrisAgent() {
        if (prisAgent == null) {
            Context context = ShareTextHelper.getContext();
            String appName = ScreenUtils.getAppVersionName(context);
            String resolution = DeviceUtils.getScreenResolution(context);
            String osVersion =  PrisDeviceInfo.getOsVersion();
            String lang = DeviceUtils.getLocale(context);
            String version = "1.4.1";

            // The fields appear in this order: app version name, screen resolution, OS version,
            // locale.
            prisAgent = String.format("PRIS/%s (%s; android; %s; %s; android) %s",
                    appName, resolution, osVersion, lang, version);
        }

        return prisAgent;
    }

    private static String getVersionHeader() {
        Context context = ShareTextHelper.getContext();
        // Cached only once a Context exists; before that it returns null, and addHeader then
        // leaves X-Ver out of the request.
        if (versionHeader == null && context != null) {
            int version = ScreenUtils.getVersionCode(context);
            versionHeader = String.valueOf(version);
        }
        return versionHeader;
    }

    private static String getMntHeader() {
        if (mntHeader == null) {
            int mnt = ScreenUtils.getMntCode(ShareTextHelper.getContext());
            mntHeader = String.valueOf(mnt);
        }
        return mntHeader;
    }

    public static HashMap<String, String> defaultHeaders() {
        // Builds a new map on each call holding the same five headers that the constructor adds.
        HashMap<String, String> headers = new HashMap<String, String>();

        headers.put("User-Agent", buildUserAgent());
        headers.put("X-User-Agent", buildPrisAgent());
        headers.put("X-Pid", buildPidHeader());
        headers.put("X-Ver", getVersionHeader());
        headers.put("X-Mnt", getMntHeader());

        return headers;
    }
	
	public PrisRequest(final String url) {
		this(url, HttpMethod.GET);
	}
	
	public PrisRequest(final String url, HttpMethod method) {
		this(url, method, true);
	}
	
	public PrisRequest(final String url, HttpMethod method, boolean gzip) {
		// The URL is resolved inside the super call because that call must come first; a relative
		// path such as /book/1 becomes EASYREAD_URL followed by /book/1, while http and https URLs
		// pass through unchanged.
		super(isAbsoluteUrl(url) ? url : UrlConstants.EASYREAD_URL + url, method);
		
        addHeader("User-Agent", buildUserAgent());
        addHeader("X-User-Agent", buildPrisAgent());
        addHeader("X-Pid", buildPidHeader());
        addHeader("X-Ver", getVersionHeader());
        addHeader("X-Mnt", getMntHeader());

        // The shorter constructors pass true, so gzip is on unless a caller turns it off.
        if (gzip) {
			addHeader("Accept-Encoding", "gzip,deflate");
		}
	}

    public static boolean isHttpUrl(final String url) {
        return (url != null && url.length() > 6 && url.substring(0, 7).equalsIgnoreCase("http://"));
    }

    public static boolean isHttpsUrl(final String url) {
        // A length over 7 guarantees the 8-character prefix exists, and the comparison ignores
        // case.
        return (url != null && url.length() > 7 && url.substring(0, 8).equalsIgnoreCase("https://"));
    }
	
	public static boolean isAbsoluteUrl(final String url) {
		boolean matched = false;
		try {
			matched = URLUtil.isNetworkUrl(url);
		}
		catch (Exception | Error e) {
			// fall back to a plain prefix check
			if (url != null && url.length() != 0) {
				matched = isHttpUrl(url) || isHttpsUrl(url);
			}
		}
		
		return matched;
	}
	
	@Override
	public boolean requiresAuth() {
		return true;
	}
	
	@Override
	public Param handleChallenge(HttpResponse response) {
		Header hdr = null;
		String nickName = ServiceFacade.getInstance().getNickName();
		String password = ServiceFacade.getInstance().getSessionId();
		int codeType = ServiceFacade.getInstance().getLoginTypeCode();
		
		// The service's own challenge is tried first; the standard header is used only if it is
		// missing or its realm and nonce cannot be parsed.
		hdr = response.getFirstHeader("PRIS-WWW-Authenticate");
		if (hdr != null && hdr.getValue() != null) {
			// The realm must come before the nonce in the header value; each is the quoted text,
			// so Digest realm="r", nonce="n" gives r and n.
			Pattern regex = Pattern.compile("Digest\\s*realm=\"([^\"]+)\".*nonce=\"([^\"]+)\"");
			Matcher matcher = regex.matcher(hdr.getValue()); 
			if (matcher.find()) {
				String realm = matcher.group(1);
				String nonce = matcher.group(2);
				
				String cnonce = null;
				boolean digestFailed = false;
				// Account types 0 and 1 get the XOR digest, types 2, 3 and 5 send the session id
				// as it is, and any other type leaves the response field null.
				switch (codeType) {
	                case 0:
	                case 1:
	                	// response = hex(md5(user:realm:nonce) xor md5(password))
	                	try {
	                		MessageDigest md = MessageDigest.getInstance("MD5");
	                		byte[] first = md.digest((nickName + ":" + realm + ":" + nonce).getBytes());
	                		byte[] second = md.digest(password.getBytes());
	                		byte[] result = new byte[first.length];
	                		// Both MD5 digests are 16 bytes long, so every index of first also
	                		// exists in second.
	                		for (int i=0; i<first.length; i++) {
	                			result[i] = (byte)(first[i] ^ second[i]);
	                		}
	                		cnonce = new String(StringUtil.toHexString(result)); 
	                	}
	                	catch (Exception e) {
							e.printStackTrace();
							// A failed digest skips the digest header, and control falls through
							// to the Basic check below.
							digestFailed = true;
						}
            			break;
	                case 2:
            		case 3:
            		case 5:
            			cnonce = password;
            			break;
            		default:
            			break;
	            }
	            
				if (!digestFailed) {
		            try {
		            	String value = "Digest username=\"" + nickName + "\", realm=\"" + realm + "\", nonce=\"" + nonce + "\", response=\"" + cnonce + "\", accountType=\"" + codeType + "\"";
		            	return new Param("PRIS-Authorization", value);
					} 
		            catch (Exception e) {
		            	e.printStackTrace();
					}
				}
			}
		}

		hdr = response.getFirstHeader("WWW-Authenticate");
		if (hdr != null) {
			// The Basic value is the Base64 of nickname:sessionId, stored back into the password
			// variable as the full header value.
			password = "Basic " + AuthEncoder.encodeBase64(nickName + ":" + password);

			return new Param("Authorization", password);
		}
		// With neither challenge present, the base class decides, and it returns null.
		return super.handleChallenge(response);
	}
}
