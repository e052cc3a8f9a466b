/*
 * Builds and fills one book row. createView inflates the layout once, keeps its child views in
 * public fields and tags the root with this holder; bind then writes a BookInfo into those views.
 * bind must come after createView, because it does nothing while the root view is null. The
 * right-hand button's visibility, label and listener depend on the singleBook and downloadState
 * flags and on the current user's local Subscribe record. Each listener reads the Subscribe stored
 * as the button's tag, so bind always sets the tag and the listener together.
 */
package com.netease.social.activity.action;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.b.subscribe.SubscribeNavigator;
import com.netease.image.ImageLoader;
import com.netease.juvpris.R;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.cache.SubscribeDbManager;
import com.netease.pris.imageview.BookShelfHelper;
import com.netease.pris.image.DensityUtil;
import com.netease.pris.social.data.BookInfo;
import com.netease.pris.stat.EventTracker;
import com.netease.service.task.ServiceFacade;
import com.netease.social.widget.MultiLineEllipsisTextView;

/**
 * UI框架：专辑显示ItemView
 */
public class BookItemHolder {

    private final int layoutRes;

    private Context context;

    private View rootView;

    /**
     * When true, bind shows the private/public state line; when false it hides that line.
     */
    private boolean mine;

    public FrameLayout coverLayout;

    public UrlImageView coverImage;

    public MultiLineEllipsisTextView coverText;
 
    public MultiLineEllipsisTextView nameView;

    public TextView descriptionView;

    public TextView secretView;
    
    public TextView rightButton;

    /**
     * Both sizes start at -1 and no method of this class changes them. setCoverUrl passes them to
     * the image view, height first.
     */
    private int coverWidth;

    private int coverHeight;
    
    public BookItemHolder(Context context, boolean mine) {
        this.layoutRes = R.layout.social_public_book_item;
        this.context = context;
        rootView = null;
        this.mine = mine;
        coverWidth = -1;
        coverHeight = -1;
    }

