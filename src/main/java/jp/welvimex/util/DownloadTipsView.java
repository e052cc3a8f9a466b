/*
 * A reusable overlay panel that switches between four layouts: a plain message, a purchase prompt,
 * a download prompt and download progress. Each show method first calls resetProgressViews, which
 * hides the progress area and chapter name and restores the message and confirm button. It then
 * applies its own title, text and visibility. Pressing confirm while downloadMode is set switches
 * the panel to the progress layout itself before telling the listener. Child views are found in
 * onFinishInflate, so the panel must be inflated from a layout holding those ids before any show
 * or update call.
 */
package jp.welvimex.util;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.juvpris.R;
import com.netease.pris.image.DensityUtil;

public class DownloadTipsView extends FrameLayout {
    TextView titleView;
    TextView chapterNameView;
    TextView messageView;
    View progressContainer;
    ProgressBar progressBar;
    TextView progressText;
    Button confirmButton;

    OptionListener optionListener;

    /**
     * Set only by showDownloadPrompt and cleared by showMessage and showPurchase. It decides
     * whether confirm turns the panel into the progress layout.
     */
    boolean downloadMode;
    String fileName;
    /**
     * The byte total that the progress label formats. Both download methods set it before
     * resetProgressViews reads it.
     */
    private long totalSize;

    public DownloadTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DownloadTipsView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        // The ids below are looked up only after inflation. A panel built in code without that
        // layout keeps null fields, and the show methods would then throw.
        super.onFinishInflate();
        bindViews();
    }

    private void bindViews() {
        titleView = (TextView) findViewById(R.id.title);
        chapterNameView = (TextView) findViewById(R.id.chapter_name);
        messageView = (TextView) findViewById(R.id.message);
        progressContainer = findViewById(R.id.progress_container);
        progressBar = (ProgressBar) findViewById(R.id.download_process_bar);
        progressText = (TextView) findViewById(R.id.show_progress);
        confirmButton = (Button) findViewById(R.id.confirm);
        Button cancelButton = (Button) findViewById(R.id.cancel);
        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // In download mode the panel switches to the progress layout without waiting for
                // the listener, titled with the file name stored by showDownloadPrompt.
                if (downloadMode) {
                    titleView.setText(fileName);
                    progressContainer.setVisibility(VISIBLE);
                    // when under download mode, no text is shown
                    messageView.setVisibility(GONE);
                    // Hides the clicked view, which is the confirm button.
                    view.setVisibility(GONE);
                }

                if (optionListener != null) {
                    optionListener.onOptionChosen(true);
                }
            }
        });
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel hides the whole panel whatever the mode, then reports false.
                setVisibility(GONE);

                if (optionListener != null) {
                    optionListener.onOptionChosen(false);
                }
            }
        });
    }

    public void showMessage(String message, boolean downloadPrompt) {
        resetProgressViews();
        downloadMode = false;
        titleView.setText(R.string.bound_account_dlg_title_text);
        messageView.setText(message);
        // The confirm button is shown only when an answer is wanted. Its label is reset here
        // because other modes change it.
        if (downloadPrompt) {
            confirmButton.setVisibility(VISIBLE);
            confirmButton.setText(R.string.booklive_download_yes);
        } else {
            confirmButton.setVisibility(GONE);
        }
        setVisibility(VISIBLE);
    }

    public void showMessageOnly(String message) {
        showMessage(message, false);
    }

    public void showPurchase(int price, String bookName) {
        resetProgressViews();
        downloadMode = false;
        titleView.setText(R.string.booklive_download_buy_title);
        chapterNameView.setText(bookName);
        // The price is formatted into the resource string first, then parsed as HTML so markup in
        // that string can style the amount.
        String htmlPrice = String.format(getResources().getString(R.string.booklive_download_buy_price), price);
        messageView.setText(Html.fromHtml(htmlPrice));
        confirmButton.setText(R.string.booklive_download_buy_confirm);
        // Only the purchase layout shows the chapter name, and every reset hides it again.
        chapterNameView.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
    }

    public void showDownloadPrompt(String fileName, long totalSize) {
        this.fileName = fileName;
        // Stored before resetProgressViews so the "0 of total" label uses the new size and not the
        // previous one.
        this.totalSize = totalSize;
        this.downloadMode = true;
        resetProgressViews();
        titleView.setText(R.string.bound_account_dlg_title_text);
        messageView.setText(String.format(getResources().getString(R.string.booklive_need_download), this.fileName));
        confirmButton.setText(R.string.booklive_download_confirm);
        setVisibility(VISIBLE);
    }

    public void showDownloadProgress(String fileName, long totalSize) {
        // Unlike showDownloadPrompt, this leaves downloadMode and fileName untouched.
        this.totalSize = totalSize;
        resetProgressViews();
        titleView.setText(fileName);
        progressContainer.setVisibility(VISIBLE);
        messageView.setVisibility(GONE);
        confirmButton.setVisibility(GONE);
        setVisibility(VISIBLE);
    }

    private void resetProgressViews() {
        progressContainer.setVisibility(GONE);
        progressBar.setProgress(0);
        // Starts the label at "0" downloaded against the formatted total.
        progressText.setText(String.format(getResources().getString(R.string.booklive_download_info), "0", DensityUtil.formatFileSize(totalSize)));
        chapterNameView.setVisibility(GONE);
        messageView.setVisibility(VISIBLE);
        confirmButton.setVisibility(VISIBLE);
    }

    /**
     * Takes a percentage for the bar. Downloaded bytes are estimated in long arithmetic,
     * multiplying before dividing, so a total of 2,000,000 at 25 gives 500,000.
     */
    public void updateProgress(int progress) {
        progressBar.setProgress(progress);
        String downloadSize = DensityUtil.formatFileSize(totalSize * progress / 100L);
        progressText.setText(String.format(getResources().getString(R.string.booklive_download_info), downloadSize, DensityUtil.formatFileSize(totalSize)));
    }

    /**
     * May be null. Both click handlers check for null before calling it.
     */
    public void setOptionListener(OptionListener listener) {
        this.optionListener = listener;
    }
}
