package com.netease.pris.activity;

import android.view.View;
import android.widget.PopupWindow;

import com.netease.b.subscribe.ToastUtils;
import com.netease.juvpris.R;
import com.netease.pris.image.DensityUtil;
import com.netease.service.task.ServiceFacade;
import com.netease.settings.AppPrefs;

class PDFActivity$22 implements View.OnClickListener {
    final PopupWindow popupWindow;
    final PDFActivity activity;

    PDFActivity$22(PDFActivity activity, PopupWindow popupWindow) {
        this.activity = activity;
        this.popupWindow = popupWindow;
    }

    @Override
    public void onClick(View view) {
        // checked starts true and is set to false when the current flag is already on, so the
        // assignment that follows flips the flag.
        boolean checked = true;
        switch (view.getId()) {
            case R.id.imageView_public:
                PDFActivity host = this.activity;
                if (this.activity.imageChecked) {
                    checked = false;
                }
                host.imageChecked = checked;
                if (this.activity.imageChecked) {
                    this.activity.publicCheckBox.setImageResource(R.drawable.book_text_uploading_pop_checkbox_select);
                    return;
                } else {
                    this.activity.publicCheckBox.setImageResource(R.drawable.book_text_uploading_pop_checkbox_normal);
                    return;
                }
            case R.id.button_synchronize_book:
                if (!this.activity.copyrightChecked) {
                    ToastUtils.showToast(this.activity, R.string.please_agree_pris_copyright_statement);
                    return;
                } else if (this.activity.subscribe.getBookSize() > SynchronizeLocalBookToCloudActivity.maxBookSize) {
                    AppPrefs.setFirstBookUploadSize(false);
                    ToastUtils.showToast(this.activity, this.activity.getString(R.string.single_book_can_not_beyond_size, new Object[]{DensityUtil.formatFileSize(SynchronizeLocalBookToCloudActivity.maxBookSize)}));
                    return;
                } else if (ServiceFacade.getInstance().isGuest()) {
                    this.popupWindow.dismiss();
                    LoginCollectionActivity.startForResultChecked(this.activity, 15, 102);
                    return;
                } else {
                    this.popupWindow.dismiss();
                    this.activity.startSynchronize();
                    return;
                }
            case R.id.imageView_pris_copyright_statement:
                host = this.activity;
                if (this.activity.copyrightChecked) {
                    checked = false;
                }
                host.copyrightChecked = checked;
                if (this.activity.copyrightChecked) {
                    this.activity.copyrightCheckBox.setImageResource(R.drawable.book_text_uploading_pop_checkbox_select);
                    return;
                } else {
                    this.activity.copyrightCheckBox.setImageResource(R.drawable.book_text_uploading_pop_checkbox_normal);
                    return;
                }
            case R.id.textView_pris_copyright_statement:
                BrowserActivity.startForType(this.activity, 31, null);
                return;
            default:
                return;
        }
    }
}
