/*
 * A reusable list cell that shows one book or feed entry (cover, title, author or category line,
 * status text and markers) and opens the entry's detail page when tapped. Callers bind data
 * through setSubscribe for the full layout, bindTopDownload or bindCursor for a plain three-field
 * layout, or setSearchSubscribe for a magazine-count layout. Each of these stores the entry and,
 * when the cover URL changes, calls loadCover, which paints a placeholder and requests the bitmap
 * unless the list is scrolling. The mode setters (topic, search, come-from-search) should be
 * called before binding, because the bind methods read those flags. While attached to a window the
 * cell listens for task results and redraws its markers when a result names its entry.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.b.subscribe.BookTagHelper;
import com.netease.b.subscribe.SubscribeNavigator;
import com.netease.framework.SkinManager;
import com.netease.framework.ShadowImageView;
import com.netease.framework.task.TaskManager;
import com.netease.framework.ui.adapter.BuckedEntryLayout;
import com.netease.image.ImageCallback;
import com.netease.image.ImageLoader;
import com.netease.juvpris.R;
import com.netease.pris.activity.SearchActivity;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.data.DAEvent;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.image.DensityUtil;
import com.netease.pris.image.ResourceUtils;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.ResultHandler;
import com.netease.pris.protocol.FeedResponse;
import com.netease.pris.social.SocialTaskManager;
import com.netease.pris.stat.EventTracker;
import com.netease.social.widget.MultiLineEllipsisTextView;

/**
 * The whole cell is its own click handler, registered in onFinishInflate, so a tap anywhere on the
 * row reaches onClick.
 */
public class BookItemCell extends BuckedEntryLayout implements   android.view.View.OnClickListener {
	/**
	 * Constructor context, kept for skin colour lookups and for the SearchActivity check in
	 * refreshSubscribed.
	 */
	private Context context3;
	/**
	 * Receives the scan and download actions from localReadText; it may be null, and every use
	 * checks for that first.
	 */
	protected SubscribeActionListener onViewClickListener;
	private ImageView subIcon;
	private MultiLineEllipsisTextView bookNameText;
	ShadowImageView coverImage;
	private TextView titleText;
	private TextView authorText;
	private TextView typeText;
	private TextView watchNumText;
	private TextView localReadText;
    private ImageView rankImage;
    private TextView rankText;
    
    private ImageView arrowIcon;
    /**
     * Entry currently shown; null until a bind call. Each bind replaces it, which matters because
     * list cells are recycled.
     */
    Subscribe subscribe;
    /**
     * Cover dimensions cached in statics shared by all cells; -1 means not yet read, so the first
     * inflated cell fills them.
     */
    private static int sCoverWidth = -1;
    private static int sCoverHeight = -1;
    /**
     * Request key for the current cover. It is cleared before each request and handed to the image
     * loader, and callbacks accept a bitmap only when its url equals the key's current text, so
     * results for a recycled cell's earlier cover are ignored.
     */
    StringBuilder coverKey = new StringBuilder();
    
    private View baoyueMark;
    private ImageView tagIcon;
    private TextView statusText;

    /**
     * Initialised once per instance from TaskManager.nextSerial() and passed as the last argument
     * of every cover request.
     */
    private int imageWidthLimit = TaskManager.nextSerial();
    
    /**
     * All three constructors only record the context; view lookups wait for onFinishInflate, so
     * the cell must be inflated from a layout before any bind call.
     */
    public BookItemCell(Context context) {
        super(context);
        context3 = context;
    }

