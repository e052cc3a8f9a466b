/*
 * Headless activity: onCreate takes the image path from its intent, cuts out the centre square and
 * scales it down to OUTPUT_SIZE when larger. It writes the result as a JPEG into the shared temp
 * directory and finishes at once, with RESULT_OK and the path, or with RESULT_CANCELED on any
 * failure.
 */
package com.netease.image.cropimage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.image.BitmapUtils;

import java.io.File;

/**
 * Crops the image at the path it is started with to its centre square, at most OUTPUT_SIZE
 * pixels wide, saves it and returns the saved file's path in "return_path_extra".
 */
public class NeteaseImageCropActivity extends Activity {

    private static final String EXTRA_IMAGE_PATH = "image_path";
    private static final String RETURN_PATH = "return_path_extra";
    /**
     * The name is fixed, so each crop overwrites the file of the previous one.
     */
    private static final String CROP_FILE = "crop_avatar.jpg";
    private static final int OUTPUT_SIZE = 640;

    public static Intent getCropIntent(Context context, String imagePath) {
        Intent intent = new Intent(context, NeteaseImageCropActivity.class);
        intent.putExtra(EXTRA_IMAGE_PATH, imagePath);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = crop(getIntent().getStringExtra(EXTRA_IMAGE_PATH));
        if (path == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent result = new Intent();
            result.putExtra(RETURN_PATH, path);
            setResult(RESULT_OK, result);
        }
        finish();
    }

    private String crop(String imagePath) {
        // An empty path, or one that names no existing file, cancels without decoding.
        if (TextUtils.isEmpty(imagePath) || !new File(imagePath).exists()) {
            return null;
        }
        Bitmap source = BitmapUtils.decodeSampledFile(imagePath, OUTPUT_SIZE, OUTPUT_SIZE);
        if (source == null) {
            return null;
        }
        int side = Math.min(source.getWidth(), source.getHeight());
        // The offsets centre the square on the longer side: for 800×600 the side is 600 and the
        // square starts at x 100, y 0.
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2,
                (source.getHeight() - side) / 2, side, side);
        // Only a side above 640 is scaled; a smaller square is saved at its own size and never
        // enlarged.
        Bitmap output = side > OUTPUT_SIZE ? Bitmap.createScaledBitmap(square, OUTPUT_SIZE, OUTPUT_SIZE, true) : square;
        String target = CropImageUtils.tmpFile(CROP_FILE).getAbsolutePath();
        boolean saved = BitmapUtils.saveBitmap(output, target, Bitmap.CompressFormat.JPEG, null);
        return saved ? target : null;
    }
}
