/*
 * Acts as the process-wide entry point for the note service: it holds the OAuth session, builds
 * endpoint URLs, turns error replies into WeiboError objects, and starts the login and save-note
 * tasks. getInstance creates one instance on first use and returns it after that, so one
 * NoteSession is shared and the token pair set by LoginTransaction or restored by
 * SaveNoteTransaction signs every later request. NoteSession builds each request from the consumer
 * pair and the current token pair and signs it before returning it.
 */
package com.netease.service.mblog.youdaonote;

import com.netease.Log.Logger;
import com.netease.framework.http.HttpMethod;
import com.netease.framework.task.TaskCallback;
import com.netease.pris.image.DensityUtil;
import com.netease.service.mblog.base.BaseMblogTask;
import com.netease.service.mblog.base.MBlogToken;
import com.netease.service.mblog.base.WeiboError;
import com.netease.util.StringUtil;
import com.netease.util.oauth.BaseOAuthRequest;
import com.netease.util.oauth.RequestCallback;

import org.apache.http.HttpEntity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class YdNoteService extends BaseMblogTask
{
    /**
     * Created by the first getInstance call and never reset by it.
     */
    private static YdNoteService instance = null;

    /**
     * Consumer key and secret, read from MBlogToken at class load, passed to the base task here
     * and again by login.
     */
    public static final String TOKEN_KEY = MBlogToken.getTokenKey(-1);

    public static final String TOKEN_SECRET = MBlogToken.getTokenSecret(-1);

    public static YdNoteService getInstance()
    {
        if (instance == null)
        {
            instance = new YdNoteService();
        }
        return instance;
    }

    public YdNoteService()
    {
        super(TOKEN_KEY, TOKEN_SECRET, new NoteSession());
    }

    @Override
    public NoteSession getSession()
    {
        // Narrows the base session, which the constructor set to a NoteSession.
        return (NoteSession) super.getSession();
    }

    /**
     * The note service speaks OAuth 1.0: each request is signed with the consumer and the user's
     * token.
     */
    public static class NoteSession extends Session
    {
        @Override
        public BaseOAuthRequest createRequest(HttpMethod method, String url, Map<String, String> params, HttpEntity entity)
        {
            BaseOAuthRequest request = (BaseOAuthRequest) super.createRequest(method, url, params, entity);
            // Signs the request the base session returns before handing it out, so callers never
            // get one unsigned.
            request.sign();
            return request;
        }

        @Override
        protected BaseOAuthRequest newRequest(HttpMethod method, String url)
        {
            RequestCallback oauth = new RequestCallback();
            oauth.setConsumer(appId, appSecret);
            oauth.setToken(accessToken, tokenSecret);
            // The key joins the encoded consumer secret and token secret with '&', the form OAuth
            // 1.0 signing keys take; the token fields are read when the request is built, so each
            // request uses whatever pair the session holds then.
            oauth.setSigningKey(StringUtil.encode(appSecret) + "&" + StringUtil.encode(tokenSecret));
            return new BaseOAuthRequest(url, method, oauth);
        }
    }

    public String buildUrl(String path)
    {
        // Prepends the fixed HTTPS base address, so path must begin with '/', as every caller's
        // does.
        StringBuffer buffer = new StringBuffer("https://note.youdao.com");
        buffer.append(path);
        return buffer.toString();
    }

    public WeiboError parseError(int errorcode, String content)
    {
        // {"message":"缺少必需参数","error":"1006"}
        WeiboError e = null;
        // Without a body the error gets the fixed values -1 and -5 and no message; both branches
        // assign e, so this method does not return null.
        if (content == null)
        {
            e = new WeiboError(-1, -5, null, null);;
        }
        else
        {
            Logger.e("YdNoteService", content);
            e = new WeiboError(-1);
            // The HTTP code is kept unless the body turns out not to be JSON.
            e.code = errorcode;
            try
            {
                JSONObject obj = new JSONObject(content);
                // The error field becomes serverCode, or an empty string when absent, and
                // describeError picks the message from it.
                e.serverCode = obj.optString("error");
                String message = describeError(errorcode, e.serverCode, obj.optString("message"));
                e.message = message;
            }
            catch (JSONException ex)
            {
                // A body that is not JSON resets code to -1 with the default message for -1.
                e.code = -1;
                e.message = WeiboError.getDefaultMessage(-1);
                ex.printStackTrace();
            }
        }
        return e;
    }

    public int login(TaskCallback callback)
    {
        // Resets the consumer pair before each login, then starts the multi-step LoginTransaction
        // under the caller's callback.
        setConsumer(TOKEN_KEY, TOKEN_SECRET);
        return startTransaction(new LoginTransaction(), callback);
    }

    public int saveNote(String author, String title, String content, String imageFilePath, String source, boolean isWap, TaskCallback callback)
    {
        // isWap is passed on as the transaction's keepLocal flag.
        return startTransaction(SaveNoteTransaction.create(author, title, content, imageFilePath, source, isWap), callback);
    }

    private String describeError(int current, String codeStr, String message)
    {
        /**
         * 206:错误的请求 207:用户认证错误 209:请求的笔记本或笔记不存在 210:空间已满 214：参数错误 220:用户不存在
         * 221:用户已存在，不能重复注册 225:笔记本不存在，不能在该笔记本下创建笔记 231:该笔记或者附件已经存在，不能重复创建
         * 304:笔记已经被删除 307:应用未经授权 1001:授权过期 1002:请求参数错误 1003:协议版本号过期
         * 1004:手机时间与标准时间相差较大 1005:重复请求 1006:缺少必需参数 1007:签名出错 1008:签名方法拒绝
         * 1009:获取授权状态混乱 1010:客户端key被拒绝 1011:协议数据转换失败 1012:客户端请求回调错误
         * 1013:客户端请求回调错误 1014:验证不一致错误 1015:授权失败
         */
        try
        {
            // A numeric server code replaces the HTTP code; a missing or non-numeric one leaves
            // the HTTP code, which is matched the same way, so status 206 with no error field
            // still gets the 206 message.
            current = Integer.valueOf(codeStr);
        }
        catch (Exception ex)
        {
        }
        switch (current)
        {
            case 206:
                message = "错误的请求";
                break;
            case 207:
                message = "用户认证错误";
                break;
            case 209:
                message = "请求的笔记本或笔记不存在";
                break;
            case 210:
                message = "空间已满";
                break;
            case 214:
                message = "参数错误";
                break;
            case 220:
                message = "用户不存在";
                break;
            case 221:
                message = "用户已存在，不能重复注册";
                break;
            case 225:
                message = "笔记本不存在，不能在该笔记本下创建笔记";
                break;
            case 231:
                message = "该笔记或者附件已经存在，不能重复创建";
                break;
            case 304:
                message = "笔记已经被删除";
                break;
            case 307:
                message = "应用未经授权";
                break;
            case 1001:
                message = "授权过期";
                break;
            case 1002:
                message = "请求参数错误";
                break;
            case 1003:
                message = "协议版本号过期";
                break;
            case 1004:
                message = "手机时间与标准时间相差较大";
                break;
            case 1005:
                message = "重复请求";
                break;
            case 1006:
                message = "缺少必需参数";
                break;
            case 1007:
                message = "签名出错";
                break;
            case 1008:
                message = "签名方法拒绝";
                break;
            case 1009:
                message = "获取授权状态混乱";
                break;
            case 1010:
                message = "客户端key被拒绝";
                break;
            case 1011:
                message = "协议数据转换失败";
                break;
            case 1012:
                message = "客户端请求回调错误";
                break;
            case 1013:
                message = "客户端请求回调错误";
                break;
            case 1014:
                message = "验证不一致错误";
                break;
            case 1015:
                message = "授权失败";
                break;
            default:
                // Unknown codes keep the server's message, falling back to a generic unknown-error
                // text when it is empty.
                if (DensityUtil.isEmpty(message))
                {
                    message = "未知错误";
                }
                break;
        }
        return message;
    }
}
