/*
 * Saves a note to the note service, first uploading an optional image, as a task that re-enters
 * execute once per step. create fills the fields and picks the first step: 0 to upload an image,
 * or 1 when there is none. On every entry execute restores the stored token pair into the shared
 * session, then builds the request for the current step. onSuccess reads each reply, records the
 * uploaded image's URL and path, advances step and resubmits, and after the note is created
 * reports a MblogPostResult. Some server error codes mark the stored account invalid so the user
 * authorizes again.
 */
package com.netease.service.mblog.youdaonote;

import android.text.TextUtils;

import com.netease.Log.Logger;
import com.netease.b.subscribe.ShareTextHelper;
import com.netease.framework.http.BaseRequest;
import com.netease.framework.http.HttpMethod;
import com.netease.http.multipart.FilePart;
import com.netease.http.multipart.FormField;
import com.netease.http.multipart.ContentPart;
import com.netease.http.multipart.MultipartEntity;
import com.netease.http.multipart.ResourcePart;
import com.netease.pris.cache.WeiboAccountStore;
import com.netease.pris.image.DensityUtil;
import com.netease.service.mblog.base.ApiTask;
import com.netease.service.mblog.base.LoginResult;
import com.netease.service.mblog.base.MblogPostResult;
import com.netease.service.mblog.base.WeiboError;
import com.netease.util.StringUtil;
import com.netease.util.oauth.BaseOAuthRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaveNoteTransaction extends ApiTask
{

    private String  author;

    private String  title;

    private String  content;

    /**
     * Notebook path for the new note; sent as the notebook field only when non-empty.
     */
    private String  notebookPath;

    /**
     * URL of the uploaded image, taken from the upload reply; when it is empty, no img tag is
     * added.
     */
    private String  imageUrl;

    private String  imagePath;

    private String  source;

    private boolean keepLocal;

    /**
     * 0 uploads the image, 1 is bumped to 2 by execute, and 2 creates the note; any other value
     * makes execute fail.
     */
    private byte    step = 0;

    protected SaveNoteTransaction(int taskid)
    {
        super(taskid);
    }

    /**
     * Factory that uses task id 4097; an empty image path starts the task at note creation instead
     * of upload. content must not be null, since createNote calls indexOf on it.
     */
    public static SaveNoteTransaction create(String author, String title, String content, String imagePath, String source, boolean keepLocal)
    {
        SaveNoteTransaction transaction = new SaveNoteTransaction(4097);
        transaction.author = author;
        transaction.title = title;
        transaction.content = content;
        transaction.imagePath = imagePath;
        transaction.source = source;
        transaction.keepLocal = keepLocal;
        // 没有图片时跳过上传
        if (DensityUtil.isEmpty(imagePath))
        {
            transaction.step = 1;
        }
        return transaction;
    }

    @Override
    public void onSuccess(String response)
    {
        // A null reply, an unparsable one, or a notebook reply without a path all fall through to
        // the generic save failure.
        if (response != null)
        {
            try
            {
                if (step == 0)
                {
                    JSONObject json = new JSONObject(response);
                    // optString yields an empty string for a missing key, so a reply without src
                    // leaves imagePath empty rather than null, and the img tag still gets a path
                    // attribute.
                    imageUrl = json.optString("url");
                    imagePath = json.optString("src");
                    step++;

                    // Runs execute again for the note-creation step.
                    getManager().submit(this);
                    return;
                }
                else if (step == 1)
                {
                    // Takes the first notebook's path from a JSON array; for an empty array
                    // optJSONObject returns null and the resulting exception lands in the catch.
                    JSONArray array = new JSONArray(response);
                    JSONObject json = array.optJSONObject(0);
                    notebookPath = json.optString("path");
                    if (!TextUtils.isEmpty(notebookPath))
                    {
                        step++;

                        getManager().submit(this);
                        return;
                    }
                }
                else
                {
                    // Any step past 1 treats a non-null reply as the created note and reports
                    // success without reading it.
                    notifySuccess(0, new MblogPostResult(-1));
                    return;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        fail(0, "\u6709\u9053\u7b14\u8bb0\u4fdd\u5b58\u5931\u8d25");
    }

    @Override
    public void onError(int errorcode, String content)
    {
        // Without a body there is nothing to parse, so the generic save failure is reported.
        if (content == null)
        {
            fail(0, "\u6709\u9053\u7b14\u8bb0\u4fdd\u5b58\u5931\u8d25");
        }
        else
        {
            WeiboError e = YdNoteService.getInstance().parseError(errorcode, content);
            if (e != null)
            {
                if (e != null && e.serverCode != null)
                {
                    try
                    {
                        // A non-numeric server code throws here and is ignored, which leaves the
                        // stored account as it was.
                        int err = Integer.parseInt(e.serverCode);
                        // Only the listed authorization codes reach markInvalid; the last of them
                        // falls into default's break.
                        switch (err)
                        {
                            case 207: // 用户认证错误
                            case 220: // 用户不存在
                            case 307: // 应用未经授权
                            case 1001: // 授权过期
                            case 1015:// 授权失败
                                WeiboAccountStore.markInvalid(-1); // 授权失败，标记错误，让用户重新授权
                            default:
                                break;
                        }
                    }
                    catch (Exception e1)
                    {
                    }
                }
            }
            // Reported under code 0, whatever code the parsed error carries.
            notifyError(0, e);
        }
    }

    private void fail(int errorcode, String msg)
    {
        // Wraps the message in a WeiboError whose second field is the given code; every caller
        // here passes 0.
        notifyError(errorcode, new WeiboError(-1, errorcode, null, msg));
    }

    private void saveToken(String token, String secret, int atype)
    {
        // Installs the pair in the service's shared session, which signs every request built
        // afterwards.
        YdNoteService.getInstance().setAccessToken(token, secret);
    }

    private boolean restoreToken()
    {
        // Reads the stored login in any state; it counts only when both its token and its secret
        // are non-empty.
        LoginResult result = WeiboAccountStore.getLoginAnyState(-1);
        boolean isTokenValid = false;
        if (result != null && !DensityUtil.isEmpty(result.getToken()) && !DensityUtil.isEmpty(result.getTokenSecret()))
        {
            saveToken(result.getToken(), result.getTokenSecret(), result.getAccountType());
            isTokenValid = true;
        }
        return isTokenValid;
    }

    /**
     * 第一步：上传图片
     */
    private BaseRequest uploadImage()
    {
        // Returns null when imagePath is empty or the resource cannot be opened; execute then
        // reports the save failure.
        String baseUrl = YdNoteService.getInstance().buildUrl("/yws/open/resource/upload.json");
        BaseOAuthRequest request = null;
        try
        {
            ArrayList<ContentPart> array = new ArrayList<ContentPart>();
            String file = imagePath;
            if (!StringUtil.isNullOrEmpty(imagePath))
            {
                if (file.startsWith("android_res://"))
                {
                    array.add(new FilePart("file", new ResourcePart(ShareTextHelper.getContext(), file)));
                }
                else
                {
                    File f = new File(file);
                    if (f.exists()) array.add(new FilePart("file", f));
                }
                ContentPart[] parts = new ContentPart[array.size()];
                array.toArray(parts);
                MultipartEntity multi = new MultipartEntity(parts);
                request = YdNoteService.getInstance().getSession().createRequest(HttpMethod.POST, baseUrl, null, multi);
            }
        }
        catch (FileNotFoundException e)
        {
            // Returns null, which execute turns into the save failure.
            imagePath = null;
        }
        return request;
    }

    private BaseRequest createNote()
    {
        String baseUrl = YdNoteService.getInstance().buildUrl("/yws/open/note/create.json");
        ArrayList<ContentPart> array = new ArrayList<ContentPart>();
        if (!TextUtils.isEmpty(title))
        {
            array.add(new FormField("title", title, "utf-8"));
        }
        if (!TextUtils.isEmpty(source))
        {
            array.add(new FormField("source", source, "utf-8"));
        }
        // Example: imageUrl u and imagePath p give <img path="p" src="u">. With imagePath null the
        // path attribute is dropped, and with no imageUrl img stays empty.
        String img = "";
        if (!TextUtils.isEmpty(imageUrl))
        {
            if (imagePath != null)
                img = "<img path=\"" + imagePath + "\" ";
            else
                img = "<img ";
            img += "src=\"" + imageUrl + "\">";

        }
        // The first placeholder marker is replaced by the img tag, or removed when there is no
        // image; with no marker the tag is appended. content itself is overwritten, so e.g. "A" +
        // marker + "B" becomes "A<img ...>B".
        int idx = content.indexOf("!<---- img replace ---->!");
        if (idx > -1)
        {
            content = content.substring(0, idx) + img + content.substring(idx + "!<---- img replace ---->!".length());
        }
        else
        {
            content += img;
        }
        // Content is always sent, while title, source and notebook go only when non-empty; every
        // field is UTF-8 and the body goes out as a signed multipart POST.
        array.add(new FormField("content", content, "utf-8"));
        if (!TextUtils.isEmpty(notebookPath))
            array.add(new FormField("notebook", notebookPath, "utf-8"));
        ContentPart[] parts = new ContentPart[array.size()];
        array.toArray(parts);
        MultipartEntity multi = new MultipartEntity(parts);
        return YdNoteService.getInstance().getSession().createRequest(HttpMethod.POST, baseUrl, null, multi);
    }

    @Override
    public void execute()
    {
        // 先恢复Token和Secret
        boolean restore = restoreToken();
        BaseRequest request = null;

        // With no stored pair, the task ends with code -2 and a null error before any request.
        if (!restore)
        {
            notifyError(-2, null);
            Logger.d("***********", "Error  withou token & secret to send blog");
            finish();
            return;
        }
        else
        {
            switch (step)
            {
                case 0:
                    request = uploadImage();
                    break;
                case 1:
                    // Step 1 is bumped to 2 here, so onSuccess handles the note reply as the final
                    // step.
                    step++;
                    //$FALL-THROUGH$
                case 2:
                    request = createNote();
                    break;
            }
            // A null request, from a failed upload or an unknown step, ends the task with the
            // generic failure.
            if (request != null)
            {
                sendRequest(request);
            }
            else
            {
                fail(0, "\u6709\u9053\u7b14\u8bb0\u4fdd\u5b58\u5931\u8d25");
                finish();
            }
        }
    }
}
