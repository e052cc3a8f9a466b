/*
 * Sends a zip download request for url; ZipDelivery copies the body into a temporary cache file
 * before the background step runs. onBackgroundMessage then runs ResourceUnpackTask on that file
 * with a callback that turns its outcome into this task's notification, deletes the file and
 * finishes. Data that is not a File goes to onMessage with code 0 and no data.
 */
package com.netease.service.task.request;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.framework.task.CallbackTask;
import com.netease.framework.task.DeliveryTask;
import com.netease.framework.task.TaskCallback;
import com.netease.pris.protocol.ProtocolRequestFactory;
import com.netease.service.request.ResourceUnpackTask;
import com.netease.service.task.ProtocolRequest;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Fetches an article's offline package (a zip of its resources with a mapping.json) and unpacks
 * it into the cache with ResourceUnpackTask, under the article id. Reports 1005 to its callback:
 * success once unpacked, failure otherwise.
 */
public class PackageRequest extends ProtocolRequest {

    /**
     * entryId is both the key the unpack uses and the data sent with success or failure.
     */
    final String entryId;
    final String url;

    public PackageRequest(String entryId, String url) {
        super(1005);
        this.entryId = entryId;
        this.url = url;
    }

    @Override
    public void execute() {
        sendRequest(ProtocolRequestFactory.createZipDownloadRequest(url, null, null));
    }

    @Override
    public DeliveryTask createDelivery(Object data, int mode, int what) {
        return new ZipDelivery(this, data, mode, what);
    }

    @Override
    protected void onBackgroundMessage(int statusCode, Object data) {
        // This is also what arrives when ZipDelivery could not write the file and cleared the
        // data.
        if (!(data instanceof File)) {
            onMessage(0, null);
            return;
        }
        ResourceUnpackTask unpack = new ResourceUnpackTask(entryId, ((File) data).getPath());
        unpack.setCallback(new TaskCallback() {
            @Override
            public void onTaskSuccess(int what, int taskId, int serial, Object result) {
                notifySuccess(0, entryId);
            }

            @Override
            public void onTaskFailure(int what, int taskId, int serial, Object result) {
                notifyFailure(0, entryId);
            }
        });
        // Called directly rather than queued, so the unpack runs on this thread before the zip
        // file is deleted below.
        unpack.execute();
        ((File) data).delete();
        // finish comes only after the unpack call has returned.
        finish();
    }

    /** Saves the zip body to a file in the app's cache directory; the data handed on is that file. */
    static class ZipDelivery extends DeliveryTask {
        ZipDelivery(CallbackTask task, Object data, int mode, int what) {
            super(task, data, mode, what);
        }

        @Override
        public void toText() {
            Object data = getData();
            // Failed or empty deliveries are passed on untouched.
            if (!isSuccess() || data == null) {
                return;
            }
            // Takes an InputStream or a byte array; any other type leaves in null, so an empty zip
            // file is written and handed on.
            InputStream in = data instanceof InputStream ? (InputStream) data
                    : data instanceof byte[] ? new ByteArrayInputStream((byte[]) data) : null;
            OutputStream out = null;
            File file = null;
            try {
                file = File.createTempFile("package", ".zip", ShareTextHelper.getContext().getCacheDir());
                out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                int n;
                // read returns -1 at end of stream, which stops the loop.
                while (in != null && (n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                // out is nulled after a good close so the finally block does not close it again; a
                // close error still goes to the catch.
                out.close();
                out = null;
                setData(file);
            } catch (Exception e) {
                e.printStackTrace();
                // A partly written file is removed so no broken zip is left in the cache
                // directory.
                if (file != null) {
                    file.delete();
                }
                setData(null);
                update(1, 0);
            } finally {
                try { if (out != null) out.close(); } catch (Exception e) { }
            }
        }
    }
}
