package com.netease.nis.bugrpt.crash.JS;

/**
 * The script put into pages to catch their JavaScript errors and the passphrase it is sealed with.
 */
public class JsScripts {

    public static final String KEY = "bugrpt-js";

    public static final String SCRIPT = "window.onerror=function(msg,url,line,col,err){"
            + "try{exceptionUploader.sendReports(JSON.stringify({message:String(msg),url:String(url),"
            + "line:line,column:col,stack:err&&err.stack?String(err.stack):''}),'js');}catch(e){}"
            + "return false;};";
}
