/*
 * Error overlay for a comic page that failed to load: showError stores the request, the loader and
 * the target image, shows the 1-based page number, and picks a message from the network state. The
 * retry button hides the overlay and asks the loader to load the same page again, passing this
 * view along so it can be shown again on failure. showError must have run before retry is pressed,
 * because the retry handler uses the fields that it stores.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.comic.imageload.ComicImageLoader;
import com.netease.comic.imageload.PageRequest;
import com.netease.juvpris.R;
import com.netease.pris.image.DeviceUtils;

public class PrisComicErrorView extends RelativeLayout {

    TextView indexView;

    TextView desView;

    Button tryButton;

    PageRequest pageRequest;

    ImageView imageView;

    ComicImageLoader imageLoader;

    public PrisComicErrorView(Context context) {
        super(context);
    }

    public PrisComicErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PrisComicErrorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        indexView = (TextView) findViewById(R.id.error_index);
        desView = (TextView) findViewById(R.id.error_des);
        tryButton = (Button) findViewById(R.id.error_try);
        tryButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Hides before reloading so the page image is visible while it loads.
                setVisibility(View.GONE);
                imageLoader.load(imageView, PrisComicErrorView.this, pageRequest);
            }
        });
    }

    public void showError(PageRequest pageRequest, ComicImageLoader imageLoader, ImageView imageView) {
        this.pageRequest = pageRequest;
        this.imageLoader = imageLoader;
        this.imageView = imageView;
        // pageIndex is zero-based, so page 0 is shown as 1.
        indexView.setText("" + (pageRequest.pageIndex + 1));
        // network code 2: no network connection
        if (DeviceUtils.getNetworkCode(getContext()) == 2) {
            desView.setText(getContext().getResources().getString(R.string.comic_error_no_net));
        } else {
            desView.setText(getContext().getResources().getString(R.string.comic_error_net_delay));
        }
    }
}
