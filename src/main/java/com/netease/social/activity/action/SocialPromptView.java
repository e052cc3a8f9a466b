/*
 * Wraps a lazily inflated prompt layout that holds an image, a progress bar, text and a button.
 * getView inflates it once, stores the child views in the public fields and tags the root with
 * this wrapper. Every setter does nothing until getView has run, because the fields are null
 * before then.
 */
package com.netease.social.activity.action;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.juvpris.R;

public class SocialPromptView {

    public ImageView emptyImage;
    public ProgressBar loadingProgress;
    public TextView promptText;
    public TextView promptImage;
    public TextView promptButton;

    private Context context;
    private View view = null;
    private final int layoutResId = R.layout.social_prompt_layout;

    public SocialPromptView(Context context) {
        this.context = context;
    }

    public View getView() {
        if (view == null) {
            // Inflated with no parent, so the root's layout params from the XML are dropped; the
            // caller attaches the returned view to its own container.
            view = LayoutInflater.from(context).inflate(layoutResId, null, false);
            emptyImage = (ImageView) view.findViewById(R.id.empty_image);
            loadingProgress = (ProgressBar) view.findViewById(R.id.loading_progressbar);
            promptText = (TextView) view.findViewById(R.id.prompt_text);
            promptImage = (TextView) view.findViewById(R.id.prompt_image);
            promptButton = (TextView) view.findViewById(R.id.prompt_btn);
            // The tag lets code holding only the view get this wrapper back through getTag.
            view.setTag(this);
        }
        return view;
    }

    /**
     * Before getView is first called there is no view, and the call is ignored.
     */
    public void setVisibility(int visibility) {
        if (view != null)
            view.setVisibility(visibility);
    }

    public void setLoadingVisibility(int visibility) {
        if (loadingProgress != null)
            loadingProgress.setVisibility(visibility);
    }

    public void setPromptText(int strId) {
        if (promptText != null)
            promptText.setText(strId);
    }

    public void setPromptTextVisibility(int visibility) {
        if (promptText != null)
            promptText.setVisibility(visibility);
    }

    public void setPromptButtonText(int strId) {
        if (promptButton != null)
            promptButton.setText(strId);
    }

    public void setPromptButtonVisibility(int visibility) {
        if (promptButton != null)
            promptButton.setVisibility(visibility);
    }

    public void setPromptButtonListener(View.OnClickListener clickListener) {
        if (promptButton != null)
            promptButton.setOnClickListener(clickListener);
    }
}
