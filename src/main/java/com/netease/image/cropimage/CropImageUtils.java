package com.netease.image.cropimage;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.netease.image.BitmapUtils;
import com.netease.net.cache.CacheManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Intents that take a photo or pick one from the gallery, and the local file path of what they
 * return, for the avatar crop.
 */
public class CropImageUtils {

    /** The camera returns its picture in the result's "data" extra; it is saved here. */
    private static final String CAMERA_FILE = "camera_image.jpg";
    /** A picked image that has no file path of its own is copied here. */
    private static final String GALLERY_FILE = "gallery_image";

    public static Intent getCameraIntent() {
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    }

    public static Intent getGalleryIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        return intent;
    }

    /**
     * Saves the camera's picture and returns its path, or null when the result holds none.
     */
    public static String getCameraPath(Context context, Intent data) {
        if (data == null) {
            return null;
        }
        Bundle extras = data.getExtras();
        Object picture = extras != null ? extras.get("data") : null;
        if (picture instanceof Bitmap) {
            String path = tmpFile(CAMERA_FILE).getAbsolutePath();
            if (BitmapUtils.saveBitmap((Bitmap) picture, path, Bitmap.CompressFormat.JPEG, null)) {
                return path;
            }
            return null;
        }
        // Some cameras answer with the uri of the picture they stored.
        return getGalleryPath(context, data);
    }

    /**
     * The file path of the picked image: the file itself, the media store's path, or else a copy
     * of its content. Null when the result holds no image.
     */
    public static String getGalleryPath(Context context, Intent data) {
        Uri uri = data != null ? data.getData() : null;
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[] { MediaStore.Images.Media.DATA }, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).canRead()) {
                    return path;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return copyContent(context, uri);
    }

    private static String copyContent(Context context, Uri uri) {
        File target = tmpFile(GALLERY_FILE);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return target.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
            }
        }
    }

    static File tmpFile(String name) {
        File dir = new File(CacheManager.getTmpDir());
        dir.mkdirs();
        return new File(dir, name);
    }
}
