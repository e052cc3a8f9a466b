/*
 * Uploads a bitmap as a JPEG image under task 192. forBitmap stores the bitmap, and execute sends
 * the multipart POST built by buildUploadRequest. On a JSON reply, onBackgroundMessage reports the
 * reply's "url" value to listeners.
 */
package com.netease.pris.social.request;

import android.graphics.Bitmap;

import com.netease.framework.http.BaseRequest;
import com.netease.framework.http.HttpMethod;
import com.netease.framework.http.PrisRequest;
import com.netease.http.multipart.ByteContentPart;
import com.netease.http.multipart.ContentPart;
import com.netease.http.multipart.FilePart;
import com.netease.http.multipart.FormField;
import com.netease.http.multipart.MultipartEntity;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

public class UploadAvatarRequest extends SocialRequest {
    
    /**
     * Set by forBitmap and must be non-null before execute, since buildUploadRequest compresses it
     * directly.
     */
    Bitmap bitmap;

    protected UploadAvatarRequest(int type) {
        super(type);
    }

    public static UploadAvatarRequest forBitmap(Bitmap bitmap) {
        final UploadAvatarRequest request = new UploadAvatarRequest(192);
        request.bitmap = bitmap;
        return request;
    }
    @Override
    public void execute() {
        // Only task 192 sends anything; any other task id leaves execute with no request and no
        // notification. forBitmap always uses 192.
        switch (getTaskId()) {
            case 192:
                sendRequest(buildUploadRequest());
                break;
        }
    }

    BaseRequest buildUploadRequest() {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encodes the bitmap into memory as JPEG at quality 80 before the request is built.
        this.bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        final BaseRequest request = new PrisRequest("/sns/info/upload.atom", HttpMethod.POST);
        // Two form fields and one file part that carries the in-memory JPEG bytes with an
        // image/jpg content type.
        final ContentPart[] parts = new ContentPart[] {
                new FormField("name", "test"),
                new FormField("type", "1"),
                new FilePart("test.jpg", new ByteContentPart("test.jpg", out.toByteArray()), "image/jpg", null)
        };
        request.setEntity(new MultipartEntity(parts));
        return request;
    }
    
    @Override
    protected void onBackgroundMessage(int stringId, Object data) {
        if (data != null && (data instanceof JSONObject)) {
            final JSONObject o = ((JSONObject)data);
            // Reports the reply's "url" value, which is "" when the key is missing.
            notifySuccess(0, o.optString("url"));
        } else {
            notifyFailure(0, (Object) null);
        }
    }
}
