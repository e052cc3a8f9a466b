/*
 * Builds a share image for the activity's selected note in the background, then hands it to the
 * activity's share code. createShareImage works only when the first parameter is a Bitmap. It
 * renders that bitmap with the book title, chapter name, author and share text through
 * SpecialPageRenderer, saves the result as a JPEG under the cache root, and returns the path. Any
 * other input, including a String, yields null. On the UI thread, a null path shows a failure
 * toast and dismisses the loading dialog. Otherwise it calls sendShare with arguments picked by
 * type, and for some types records shareId and shareSource.
 */
package com.netease.pris.activity;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.netease.b.subscribe.ToastUtils;
import com.netease.net.cache.CacheManager;
import com.netease.image.BitmapUtils;
import com.netease.juvpris.R;
import com.netease.pris.book.manager.SpecialPageRenderer;

// / 分享图片生成
class ShareImageTask extends AsyncTask<Object, Integer, String> {
    final NoteDetailActivity activity;
    private int type;
    private String shareText;
    private String shareTarget;

    ShareImageTask(NoteDetailActivity a, int type, String shareText, int style, String target) {
        activity = a;
        this.type = type;
        this.shareText = shareText;
        this.shareTarget = target;
    }

    @Override
    protected String doInBackground(Object... params) {
        return createShareImage(params);
    }

    protected String createShareImage(Object... params) {
        if (params != null && params.length > 0 && params[0] != null) {
            // A String parameter produces no image, which ends in the failure toast.
            if (params[0] instanceof String) {
                return null;
            }

            if (params[0] instanceof Bitmap) {
                // Falls back to the adapter's default title when the note's chapter is not found.
                String chapterName = activity.noteAdapter.findChapterName(activity.selectedNote.beginChapterId);
                Bitmap bitmap = (Bitmap) params[0];
                Bitmap noteBitmap = SpecialPageRenderer.createShareBitmap(activity,
                            activity.subscribe.getTitle(),
                            chapterName,
                            activity.subscribe.getBookAuthor(),
                            shareText,
                            bitmap);

                // The file name is fixed under the cache root, so every share writes to the same
                // path.
                String name = CacheManager.getRootDir() + ".bookShareToWeibo.jpg";
                if (!BitmapUtils.saveBitmap(noteBitmap, name, Bitmap.CompressFormat.JPEG, activity)) {
                    // The input bitmap is recycled whether the save succeeds or fails, so the
                    // caller must not use it after executing the task.
                    bitmap.recycle();
                    return null;
                }
                bitmap.recycle();
                return name;
            }
        }
        return null;
    }

    protected void handleShareResult(String imagePath) {
        super.onPostExecute(imagePath);
        if (imagePath == null) {
            ToastUtils.showToast(activity, R.string.forward_create_image_failed);
            activity.loadingDialog.dismiss();
            return;
        }
        // type picks the boolean and the two integers passed to sendShare. Types 8 and 14 do not
        // record shareId or shareSource; 15, 16, 27, 28 and 32 do. Any other type sends nothing.
        switch (type) {

        case 8:
            activity.sendShare(true, shareTarget, 2, 0, imagePath);
            break;

        case 14:
            activity.sendShare(false, shareTarget, 2, 0, imagePath);
            break;

        case 15:
            activity.shareId = activity.sendShare(false, shareTarget, 0, 0, imagePath);
            activity.shareSource = type;
            break;

        case 16:
            activity.shareId = activity.sendShare(true, shareTarget, 0, 0, imagePath);
            activity.shareSource = type;
            break;
        case 27:
            activity.shareId = activity.sendShare(false, shareTarget, 1, 0, imagePath);
            activity.shareSource = type;
            break;
        case 28:
            activity.shareId = activity.sendShare(false, shareTarget, 1, 1, imagePath);
            activity.shareSource = type;
            break;
        case 32:
            activity.shareId = activity.sendShare(false, shareTarget, 4, 0, imagePath);
            activity.shareSource = type;
            break;
        default:
            break;
        }
        
        // Reached for every non-null path, including unknown types, so the flag is cleared and the
        // dialog closed even when nothing was sent.
        activity.shareInProgress = false;
        activity.loadingDialog.dismiss();
    }

    @Override
    protected void onPostExecute(String result) {
        handleShareResult(result);
    }

}