    public BookItemCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        context3 = context;
    }

    public BookItemCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        context3 = context;
    }
    
    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();
        // The image container is sized to BookTagHelper's cover size, and the info container gets
        // the same height so the text column lines up with the cover.
        final View imageContainer = ResourceUtils.findViewByName(getContext(), "imagecontainer", this);
        int[] coverSize = BookTagHelper.getBookCoverSize(getContext());
        ViewGroup.LayoutParams lp = imageContainer.getLayoutParams();
        lp.width = coverSize[0];
        lp.height = coverSize[1];
        imageContainer.setLayoutParams(lp);
        final View infoContainer = ResourceUtils.findViewByName(getContext(), "infocontainer", this);
        lp = infoContainer.getLayoutParams();
        lp.height = coverSize[1];
        infoContainer.setLayoutParams(lp);
        
        coverImage = (ShadowImageView) ResourceUtils.findViewByName(getContext(), "image", this);
        baoyueMark = ResourceUtils.findViewByName(getContext(),"baoyue_mark", this);
        bookNameText = (MultiLineEllipsisTextView) ResourceUtils.findViewByName(getContext(), "load_bookname", this);
        // The cover title text is capped at two lines and at the cover's width; bindSubscribeInfo
        // shows it only for uploaded books that use the default cover picture.
        bookNameText.setMaxLines(2);
        lp = bookNameText.getLayoutParams();
        lp.width = coverSize[0];
        bookNameText.setLayoutParams(lp);
        titleText = (TextView) ResourceUtils.findViewByName(getContext(), "BookName", this);
        authorText = (TextView) ResourceUtils.findViewByName(getContext(), "Author", this);
        typeText = (TextView) ResourceUtils.findViewByName(getContext(), "Type", this);
        subIcon = (ImageView) ResourceUtils.findViewByName(getContext(), "isSub", this);
        arrowIcon = (ImageView) ResourceUtils.findViewByName(getContext(), "arrow", this);
        localReadText = (TextView) ResourceUtils.findViewByName(getContext(), "local_read", this);
        // Only the first inflated cell reads these dimension resources; later cells reuse the
        // static values.
        if ((sCoverWidth <= 0) || (sCoverHeight <= 0)) {
        	sCoverWidth = getResources().getDimensionPixelOffset(ResourceUtils.getDimenId(getContext(), "book_item_cover_width"));
        	sCoverHeight = getResources().getDimensionPixelOffset(ResourceUtils.getDimenId(getContext(), "book_item_cover_height"));
        }
        setOnClickListener(this);
		tagIcon = (ImageView) ResourceUtils.findViewByName(getContext(),
				"book_item_tag", this);
		statusText = (TextView) ResourceUtils.findViewByName(getContext(),
				"book_item_status", this);
        
		watchNumText = (TextView) ResourceUtils.findViewByName(getContext(), "WatchNum", this);
		topicDescText = (TextView) ResourceUtils.findViewByName(getContext(), "topic_book_item_desp", this);
		
	
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener is added on attach and removed on detach, so only attached cells react to
        // subscribe and update results.
        PrisTaskManager.getInstance().addListener(subscribeListener);
    }
    
    @Override
    protected void onDetachedFromWindow() {
    	super.onDetachedFromWindow();
    	PrisTaskManager.getInstance().removeListener(subscribeListener);
    }
   
	/**
	 * Fills the status line, markers, action text, cover and text lines. Status and upload details
	 * come from the subscribe field, while the search-mode checks use the entry parameter; callers
	 * pass the same object for both.
	 */
	private void bindSubscribeInfo(final String title, final String author,
			String type, final boolean subscribed, final String coverUrl,
			Subscribe entry) {

		// Status 16 and 32 each show their own status string; any other code hides the line. The
		// same code also drives the localReadText action further down.
		short status = subscribe.getBookStatusAndCheckBookFile();
		if (status == 16) {
			statusText.setVisibility(View.VISIBLE);
			statusText.setText(R.string.main_book_not_support);
		} else if (status == 32) {
			statusText.setVisibility(View.VISIBLE);
			statusText.setText(R.string.main_book_new_version_support);
		} else {
			statusText.setVisibility(View.GONE);
		}
		
        // All three markers are reset first because a recycled cell may still show them from a
        // previous entry; later branches turn on only the ones that apply.
        subIcon.setVisibility(View.GONE);
        localReadText.setVisibility(View.GONE);
        arrowIcon.setVisibility(View.GONE);
        // The mark is shown only when the entry has no price reduction, is not incomplete and has
        // a non-empty getBookBaoYueId; INVISIBLE keeps its space in the layout. One show event is
        // then tracked per bind, checking local book, special topic and label in that order.
        if (searchMode) {
        	if (!entry.hasBookReduce()&&
                    (!entry.isIncomplete()&&
                   !TextUtils.isEmpty(entry.getBookBaoYueId()))) {
                baoyueMark.setVisibility(View.VISIBLE);
            } else {
            baoyueMark.setVisibility(View.INVISIBLE);
        }
		if (entry.isLocalBook()) {
			EventTracker.trackSearchItemLocalbookShow();
		} else if (entry.isSpecialTopic()) {
			EventTracker.trackSearchResultTopicShow();
		} else if (entry.isLabel()) {
			EventTracker.trackSearchSmartItemShow();
		}
        
        }
        // For a subscribed entry with type 5 (a field inherited from BuckedEntryLayout),
        // localReadText becomes an action: status 1 or 2 gives the scan text, status 8, 4, 64 or
        // 1024 gives the download text (hidden again for live books), and any other status hides
        // it.
        if (subscribed) {
            if (this.type == 5) {
                localReadText.setVisibility(View.VISIBLE);
                if (status == 1
                        || status == 2) {
                    localReadText.setText(getResources().getString(R.string.info_sub_cell_scan));
                    // A new listener is installed on every bind, replacing the old one, and it
                    // reads the subscribe field at click time, so it always acts on the current
                    // entry.
                    localReadText.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            
                            if (onViewClickListener != null) {
                                onViewClickListener.onSubscribeMenu(subscribe);
                            }
                        }
                        
                    });
                } else if (status == 8
                        || status == 4
                        || status == 64
                        || status == 1024) {
                    localReadText.setText(getResources().getString(R.string.info_sub_cell_download));
                    localReadText.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            
                            if (onViewClickListener != null) {
                                onViewClickListener.onSubscribeRemove(subscribe);
                            }
                        }
                        
                    });
                    if (subscribe.isBookLive()) {
                        localReadText.setVisibility(View.GONE);
                    }
                } else {
                    localReadText.setVisibility(View.GONE);
                }
            } else if (!topicMode) {
                subIcon.setVisibility(View.VISIBLE);
            }
            
        } else {
        	if (!topicMode){
                arrowIcon.setVisibility(View.GONE);
        	}
        }

        // The cover is reloaded only when the URL changes; a null URL never equals the stored one,
        // so it always reloads. For example, rebinding with the same "a.jpg" keeps the loaded
        // bitmap, while "b.jpg" resets coverLoaded and issues a new request.
        if (coverUrl == null || !coverUrl.equals(this.coverUrl)) {
            this.coverUrl = coverUrl;
            coverLoaded = false;
            loadCover();
        }
        titleText.setText(title);
        authorText.setVisibility(View.VISIBLE);
        typeText.setVisibility(View.VISIBLE);
        bookNameText.setVisibility(View.GONE);
        // 判断是不是用户上传的书
        if (subscribe.isBookUpload()) {
            String displayVal = "";
            if (subscribe.isMyBookUpload()) {
            	displayVal = getResources().getString(R.string.book_my_share);
            } else {
            	if (TextUtils.isEmpty(subscribe.getBookSharer())) {
            		typeText.setVisibility(View.GONE);
            	} else {
            		String name = SocialTaskManager.getExtra(subscribe.getBookSharerUserId());
            		if (TextUtils.isEmpty(name)) {
            			displayVal = String.format(getResources().getString(R.string.book_other_share), subscribe.getBookSharer());
            		} else {
            			displayVal = String.format(getResources().getString(R.string.book_other_share),name);
            		}
            	}
            }
            
            typeText.setText(displayVal);
            typeText.setTextColor(getResources().getColor(R.color.ui_listview_item_title_color));
            if (subscribe.isLinkConverDefaultPic()) {
                bookNameText.setText(title);
                bookNameText.setVisibility(View.VISIBLE);
            }
            // The author line shows the formatted file size. Unsubscribed entries append "/" plus
            // the download-count string, while subscribed entries hide the type line instead.
            String nameAuthor = DensityUtil.formatFileSize(subscribe.getBookSize());
            if (subscribed) {
                authorText.setText(nameAuthor);
                typeText.setVisibility(View.GONE);
            } else {
                nameAuthor += 
                    "/" + String.format(getResources().getString(R.string.book_download_counts), subscribe.getBookDownloadTimes());
                authorText.setText(nameAuthor);
            }
        } else{
            // Author and category are joined with "/" only when both are non-empty: author "A"
            // with type "Novel" gives "A/Novel". If only one is non-empty, it is shown alone.
            if (TextUtils.isEmpty(type)) {
                authorText.setText(author);
            } else {
                if (TextUtils.isEmpty(author)) {
                    authorText.setText(type);
                } else {
                    authorText.setText(author + "/" + type);
                }
            }
            authorText.setTextColor(SkinManager.getInstance(context3)
					.getSkinColor(R.color.ui_listview_item_content_color));
			String watchNumDesc = subscribe.getCustomization_Desc();
			// With a customization description, the title gets a 55dp right margin so it does not
			// run under watchNumText. Otherwise the margin is reset to 0, because the cell is
			// reused.
			if (!TextUtils.isEmpty(watchNumDesc)) {
					RelativeLayout.LayoutParams titleTextParams = (RelativeLayout.LayoutParams) titleText
							.getLayoutParams();
					titleTextParams.rightMargin = DensityUtil.dip2px(context3, 55.0F);

					watchNumText.setVisibility(View.VISIBLE);
					watchNumText.setText(watchNumDesc);

			} else {
					RelativeLayout.LayoutParams titleTextParams = (RelativeLayout.LayoutParams) titleText
							.getLayoutParams();
					titleTextParams.rightMargin = 0;
					watchNumText.setVisibility(View.GONE);
        	}
			
            // Topic mode suppresses the recommendation here; setSubscribe shows it in
            // topicDescText instead. Outside recommendation-only mode, the type line prefers the
            // recommendation (in the description colour), then the entry content, and is hidden
            // when both are empty.
            String recomContent = topicMode ? null : subscribe.getBookRecomContent();
            if (recomOnly) {
                if (TextUtils.isEmpty(recomContent)) {
                    // do nothing
                }
            } else if (!TextUtils.isEmpty(recomContent)) {
                typeText.setText(recomContent);
				typeText.setTextColor(SkinManager.getInstance(context3)
						.getSkinColor(R.color.ui_listview_item_desc));
			} else if (!TextUtils.isEmpty(subscribe.getContent())) {
                typeText.setText(subscribe.getContent());
                typeText.setVisibility(View.VISIBLE);
            } else {
                typeText.setVisibility(View.GONE);
            }
            
            // Types 1 and 2 override both text colours with the black content colour, applied
            // after the skin colours set above so that it wins.
            if ((this.type == 1) || (this.type == 2)) {
                authorText.setTextColor(getResources().getColor(R.color.ui_listview_item_content_color_black));
                typeText.setTextColor(getResources().getColor(R.color.ui_listview_item_content_color_black));
            }
        }
    }
    
    /**
     * Becomes true only once a bitmap for the current key has been shown; setScrolling uses it to
     * decide whether to retry.
     */
    boolean coverLoaded = false;
    private ImageCallback coverCallback = new ImageCallback(){

        @Override
        public boolean checkRequest(String url, int type) {
            // Reports whether this url still matches the current cover key, so requests for a
            // previous binding can be recognised as stale.
            return url.equals(coverKey.toString());
        }

        @Override
        public void onBitmapLoaded(String url, Bitmap bitmap) {
            // The bitmap is applied only if it is non-null and still for the current key;
            // otherwise the placeholder stays and coverLoaded remains false.
            if (url.equals(coverKey.toString()) && (bitmap != null)) {
                coverImage.setImageBitmap(bitmap);
                coverLoaded = true;
            }
        }
        
    };

    private String coverUrl;
    
    private boolean topicMode;
    private boolean sourceType;
    private boolean comeFromSearch;
    private TextView topicDescText;
    private boolean searchMode;
    private boolean recomOnly;
    
    /**
     * A null entry gets the no-picture placeholder and no request. Local books set a format tag
     * from the MIME type and show the loading placeholder. Other books set a tag from their flags
     * and show the no-picture placeholder. Every request is skipped while scrolling.
     */
    private void loadCover() {
        if (subscribe == null) {
            coverImage.setImageDrawable(SkinManager.getInstance(getContext()).getSkinDrawable(ResourceUtils.getDrawableId(getContext(), "source_icon_nopic")));
        } else {
            if (subscribe.isLocalBook()) {
                int tag = BookTagHelper.getFormatTagIcon(subscribe.getBookMime());
                if (tag > 0) {
                    tagIcon.setVisibility(View.VISIBLE);
                    tagIcon.setImageResource(tag);
                } else {
                    tagIcon.setVisibility(View.GONE);
                }
                coverImage.setImageDrawable(SkinManager.getInstance(getContext()).getSkinDrawable(ResourceUtils.getDrawableId(getContext(), "loading_book")));
                String url = subscribe.getSourceCoverImage();
                if (url != null) {
                    // Inside the local branch the first test is always false, so only SD-card
                    // books go on to load a cover; other local books keep the loading placeholder.
                    if ((!subscribe.isLocalBook()) || subscribe.isLocalSDCardBook()) {
                        // A network cover URL skips the branches below and is requested later
                        // using the bound coverUrl, not this url.
                        if (URLUtil.isNetworkUrl(url)){
                            // remote covers fall through to the shared load below
                        } else if (URLUtil.isNetworkUrl(url) || TextUtils.isEmpty(url)) {
                            return;
                        } else {
                            url = "file://" + url;
                            // While scrolling nothing is requested and coverLoaded stays false;
                            // setScrolling(false) later calls loadCover again.
                            if (!scrolling) {
                                coverKey.delete(0, coverKey.length());
                                ImageLoader.getInstance().loadImageWithTag(coverKey, 2, url, coverCallback, -1, -1, 1, imageWidthLimit);
                                return;
                            }
                        }
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            } else {
                int tag = BookTagHelper.getBookTagIcon(subscribe.isIncomplete(), subscribe.hasBookReduce(), subscribe.hasBookSales(), 
                        subscribe.isBookFreeRead(), subscribe.hasBookShare());
                // Cells in search results hide the tag for incomplete entries by forcing the "no
                // tag" value -1.
                if ((comeFromSearch && subscribe.isIncomplete())) {
                    tag = -1;
                }
                if (tag != -1) {
                    tagIcon.setVisibility(View.VISIBLE);
                    tagIcon.setImageResource(tag);
                } else {
                    tagIcon.setVisibility(View.GONE);
                }
                coverImage.setImageDrawable(SkinManager.getInstance(getContext()).getSkinDrawable(ResourceUtils.getDrawableId(getContext(), "source_icon_nopic")));
            }
            
            // This request uses the coverUrl stored by the bind method, which is the list cover
            // image of the entry.
            if (!scrolling) {
                coverKey.delete(0, coverKey.length());
                ImageLoader.getInstance().loadImageWithTag(coverKey, 2, coverUrl, coverCallback, -1, -1, 1,imageWidthLimit);
            }
        }
    }
    
    @Override
    public void setScrolling(boolean scrolling) {
        super.setScrolling(scrolling);
        if (!scrolling && !coverLoaded) {
            loadCover();
        }
    }
    
    @Override
    public void onClick(View v) {
        if (subscribe == null) {
            return;
        }
        if (subscribe != null) {
            if (subscribe.isFromShareList()) {
                EventTracker.trackSharefreeBookClick(subscribe.getTitle());
            }
        }

		DAEvent daClick = subscribe.getDaClick();
		if (daClick != null) {
			EventTracker.trackEventRaw(daClick.getAction(),
					daClick.getCategory(), daClick.getLabel());
		}
		
		if (!TextUtils.isEmpty(subscribe.getEventId())) {
			EventTracker.trackPoint(subscribe.getEventId(),
					subscribe.getEventParams());
		}
        
		SubscribeNavigator.openSubsInfo(getContext(), subscribe);
	
    }

    /**
     * Sets topic mode, which the bind methods and loadCover read, so it must be set before
     * binding.
     */
    public void setZhuanti(boolean zhuanti) {
        topicMode = zhuanti;
    }
    
    
    /**
     * The cursor row is wrapped in a Subscribe built with argument 1; a null cursor leaves the
     * previous binding untouched.
     */
    public void setSubscribe(Cursor subc) {
        if (subc != null) {
            setSubscribe(new Subscribe(subc, 1));
        }
    }
    
    public void setSubscribe(Subscribe subscribe) {
        this.subscribe = subscribe;
        if (this.subscribe != null) {
           
            // For these two special source kinds, the author slot gets a fixed "from" string for
            // the first kind or the customization description for the other, and the content goes
            // in the type slot.
            if (this.subscribe.isBaiduWenku() || this.subscribe.isSinaiask()) {
                bindSubscribeInfo(this.subscribe.getTitle(), 
                        this.subscribe.isBaiduWenku() ? getResources().getString(ResourceUtils.getStringId(getContext(), "info_search_item_from_baiduwenk"))
                                 : subscribe.getCustomization_Desc(),
                        this.subscribe.getContent(), 
                        this.subscribe.isSubscribed(),
                        this.subscribe.getSourceListCoverImage(),
                        this.subscribe);
            } else {
                bindSubscribeInfo(this.subscribe.getTitle(), 
                        this.subscribe.getBookAuthor(),
                        this.subscribe.getBookCategory(), 
                        this.subscribe.isSubscribed(),
                        this.subscribe.getSourceListCoverImage(),
                        this.subscribe);
            }           
            // Topic mode shows the recommendation in its own view, plus a watch count whose string
            // variant depends on whether the default skin is active. The count is prefixed with
            // "/" when the author line has text, so it reads as a continuation, and it is rendered
            // through Html.fromHtml so markup in the string is applied.
            if (topicMode) {
                String desp = this.subscribe.getBookRecomContent();
                if (TextUtils.isEmpty(desp)) {
                    topicDescText.setVisibility(View.GONE);
                } else {
                    topicDescText.setVisibility(View.VISIBLE);
                    topicDescText.setText(desp);
                }
                watchNumText.setVisibility(View.VISIBLE);
				int textId = R.string.book_topic_item_watch_num;
				if (!SkinManager.getInstance(getContext()).isDefaultSkin()) {
					textId = R.string.book_topic_item_watch_num_black;
				}
				String watchNum = getContext().getString(textId,
						DensityUtil.formatCount(this.subscribe.getSubscribe_Times()));
				if (!TextUtils.isEmpty(authorText.getText())) {
					watchNum = "/" + watchNum;
				}

				watchNumText.setText(Html.fromHtml(watchNum));
                
                arrowIcon.setVisibility(View.GONE);
                subIcon.setVisibility(View.GONE);
            }

			// The show event is recorded on every bind with an entry, so a recycled cell records
			// it again each time it is rebound.
			DAEvent daShow = subscribe.getDaShow();
			if (daShow != null) {
				EventTracker.trackEventRaw(daShow.getAction(),
						daShow.getCategory(), daShow.getLabel());
			}
        }
    }

    public Subscribe getSubscribe() {
        return subscribe;
    }
    
    /**
     * Ranking is zero-based: 0 to 2 use the first image and 3 to 5 the second, with the text set
     * to ranking+1. For example, ranking 4 shows "5" with the 4-to-6 image. Negative values or 6
     * and above hide both views, and the method does nothing when either view is absent.
     */
    public void setRankNumber(int ranking) {
        if (rankImage == null || rankText == null) {
            return;
        }
        if (ranking >= 0 && ranking <= 2) {
            rankImage.setVisibility(View.VISIBLE);
            rankImage.setImageDrawable(ResourceUtils.getDrawable(getContext(), "paiming_1to3"));
            rankText.setVisibility(View.VISIBLE);
            rankText.setText(String.valueOf(ranking + 1));
        } else if (ranking >= 3 && ranking <= 5) {
            rankImage.setVisibility(View.VISIBLE);
            rankImage.setImageDrawable(ResourceUtils.getDrawable(getContext(), "paiming_4to6"));
            rankText.setVisibility(View.VISIBLE);
            rankText.setText(String.valueOf(ranking + 1));
        } else {
            rankImage.setVisibility(View.GONE);
            rankText.setVisibility(View.GONE);
        }
    }
    
    /**
     * Each callback calls refreshSubscribed only for ids that might match the bound entry. Feed
     * detail passes true and no scan, feed list passes false so markers are cleared, and update
     * passes the current subscribed state with scan set.
     */
    private ResultHandler subscribeListener = new ResultHandler() {

        @Override
        public void notifyFeedDetail(int taskType, FeedResponse fr) {
            // Results with no entries are skipped before the first entry is read.
            if (fr != null && fr.entries.size() > 0) {
                AtomEntry entry = fr.entries.getFirst();
                if (entry != null) {
                    String entryId = entry.getEntryId();
                    // The entry is marked subscribed only when the id matches; refreshSubscribed
                    // repeats the id check itself.
                    if (subscribe != null && entryId != null && entryId.equals(subscribe.getId())) {
                        subscribe.setSubscribed(true);
                    }
                    refreshSubscribed(entryId, true, false);
                }
            }
        }

        @Override
        public void notifyFeedList(int taskType, FeedResponse fr) {
            if (fr != null) {
                // The response title is used as the entry id to compare against.
                String id = fr.getTitle();
                refreshSubscribed(id, false, false);
            }
        }

        @Override
        public void notifyUpdate(int taskType, Object data) {
            if (data != null && data instanceof String) {
                String id = (String)data;
                if (subscribe != null && id.equals(subscribe.getId())) {
                    refreshSubscribed(id, subscribe.isSubscribed(), true);
                }
            }
        }
    };

    /**
     * Wraps the cursor row without a null check and binds it through the top-download layout.
     */
    public void bindCursor(Cursor subs, boolean search) {
        bindTopDownload(new Subscribe(subs, 1), search);
    }

    /**
     * The getBookTopDownload array maps by position onto author, type and edition, and the third
     * value is used only in search. For example, ["A","B","C"] with search false gives author "A"
     * and type "B".
     */
    public void bindTopDownload(Subscribe entry, boolean search) {
        this.subscribe = entry;
        if (subscribe != null) {
            String[] info = subscribe.getBookTopDownload();
            if (info == null || info.length == 0) {
                bindPlainInfo(subscribe.getTitle(), "", "", "", subscribe.getBookListCoverImage());
            } else if (info.length == 1) {
                bindPlainInfo(subscribe.getTitle(), info[0], "", "", subscribe.getBookListCoverImage());
            } else if (info.length == 2) {
                bindPlainInfo(subscribe.getTitle(), info[0], info[1], "", subscribe.getBookListCoverImage());
            } else if (search) {
                bindPlainInfo(subscribe.getTitle(), info[0], info[1], info[2], subscribe.getBookListCoverImage());
            } else {
                bindPlainInfo(subscribe.getTitle(), info[0], info[1], "", subscribe.getBookListCoverImage());
            }
        }
        
    }

    /**
     * Hides all markers (the arrow only outside topic mode), reloads the cover if the URL changed,
     * and sets fixed black text colours regardless of skin.
     */
    public void bindPlainInfo(String title, String author, final String type, String edition, final String coverUrl) {
        subIcon.setVisibility(View.GONE);
        localReadText.setVisibility(View.GONE);
        if (!topicMode) {
        	arrowIcon.setVisibility(View.GONE);
        }
        if (coverUrl == null || !coverUrl.equals(this.coverUrl)) {
            this.coverUrl = coverUrl;
            coverLoaded = false;
            loadCover();
        }
        titleText.setText(title);
        authorText.setText(author);
        typeText.setText(type);
        authorText.setTextColor(getResources().getColor(R.color.ui_listview_item_content_color_black));
        typeText.setTextColor(getResources().getColor(R.color.ui_listview_item_content_color_black));
    }
    
    /**
     * Acts only when the id equals the bound entry's id. It clears all markers, and if the second
     * flag is true it shows the scan or download action on SearchActivity hosts, or the subscribed
     * icon elsewhere unless in topic mode.
     */
    final void refreshSubscribed(String id, boolean search, boolean scan) {
        if ((id != null) && (subscribe != null) && (id != null) && id.equals(subscribe.getId())) {
            subIcon.setVisibility(View.GONE);
            localReadText.setVisibility(View.GONE);
            arrowIcon.setVisibility(View.GONE);
            if (search) {
                if (context3 instanceof SearchActivity) {
                    localReadText.setVisibility(View.VISIBLE);
                    if (scan) {
                        localReadText.setText(getResources().getString(R.string.info_sub_cell_scan));
                        // Scan opens the subscribe menu and download calls onSubscribeRemove,
                        // mirroring the type-5 actions in bindSubscribeInfo.
                        localReadText.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                
                                if (onViewClickListener != null) {
                                    onViewClickListener.onSubscribeMenu(subscribe);
                                }
                            }
                            
                        });
                    } else {
                        localReadText.setText(getResources().getString(R.string.info_sub_cell_download));
                        localReadText.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                
                                if (onViewClickListener != null) {
                                    onViewClickListener.onSubscribeRemove(subscribe);
                                }
                            }
                            
                        });
                    }
                } else if (!topicMode) {
                    subIcon.setVisibility(View.VISIBLE);
                }
            }
        } 
    }
    
    public void setOnViewClickListener(SubscribeActionListener onViewClickListener) {
        this.onViewClickListener = onViewClickListener;
    }

    /**
     * Builds the entry from the cursor and shows it as a magazine, with publisher and category
     * count.
     */
    public void setSearchSubscribe(Cursor subc) {
        subscribe = new Subscribe(subc, 1);
        if (subscribe != null) {
            bindMagazineInfo(subscribe.getTitle(), subscribe.getBookPublisher(), subscribe.getBookCategoryCount(), 
                    subscribe.getBookListCoverImage());
        }
            
    }

    /**
     * The magazine layout always shows the arrow, and the count is formatted into the
     * search_mag_count string.
     */
    public void bindMagazineInfo(String title, String author, int type, final String coverUrl) {
        subIcon.setVisibility(View.GONE);
        localReadText.setVisibility(View.GONE);
        arrowIcon.setVisibility(View.VISIBLE);
        if (coverUrl == null || !coverUrl.equals(this.coverUrl)) {
            this.coverUrl = coverUrl;
            coverLoaded = false;
            loadCover();
        }
        titleText.setText(title);
        authorText.setText(author);
        String typeString = context3.getString(R.string.search_mag_count, type);
        typeText.setText(typeString);
        typeText.setVisibility(View.VISIBLE);
        authorText.setTextColor(getResources().getColor(R.color.ui_listview_item_content_color_black));
        typeText.setTextColor(getResources().getColor(R.color.ui_listview_item_content_color_black));
    }
    
    /**
     * Stored and returned only; no other method here reads it.
     */
    public void setSourceType(boolean isSourceType) {
        sourceType = isSourceType;
    }
    public boolean getSourceType() {
        return sourceType;
    }

    /**
     * Read by loadCover to hide the tag of incomplete entries.
     */
    public void setComeFromSearch(boolean comeFromSearch) {
        this.comeFromSearch = comeFromSearch;
    }

    /**
     * Read by bindSubscribeInfo to show the mark and record search show events.
     */
    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
    }   

}
