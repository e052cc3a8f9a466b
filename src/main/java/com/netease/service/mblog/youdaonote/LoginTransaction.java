/*
 * Logs a user into the note service with OAuth 1.0 as one task that re-enters execute once per
 * step. Step 1 asks for a request token. Step 2 hands an authorize page to the caller through an
 * OAuthFlow and waits for its callback. Step 3 trades the verifier for an access token, step 4
 * fetches the user and saves a LoginResult, and step 5 means done. onSuccess parses each reply and
 * advances step, and the token pair lives in the shared YdNoteService session between steps.
 * Before each request a LoginResult with state 1 to 4 is sent to the callback to report progress.
 */
package com.netease.service.mblog.youdaonote;

import android.text.TextUtils;

import com.netease.Log.Logger;
import com.netease.framework.http.BaseRequest;
import com.netease.framework.http.HttpMethod;
import com.netease.service.mblog.base.ApiTask;
import com.netease.service.mblog.base.OAuthFlow;
import com.netease.service.mblog.base.LoginResult;
import com.netease.service.mblog.base.WeiboError;
import com.netease.util.StringUtil;

import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONObject;

public class LoginTransaction extends ApiTask
{

    /**
     * Current step, 1 to 5. onSuccess advances it, and onBackgroundMessage re-runs execute with it.
     */
    int step = 1;

    /**
     * Verifier delivered to the OAuthFlow callback in step 2; step 3 sends it as oauth_verifier.
     */
    String verifier;

    /**
     * Passes 4096 to ApiTask's int argument, the same argument SaveNoteTransaction fills with its
     * task id 4097.
     */
    public LoginTransaction()
    {
        super(4096);
    }

    @Override
    protected void onBackgroundMessage(int id, Object cause)
    {
        super.onBackgroundMessage(id, cause);
        // Re-enters execute for the next step until step is 5, then ends the task.
        if (step != 5)
        {
            getManager().submit(this);
        }
        else
        {
            finish();
        }
    }

    @Override
    public void onError(int errorcode, String content)
    {
        // Turns the HTTP status and body into a WeiboError through the service's parser and
        // reports it under that error's own code.
        WeiboError e = YdNoteService.getInstance().parseError(errorcode, content);
        notifyError(e.code, e);
    }

    @Override
    public void onSuccess(String object)
    {
        // Steps 1 and 3 both reply with a form-encoded token pair; step 4 replies with user JSON.
        // Step 2 never reaches here, because authorize sends no request.
        switch (step)
        {
            case 1:
            case 3:
                // Advanced before parsing, so the next execute builds the request for step 2 or 4.
                step++;
                // requesttoken 获取token和Secret
                try
                {
                    // Example: oauth_token=abc&oauth_token_secret=xyz gives token abc and secret
                    // xyz; the +1 skips the '=' after each key.
                    Vector<String> list = StringUtil.split(object, "&");
                    String secret = null;
                    String token = null;
                    for (int i = 0; i < list.size(); i++)
                    {
                        String data = list.elementAt(i);
                        if (data.startsWith("oauth_token_secret"))
                        {
                            secret = data.substring("oauth_token_secret".length() + 1);
                        }
                        // The '=' in this test keeps the oauth_token_secret entry from also
                        // matching as the token.
                        if (data.startsWith("oauth_token="))
                        {
                            token = data.substring("oauth_token".length() + 1);
                        }
                    }
                    // Stores the pair in the shared session, so the step 2 authorize URL and the
                    // signed step 3 request use the request token, and every request after step 3
                    // is signed with the access token.
                    YdNoteService.getInstance().setAccessToken(token, secret);
                    break;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    notifyError(-1, new WeiboError(-1, -1, null, ""));
                    // On a parse failure, step jumps to 5 so the task finishes instead of going on
                    // with no token.
                    step = 5;
                    break;
                }
                case 4:
                    // Step becomes 5, so the next onBackgroundMessage finishes the task.
                    step++;
                    // 登陆后完成，且拿到用户数据回调
                    try
                    {
                        JSONObject json = new JSONObject(object);
                        // The reply's user field becomes both user name and nick name; a missing
                        // or empty field falls back to a fixed name.
                        String name = json.optString("user");
                        if (TextUtils.isEmpty(name))
                        {
                            name = "\u6709\u9053\u4e91\u7b14\u8bb0";
                        }
                        LoginResult result = new LoginResult(-1);
                        result.setUserName(name);
                        // User id and avatar stay empty; the token and secret read below are the
                        // access pair stored in step 3.
                        result.setUserId("");
                        result.setAvatarUrl("");
                        result.setNickName(name);
                        // 授权成功，保存token和Secret
                        result.setToken(YdNoteService.getInstance().getSession().accessToken);
                        result.setTokenSecret(YdNoteService.getInstance().getSession().tokenSecret);
                        // Persisted before the success notice, which carries the same result.
                        saveLoginResult(result);
                        notifySuccess(0, result);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        notifyError(-1, new WeiboError(-1, -1, null, ""));
                        step = 5;
                    }
                // Case 4 falls into default; any other step value is ignored.
                default:
                    break;
        }
    }

