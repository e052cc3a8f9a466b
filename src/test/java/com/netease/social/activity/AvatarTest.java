/*
 * Changes an avatar from the gallery by driving each step by hand. It writes an 8×4 PNG into the
 * host's files directory and starts AvatarActivity for result. It then opens the change dialog and
 * chooses the gallery, feeding the picture's file URI back as the pick result. The cropper is
 * built from the crop intent the avatar screen starts, and its result is passed back in turn.
 * Finally the avatar screen must be finishing, and its "data" extra must name a square image.
 */
package com.netease.social.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ListView;

import com.netease.juvpris.R;
import com.netease.image.cropimage.NeteaseImageCropActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Changing one's avatar: picking a picture from the gallery crops it to a square and hands the
 * cropped file back to the caller.
 */
@RunWith(RobolectricTestRunner.class)
public class AvatarTest {

    @Test
    public void aPickedPictureIsCroppedAndHandedBack() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        File picture = new File(host.getFilesDir(), "pick.png");
        FileOutputStream out = new FileOutputStream(picture);
        // A non-square 8×4 source makes the final square check show that cropping happened.
        Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        AvatarActivity.startForResult(host, true, null, 7);
        AvatarActivity avatar = Robolectric.buildActivity(AvatarActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();

        avatar.findViewById(R.id.change).performClick();
        Dialog choices = ShadowDialog.getLatestDialog();
        ListView items = (ListView) choices.findViewById(R.id.dialog_list);
        // Position 1 is the gallery choice, which the ACTION_PICK assertion below confirms.
        items.performItemClick(null, 1, 1);
        Intent gallery = shadowOf(avatar).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(avatar).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        Intent crop = shadowOf(avatar).getNextStartedActivityForResult().intent;
        // The cropper sets its result during setup, with no user input, so its result intent can
        // be handed straight back.
        NeteaseImageCropActivity cropper = Robolectric.buildActivity(NeteaseImageCropActivity.class, crop)
                .setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        shadowOf(avatar).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());

        assertTrue(avatar.isFinishing());
        String cropped = shadowOf(avatar).getResultIntent().getStringExtra("data");
        Bitmap square = BitmapFactory.decodeFile(cropped);
        // Width equal to height, although the source was 8 wide and 4 high.
        assertEquals(square.getWidth(), square.getHeight());
    }
}
