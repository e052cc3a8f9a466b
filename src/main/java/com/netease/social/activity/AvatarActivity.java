/*
 * Shows a user's avatar image and, when opened for the user's own profile, lets them replace it by
 * taking a photo or picking one from the gallery and then cropping it. The start helpers put a
 * self flag and an avatar URL into the intent, and onCreate reads them back, loads the image and
 * either wires or hides the change control. Choosing a list item launches the camera or the
 * gallery, and onActivityResult sends each result to a handler that extracts a local path and
 * opens the crop screen. The cropped path is handed back to the caller as the "data" extra before
 * the activity finishes.
 */
package com.netease.social.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.netease.image.cropimage.CropImageUtils;
import com.netease.image.cropimage.NeteaseImageCropActivity;
import com.netease.juvpris.R;
import com.netease.pris.activity.dialog.ListDialog;
import com.netease.pris.activity.dialog.ListDialogListener;
import com.netease.pris.activity.view.UrlImageView;
import com.ww.oyuHandler;

public class AvatarActivity extends Activity{

    /**
     * Request code for the crop screen. It must differ from the camera (2) and gallery (3) codes
     * so onActivityResult can tell the three results apart.
     */
    private static final int  RESULT_CROPPED = 4;

    /**
     * Attached only when the screen shows the user's own avatar. Position 0 of the icon_change
     * array opens the camera, 1 opens the gallery, and any other position does nothing.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ListDialog.showWithItems(AvatarActivity.this, R.string.setting_user_profile,
                    R.array.icon_change, new ListDialogListener() {
                        @Override
                        public void onItemSelected(int pos) {
                            switch (pos) {
                                case 0:
                                    openCamera();
                                    break;
                                case 1:
                                    openGallery();
                                    break;
                            }
                        }
                    });
        }
    };

    /**
     * Both start helpers and onCreate must use these same keys, or onCreate reads the defaults.
     */
    private static final String EXTRA_SELF = "extra_self";
    private static final String EXTRA_AVATAR = "extra_avatar";

    public static void start(Context context, boolean self, String avatarUrl) {
        Intent intent = new Intent(context, AvatarActivity.class);
        intent.putExtra(EXTRA_SELF, self);
        intent.putExtra(EXTRA_AVATAR, avatarUrl);
        context.startActivity(intent);
    }

    /**
     * Use this variant when the caller wants the cropped image path back, since start gives no way
     * to receive a result.
     */
    public static void startForResult(Activity activity, boolean self, String avatarUrl,int requestCode){
        Intent intent = new Intent(activity,AvatarActivity.class);
        intent.putExtra(EXTRA_SELF,self);
        intent.putExtra(EXTRA_AVATAR,avatarUrl);
        activity.startActivityForResult(intent,requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.social_avatar_layout);

        UrlImageView avatarView = (UrlImageView) findViewById(R.id.avatar_scan);
        TextView changeAvatar = (TextView) findViewById(R.id.change);
        Bundle bundle = getIntent().getExtras();
        // A missing self flag defaults to false, which hides the change control.
        boolean self = bundle.getBoolean(EXTRA_SELF, false);
        String avatarUrl = bundle.getString(EXTRA_AVATAR);
        loadAvatar(avatarUrl, avatarView);
        if (self) {
            changeAvatar.setOnClickListener(clickListener);
        } else {
            changeAvatar.setVisibility(View.GONE);
        }
    }

    private void loadAvatar(String iconUrl, UrlImageView iconView) {
        // A null or empty URL leaves the view unchanged.
        if (!TextUtils.isEmpty(iconUrl)) {
            iconView.setProperty(0, 0, 0, 1, 0);
            iconView.setIconUrlCorpWithListener(iconUrl, null);
        }
    }

    // request code 2: camera
    final void openCamera() {
        try {
            // Any exception while building or launching the intent is caught, and the user stays
            // on this screen.
            startActivityForResult(CropImageUtils.getCameraIntent(), 2);
        } catch (Exception e) {
        }
    }

    // request code 3: gallery
    final void openGallery() {
        try {
            startActivityForResult(CropImageUtils.getGalleryIntent(), 3);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_CANCELED is filtered out, so any other result code reaches a handler.
        // Unknown request codes match no case and are ignored.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case 2:
                    onCameraResult(data);
                    break;
                case 3:
                    onGalleryResult(data);
                    break;
                case RESULT_CROPPED:
                    onCropResult(data);
                    break;
            }
        }
    }

    private void onCameraResult(Intent data) {
        // An empty or null path means there is nothing to crop, so the flow stops here without
        // feedback.
        String localImage = CropImageUtils.getCameraPath(this, data);
        if (!TextUtils.isEmpty(localImage)) {
            startCrop(localImage);
        }
    }

    private void onCropResult(Intent data) {
        // The crop screen returns its path under "return_path_extra". It is re-published under
        // "data" with RESULT_OK so a startForResult caller receives it. If the intent has no
        // extras, the activity stays open.
        if (data != null && data.getExtras() != null) {
            String uriImage = data.getExtras().getString("return_path_extra");
            Intent intent = new Intent();
            intent.putExtra("data", uriImage);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void startCrop(final String localImage) {
        Intent cropActivityIntent = NeteaseImageCropActivity.getCropIntent(this, localImage);
        // The crop result comes back through onActivityResult with RESULT_CROPPED and is handled
        // by onCropResult.
        startActivityForResult(cropActivityIntent, RESULT_CROPPED);
    }

    private void onGalleryResult(Intent data) {
        String localImage = CropImageUtils.getGalleryPath(this, data);
        if (!TextUtils.isEmpty(localImage)) {
            startCrop(localImage);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called; back presses go only through
        // oyuHandler.handleBackPressed with this activity and 2.
        oyuHandler.handleBackPressed(this,2);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
