/*
 * Builds a "pris:mblogreq" request element from a LoginResult. Its auth child always holds a
 * token, adds token_secret only when that is non-empty, type "1" when the login type is 1 or more,
 * and ver when the version is positive.
 */
package com.netease.pris.atom;

import android.text.TextUtils;

import com.netease.service.mblog.base.LoginResult;
import com.netease.xml.AtomElement;

public class MblogRequestNode extends AtomElement
{
    public MblogRequestNode(LoginResult loginResult)
    {
        super("pris:mblogreq");
        AtomElement element = appendChild("auth");
        element.createChild("token", loginResult.getToken());
        if (!TextUtils.isEmpty(loginResult.getTokenSecret())) {
        	element.createChild("token_secret", loginResult.getTokenSecret());
        }
        
        if ( loginResult.getType() >= 1 ) {
        	element.createChild("type","1");
        }
        
        if ( loginResult.getVersion() > 0 ) {
        	element.createChild("ver", String.valueOf(loginResult.getVersion()));
        }
    }

}
