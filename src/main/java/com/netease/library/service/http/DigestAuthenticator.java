/*
 * OkHttp authenticator that answers challenged requests, using the ServiceFacade nickname and
 * session id as user name and password. A PRIS-WWW-Authenticate header with a realm and a nonce
 * leads to a retry carrying a PRIS-Authorization header, whose response value depends on the login
 * type. Otherwise, a standard WWW-Authenticate header raises ServiceException 99999. With neither
 * header, the request is retried with Basic credentials.
 */
package com.netease.library.service.http;

import android.text.TextUtils;

import com.netease.library.service.ServiceException;
import com.netease.pris.image.AuthEncoder;
import com.netease.service.task.ServiceFacade;
import com.netease.util.StringUtil;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

public class DigestAuthenticator implements Authenticator {

    @Override
    public Request authenticate(Route route, Response response) throws IOException {
        String username = ServiceFacade.getInstance().getNickName();
        String password = ServiceFacade.getInstance().getSessionId();

        String auth = response.header("PRIS-WWW-Authenticate");
        if (!TextUtils.isEmpty(auth)) {
            // Realm must come before nonce: Digest realm="r", nonce="n" gives realm r and nonce n,
            // while the reverse order does not match.
            String pattern = "Digest\\s*realm=\"([^\"]+)\".*nonce=\"([^\"]+)\"";
            Pattern p = Pattern.compile(pattern);
            Matcher m = p.matcher(auth);
            if (m.find()) {
                String realm = m.group(1);
                String nonce = m.group(2);

                int accountType = ServiceFacade.getInstance().getLoginTypeCode();
                String data;
                // Types 0 and 1 send a hashed value, and types 2, 3 and 5 send the session id as
                // is. Any other type leaves data null, which the builder appends as the text null.
                switch (accountType) {
                    case 0:
                    case 1:
                        // 用户名摘要与密码摘要逐字节异或
                        try {
                            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                            byte[] array1 = messageDigest.digest((username + ":" + realm + ":" + nonce).getBytes());
                            // digest() resets the MessageDigest, so this call hashes only the
                            // password. Both MD5 results are 16 bytes, so indexing array2 with
                            // array1's length stays in range.
                            byte[] array2 = messageDigest.digest(password.getBytes());
                            byte[] array3 = new byte[array1.length];
                            for (int i = 0; i < array1.length; i++) {
                                array3[i] = (byte) (array1[i] ^ array2[i]);
                            }
                            data = new String(StringUtil.encode(array3));
                        } catch (NoSuchAlgorithmException e) {
                            e.printStackTrace();
                            data = null;
                        }

                        break;
                    case 2:
                    case 3:
                    case 5:
                        data = password;
                        break;
                    default:
                        data = null;
                        break;
                }

                StringBuilder sb = new StringBuilder(50);
                sb.append("Digest username=")
                        .append("\"").append(username).append("\"")
                        .append(", ")
                        .append("realm=")
                        .append("\"").append(realm).append("\"")
                        .append(", ")
                        .append("nonce=")
                        .append("\"").append(nonce).append("\"")
                        .append(", ")
                        .append("response=")
                        .append("\"").append(data).append("\"")
                        .append(", ")
                        .append("accountType=")
                        .append("\"").append(accountType).append("\"");

                // Returning a non-null request makes OkHttp resend the call with this header
                // added.
                return response.request().newBuilder()
                        .addHeader("PRIS-Authorization", sb.toString())
                        .build();
            }
        }

        // Also reached when the PRIS header is present but does not match the pattern.
        String secondAuth = response.header("WWW-Authenticate");
        if (!TextUtils.isEmpty(secondAuth)) {
            throw new ServiceException(99999);
        }

        // addHeader appends rather than replaces, so a request challenged again carries another
        // Authorization header.
        return response.request().newBuilder()
                .addHeader("Authorization", "Basic " + AuthEncoder.encodeBase64(username + ":" + password)).build();
    }
}