    @Override
    public void execute()
    {
        // Logs the current step at error level on every entry.
        com.netease.Log.Logger.e("LoginTransaction", step + "");
        BaseRequest request = null;
        switch (step)
        {
            case 1:
                request = requestToken();
                break;
            case 2:
                request = authorize();
                break;
            case 3:
                request = accessToken(verifier);
                break;
            case 4:
                request = fetchUser();
                break;
        }

        // Step 2 builds no request by design, so it skips both sending and the error, and the
        // OAuthFlow callback resubmits later. For any other step, a cancelled task or a null
        // request reports an error with empty content and finishes.
        if (!isCancelled() && request != null)
        {
            sendRequest(request);
        }
        else if (step != 2)
        {
            notifyError(0, ""); // 取消不提示
            finish();
        }
    }

    /**
     * Reports state 1 to the callback, then builds a signed GET for a request token.
     */
    private BaseRequest requestToken()
    {
        LoginResult result = new LoginResult(-1);
        result.setState(1);
        notifySuccess(0, result);
        Hashtable<String, String> kv = new Hashtable<String, String>();
        String baseUrl = YdNoteService.getInstance().buildUrl("/oauth/request_token");
        // Same callback value as the one given to the OAuthFlow in authorize().
        kv.put("oauth_callback", "http://app.example");
        return YdNoteService.getInstance().getSession().createRequest(HttpMethod.GET, baseUrl, kv, null);
    }

    /**
     * 跳转授权页面
     */
    private BaseRequest authorize()
    {
        String baseUrl = YdNoteService.getInstance().buildUrl("/oauth/authorize");
        StringBuffer str = new StringBuffer(baseUrl);
        // Example: the built URL is the authorize address plus ?oauth_token=abc&display=mobile,
        // using the request token stored by step 1.
        str.append("?").append("oauth_token").append("=").append(YdNoteService.getInstance().getSession().accessToken).append("&display=mobile");
        LoginResult result = new LoginResult(-1);
        result.setAuthorizeCallback(new OAuthFlow(result, str.toString(), "http://app.example")
        {
            @Override
            public void onAuthorize(String type, String key, String response)
            {
                // A callback that arrives when step is no longer 2 finishes the task without
                // requesting an access token.
                if (step != 2)
                {
                    finish();
                }
                else
                {
                    // 接收回调
                    step++;
                    verifier = key;
                    // 获取access token
                    getManager().submit(LoginTransaction.this);
                }
            }
        });
        result.setState(2);// 授权
        notifySuccess(0, result);
        // Returning null makes execute send nothing; the flow resumes only through onAuthorize.
        return null;
    }

    private BaseRequest accessToken(String verifier)
    {
        // requesttoken 获取token和Secret
        LoginResult result = new LoginResult(-1);
        result.setState(3);
        notifySuccess(0, result);
        Hashtable<String, String> kv = new Hashtable<String, String>();
        // Without a verifier, the access-token request goes out with no oauth_verifier parameter.
        if (verifier != null)
        {
            kv.put("oauth_verifier", verifier);
        }
        String baseUrl = YdNoteService.getInstance().buildUrl("/oauth/access_token");
        return YdNoteService.getInstance().getSession().createRequest(HttpMethod.GET, baseUrl, kv, null);
    }

    private BaseRequest fetchUser()
    {
        // Reports state 4, then asks for the signed user record with no parameters; case 4 of
        // onSuccess handles the reply.
        LoginResult result = new LoginResult(-1);
        result.setState(4);
        notifySuccess(0, result);
        // 获取用户信息
        String baseUrl = YdNoteService.getInstance().buildUrl("/yws/open/user/get.json");
        return YdNoteService.getInstance().getSession().createRequest(HttpMethod.GET, baseUrl, null, null);
    }
}