    /**
     * Inflation happens only on the first call, and later calls return the same view. Inflating
     * with a null parent and attachToRoot false leaves the view detached, so the caller must add
     * it to a container.
     */
    public View createView() {
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(layoutRes, null, false);
            coverLayout = (FrameLayout) rootView.findViewById(R.id.cover_layout);
            coverImage = (UrlImageView) rootView.findViewById(R.id.book_cover);
            coverText = (MultiLineEllipsisTextView) rootView.findViewById(R.id.book_cover_text);
            nameView = (MultiLineEllipsisTextView) rootView.findViewById(R.id.name);
            nameView.setMaxLines(2); 
            descriptionView = (TextView) rootView.findViewById(R.id.description);
            secretView = (TextView) rootView.findViewById(R.id.secret_state);
            rightButton = (TextView) rootView.findViewById(R.id.right_btn);
            // The tag lets code that only holds the row view get back to this holder.
            rootView.setTag(this);
        }
        return rootView;
    }

    public void bind(int position, BookInfo book, boolean singleBook, boolean downloadState) {
        // If createView was never called, or the book is null, the row keeps whatever it showed
        // before.
        if (rootView == null || book == null) {
            return;
        }
        
        // A book without a real cover gets its title drawn as text, up to two lines, in the cover
        // area.
        if (book.isDefaultPic()) {
            coverImage.setVisibility(View.GONE);
            coverText.setVisibility(View.VISIBLE);
            coverText.setMaxLines(2);
            coverText.setText(book.getTitle());
        } else {
            setCoverUrl(book.getCoverUrl());
            coverText.setVisibility(View.GONE);
        }
        
        nameView.setText(book.getTitle());
    
        // The string resource receives the formatted size and the download count as its two
        // arguments.
        String description = context.getResources().getString(R.string.public_book_description,
                    DensityUtil.formatSize(book.getSize()), book.getDownloadTimes());
        
        descriptionView.setText(description);
        if (mine) {
            secretView.setVisibility(View.VISIBLE);
            if (book.isPrivacy()) {
                secretView.setText(R.string.public_book_private);
            } else {
                secretView.setText(R.string.public_book_public);
            }
        } else {
            secretView.setVisibility(View.GONE);
        }
        
        //判断是否下载过，已下载过则显示"阅读",没有下载显示"下载"
        String uId = ServiceFacade.getInstance().getUserName();
        // The lookup is keyed by the current user name and the book id. With no record, status
        // falls back to 0, and only status 1 leads to a Read button.
        Subscribe subscribe = SubscribeDbManager.findBookByUid(context, uId, book.getBookId());
        short status = (subscribe != null) ? subscribe.getBookStatusAndCheckBookFile() : 0;
        
        // In list mode the button shows Read only for a local record with status 1 and is hidden
        // otherwise. In single-book mode with downloadState true the button is always visible. For
        // example, with no local record the status is 0, so the button shows Download.
        if (singleBook == false) {
            if (subscribe != null && status == 1) {
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setTag(subscribe);
                rightButton.setText(R.string.public_book_read);
                rightButton.setOnClickListener(readClickListener);
            } else {
                rightButton.setVisibility(View.GONE);
            }
        } else {
            if (downloadState == true) {  //显示下载/阅读按钮
                rightButton.setVisibility(View.VISIBLE);
                if (subscribe != null && status == 1) {
                    rightButton.setTag(subscribe);
                    rightButton.setText(R.string.public_book_read);
                    rightButton.setOnClickListener(readClickListener);
                } else {
                    // This fresh Subscribe, built from the book id, gives the download listener
                    // something to open when no local record exists.
                    Subscribe toRead = new Subscribe(book.getBookId(), 8);
                    rightButton.setTag(toRead);
                    rightButton.setText(R.string.public_book_download);
                    rightButton.setOnClickListener(downloadClickListener);
                }
            } else {  //已下载过显示按钮，未下载不显示
                // This branch follows the list-mode rule: the button appears only for a record
                // with status 1.
                if (subscribe != null && status == 1) {
                    rightButton.setVisibility(View.VISIBLE);
                    rightButton.setTag(subscribe);
                    rightButton.setText(R.string.public_book_read);
                    rightButton.setOnClickListener(readClickListener);
                } else {
                    rightButton.setVisibility(View.GONE);
                }
            }
        }
    }
    
    private void setCoverUrl(String url) {
        // Clearing the drawable first keeps a reused row from showing the previous cover while the
        // new URL loads. An empty URL hides the image, and because the caller hides the cover text
        // in this branch, neither image nor text is shown.
        coverImage.setImageDrawable(null);
        if (!TextUtils.isEmpty(url)) {
            coverImage.setVisibility(View.VISIBLE);
            coverImage.setImageNeedBackground(true);
            coverImage.setProperty(ImageLoader.withLocalFlag(2, true),
                    coverHeight, coverWidth, 1, 0);
            coverImage.setIconUrl(url);
        } else {
            coverImage.setVisibility(View.GONE);
        }
    }
    
    /**
     * 下载点击监听
     */
    private final View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Only a Subscribe tag is acted on. It opens the subscription info screen with the
            // flag set to true, then records a tracking point.
            Object obj = v.getTag();
            if (obj != null && obj instanceof Subscribe) {
                Subscribe book = (Subscribe) obj;
                SubscribeNavigator.openSubsInfoWithFlag(context, book, true);
                EventTracker.trackPoint("", new String[0]);
            }
        }
    };
    
    /**
     * 阅读点击监听
     */
    private final View.OnClickListener readClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            Object obj = v.getTag();
            if (obj != null && obj instanceof Subscribe) {
                Subscribe subscribe = (Subscribe) obj;
                
                // The navigator is cleared to the main grid before the book is opened.
                SubscribeNavigator.clearToMainGrid();
                BookShelfHelper.openBook(context, subscribe);
            }
        }
    };
}
