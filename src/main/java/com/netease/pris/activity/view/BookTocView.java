/*
 * Runs the slide-in table-of-contents panel for the reader, with three tabs: chapters, highlight
 * notes and bookmarks. The view tree is inflated in the constructor, but `init()` needs the
 * activity (for skin lookups), and `setSubscribe` must come before `show()` or a tab switch,
 * because `updateTabState` reads the subscription. Each time the panel opens or the tab changes,
 * `updateTabState` creates that tab's adapter once and starts its background task, which fills the
 * shared fields (`tocItems`, `sortedTocItems`, `notes`, `bookmarks`). A tap on a list item closes
 * the panel and asks the activity to jump to that position. Notes can be exported as text or HTML.
 */
package com.netease.pris.activity.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.framework.SkinManager;
import com.netease.juvpris.R;
import com.netease.pris.activity.PRISActivitySetting;
import com.netease.pris.activity.ReadBookActivity;
import com.netease.pris.activity.dialog.ListDialogListener;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.model.BaoyueInfo;
import com.netease.pris.book.model.BookLayout;
import com.netease.pris.book.model.BookSession;
import com.netease.pris.book.model.ChapterInfo;
import com.netease.pris.book.model.Highlight;
import com.netease.pris.book.model.Note;
import com.netease.pris.cache.BookDao;
import com.netease.pris.imageview.BookShelfHelper;
import com.netease.pris.stat.ActionTracker;
import com.netease.pris.stat.EventTracker;
import com.netease.service.task.ServiceFacade;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Overall view of all the TOCs, including "contents tab", "annotation tab" and
 * "mark tab". The data retrieval tasks used here are:
 * <ul>
 * <li>TocLoadTask</li>
 * <li>TocPositionTask</li>
 * <li>TocSortTask</li>
 * </ul>
 * <p>
 * After open the corresponding tab, the real data will be loaded by adapters.
 * The adapters include:
 * <ul>
 * <li>BookTocAdapter</li>
 * <li>BookTagAdapter</li>
 * <li>TocMarkAdapter</li>
 * </ul>
 */
public class BookTocView extends RelativeLayout implements OnClickListener, OnItemClickListener, RadioGroupListener {

    /**
     * Context passed to the constructor; used for resources, database lookups and dialogs.
     */
    Context context;

    /**
     * Owning reader activity, set by `setActivity`; needed by `init()` for skin lookups and by
     * item taps for navigation.
     */
    ReadBookActivity activity;
    
    /**
     * Subscription of the open book, set by `setSubscribe`; read by `updateTabState`,
     * `onCheckedChanged` and the exporters, so it must be set before any of them run.
     */
    Subscribe subscribe;

    /**
     * Id of the book being read
     */
    String bookId;

    /**
     * Title or chapter id of the current reading position
     */
    String bookTitle;

    String subtitle;

    /**
     * Current tab.
     * <ul>
     * <li>0: contents</li>
     * <li>1: tags</li>
     * <li>2: bookmarks</li>
     * </ul>
     */
    int tabMode = 0;

    /**
     * Stored record of this book for the current user, looked up in `setSubscribe`; it may be null
     * when no record exists.
     */
    BookLayout currentBook = null;

    /**
     * Reset to true in `close`.
     */
    boolean visible = true;

    boolean noteJumpPending = true;

    /**
     * When true, `close` hides the panel at once instead of animating it.
     */
    boolean isLoading = false;

    int selectedIndex = -1;

    /**
     * Raised by `updateTabState` on the contents tab when the book's monthly package exists and
     * has not expired.
     */
    boolean showBaoYue = false;

    /**
     * Raised by `updateTabState` like `showBaoYue`, but only for a logged-in user who is not on a
     * wide screen.
     */
    boolean showBaoYueFree = false;

    /**
     * Raised by `updateTabState` under the same user and screen conditions as `showBaoYueFree`,
     * for the free-read package.
     */
    boolean showFreeRead = false;

    /**
     * Toc items
     */
    List<ChapterInfo> tocItems;

    /**
     * Sorted toc items.
     */
    List<ChapterInfo> sortedTocItems;

    /**
     * Highlights shown in the tags tab. `onItemClick` indexes them by list position, and both
     * exporters walk them in order.
     */
    Highlight[] notes;

    /**
     * Bookmarks
     */
    Note[] bookmarks;

    /**
     * Sliding layout holding the toc content
     */
    private FlingRelativeLayout mainLayout;

    /**
     * Animation for show the whole view
     */
    private TranslateAnimation slideInAnim;

    /**
     * Animation for hide the whole view
     */
    private TranslateAnimation slideOutAnim;

    /**
     * Animation for fading in mask visibility
     */
    private AlphaAnimation fadeInAnim;

    /**
     * Animation for fading out mask visibility
     */
    AlphaAnimation fadeOutAnim;

    /**
     * View the containing all tocs
     */
    private View tocView;

    /**
     * Container for the tag list and the export button
     */
    View tagLayout;

    /**
     * List of highlights inside `tagLayout`; it has no header, so its positions match `notes`
     * indexes.
     */
    ListView tagList;

    /**
     * List of bookmarks; it has no header, so its positions match `bookmarks` indexes.
     */
    ListView markList;

    /**
     * Area on the right of the phone, for click to close the tocs view
     */
    View rightArea;

    /**
     * Category : content, tag, mark
     */
    private NeteaseRadioGroup radioGroup;

    /**
     * Radio button for contents
     */
    private NeteaseRadioButton tocTab;

    /**
     * Radio button for tag
     */
    private NeteaseRadioButton tagTab;

    /**
     * Radio button for bookmark
     */
    private NeteaseRadioButton markTab;

    /**
     * List view for contents
     */
    ListView tocList;

    /**
     * Header for the contents list view
     */
    View sortHeader;

    /**
     * Total count of this category
     */
    TextView countText;

    /**
     * Sort layout of sort text and icon
     */
    private LinearLayout sortLayout;

    /**
     * Sort text
     */
    private TextView sortText;

    /**
     * Sort icon
     */
    private ImageView sortImage;

    /**
     * Line bottom the sort bar
     */
    private ImageView sortLine;

    /**
     * Empty view for contents
     */
    View tocEmptyView;

    /**
     * Empty view text for contents
     */
    private TextView tocEmptyText;

    /**
     * Empty view for tag
     */
    View tagEmptyView;

    /**
     * Empty view text for tag
     */
    private TextView tagEmptyText;

    /**
     * Empty view desc for tag
     */
    private TextView tagEmptyDesc;

    /**
     * Tag text view, export button
     */
    private TextView exportTagButton;

    /**
     * Empty view image for tag
     */
    private ImageView tagEmptyImage;

    /**
     * Empty view for mark
     */
    View markEmptyView;

    /**
     * Empty view text for mark
     */
    private TextView markEmptyText;

    /**
     * Empty view desc for mark
     */
    private TextView markEmptyDesc;

    /**
     * Empty view image for mark
     */
    private ImageView markEmptyImage;

    /**
     * Contents data adapter
     */
    BookTocAdapter tocAdapter;

    /**
     * Tag data adapter
     */
    BookTagAdapter tagAdapter;

    /**
     * Bookmark data adapter
     */
    TocMarkAdapter markAdapter;

    /** Told with a bundle of flags when the account's registration or the book's binding changed. */
    interface DataListener {
        /**
         * Receives a bundle of boolean flags; any flag that is absent reads as false.
         */
        void handleEvent(Bundle args);
    }

    /**
     * When registration changes, closes the panel and finishes the reader after a short delay.
     * When the binding changes, marks the book record and saves it. In every case except a missing
     * book record, it then reloads the current tab.
     */
    DataListener dataListener = new DataListener() {

        @Override
        public void handleEvent(final Bundle args) {
            if (args.getBoolean("REGISTERMODIFED")) {
                // The 500 ms delay lets the current event finish before the panel is hidden and
                // the activity is finished.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideNow();
                        activity.finish();
                    }
                }, 500);
            }
            if (args.getBoolean("BAODINGMODIFED")) {
                // Without a book record there is nothing to update, and this return also skips the
                // `updateTabState` call at the end.
                if (currentBook == null) {
                    return;
                }
                // Marks the stored record by setting its height to 1 and writes it back under the
                // current user name and the book's path.
                currentBook.height = 1;
                BookDao.updateBook(context, ServiceFacade.getInstance().getUserName(), currentBook.path, currentBook);
            }

            updateTabState();
        }
    };

    /**
     * Only builds the view tree here; skins, tabs and animations wait for `init()`, once an
     * activity is set.
     */
    public BookTocView(Context context) {
        super(context);
        this.context = context;
        inflateViews();
    }

    /**
     * Constructor used for layout inflation; like the other one, it leaves skinning to `init()`.
     */
    public BookTocView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflateViews();
    }

    /**
     * Init view
     */
    public void init() {
        // Order matters: `bindTabs` needs the views from `inflateViews` and the activity from
        // `setActivity`. The animations exist only after this call, so `show()` and `close(true)`
        // must not run before it.
        prepare();
        updateBackground();
        bindTabs();
        createAnimations();
    }

    /**
     * Empty hook, called first by `init()`.
     */
    private void prepare() {
    }

    /**
     * Create slide and fade animation
     */
    private void createAnimations() {
        // Slides the panel in from one parent width to the left (x from -1×parent to 0) over 300
        // ms, with no vertical movement.
        slideInAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1,
                Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0);
        slideInAnim.setDuration(300);
        // The reverse slide, from x=0 to one parent width to the left, in 300 ms; both y values
        // resolve to 0.
        slideOutAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_PARENT, -1, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_PARENT, 0);
        slideOutAnim.setDuration(300);

        // Short 50 ms fades for the dimmed right-hand area that closes the panel when tapped.
        fadeInAnim = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnim.setDuration(50);
        fadeOutAnim = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnim.setDuration(50);

    }

    /**
     * Time `show()` was last called; `close` subtracts it from the current time to get how long
     * the panel stayed open.
     */
    private long openTime;

    /**
     * Show book toc view
     */
    public void show() {
        // the lists are read again: the book's contents are known only once the book has opened
        updateTabState();
        // The listener is replaced on each `show()`. It makes the book view unclickable only after
        // the fade ends, so taps cannot reach the page under the panel.
        fadeInAnim.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                activity.bookView.setClickable(false);

            }

        });

        // Marks the start of the open period that `close` measures.
        openTime = System.currentTimeMillis();
        // The root view must be visible before its children's animations can be seen.
        this.setVisibility(View.VISIBLE);
        rightArea.setVisibility(View.VISIBLE);
        rightArea.startAnimation(fadeInAnim);
        mainLayout.setVisibility(View.VISIBLE);
        mainLayout.startAnimation(slideInAnim);

        EventTracker.trackPoint("", new String[]{});
    }

    /**
     * Hide view immediately
     */
    private void hideNow() {
        // Hides everything with no animation and leaves the book view's clickable state unchanged.
        mainLayout.setVisibility(View.GONE);
        // Disabled so the right area takes no more taps while hidden.
        rightArea.setEnabled(false);
        rightArea.setVisibility(View.GONE);
        this.setVisibility(View.GONE);
    }

    /**
     * Hide view with animation
     */
    private void hideWithAnimation() {
        // Disabled first, so a second tap on the right area cannot start another close while the
        // animations run.
        rightArea.setEnabled(false);

        // Chained hide: the panel slides out for 300 ms, then the right area fades for 50 ms. Only
        // at the end is the whole view hidden and the book view made clickable again.
        slideOutAnim.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The panel stays hidden after the animation, because an animation does not change
                // a view's visibility.
                mainLayout.setVisibility(View.GONE);
                rightArea.startAnimation(fadeOutAnim);
            }

        });
        // The last step of the chain; the listener is set again on every hide.
        fadeOutAnim.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The root view is hidden only after the fade, so the fade can still be seen.
                rightArea.setVisibility(View.GONE);
                setVisibility(View.GONE);
                // Undoes the `setClickable(false)` that `show()` applied after its fade.
                activity.bookView.setClickable(true);
            }

        });
        // Hidden before the animation starts; the slide-out listener hides it again when it ends.
        mainLayout.setVisibility(View.GONE);
        mainLayout.startAnimation(slideOutAnim);
    }

    /**
     * Init views
     */
    private void inflateViews() {
        // Inflate main layout
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent and then added as this view's only child, so the `findViewById`
        // calls below search inside it.
        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.book_toc, null);
        // LinearLayout params are passed although the parent is this RelativeLayout; both fill the
        // parent.
        addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Get view for toc content
        mainLayout = (FlingRelativeLayout) findViewById(R.id.main_layout);
        // Clicks on the panel body go to `onClick`, which has no case for this id, so they are
        // consumed without effect.
        tocView = findViewById(R.id.tocView);
        tocView.setOnClickListener(this);

        // Get click area for closing the toc view
        rightArea = findViewById(R.id.right);
        // Clicks on the right area close the panel with animation (see `onClick`).
        rightArea.setOnClickListener(this);

        // Header for contents list
        sortHeader = inflater.inflate(R.layout.book_toc_list_sort, null);
        // The sort header is a separate view; `bindTabs` attaches it to the contents list as a
        // header.
        countText = (TextView) sortHeader.findViewById(R.id.text_count);
        sortLayout = (LinearLayout) sortHeader.findViewById(R.id.sort_layout);
        sortText = (TextView) sortHeader.findViewById(R.id.sort_text);
        sortImage = (ImageView) sortHeader.findViewById(R.id.sort_image);
        sortLine = (ImageView) sortHeader.findViewById(R.id.sort_line);

        // A tap on the sort control flips `sortAscending` and swaps the contents list's order in
        // `onClick`.
        sortLayout.setOnClickListener(this);
    }

    /**
     * Stores the title or chapter id of the current position.
     */
    public void setBookTitle(String title) {

        // When the title is empty and a book record exists, the record's `text` is used instead,
        // so the title field is not left empty.
        if (TextUtils.isEmpty(title) && currentBook != null) {
            //少数据情况
            bookTitle = currentBook.text;
            return;
        }
        bookTitle = title;
    }
    
    /**
     * Bind views of tabs
     */
    private void bindTabs() {
        // Tab1
        tocTab = (NeteaseRadioButton) findViewById(R.id.bt_toc);
        // Each tab starts in the plain title colour; `updateTabState` later sets the selected
        // colour on the active tab.
        tocTab.setTextColor(SkinManager.getInstance(activity).getSkinColor(R.color.book_toc_title_color));
        tocTab.setBackgroundDrawable(SkinManager.getInstance(activity).getSkinDrawable(R.drawable.book_tab_btn_left_bg));

        // Tab2
        markTab = (NeteaseRadioButton) findViewById(R.id.bt_mark);
        markTab.setTextColor(SkinManager.getInstance(activity).getSkinColor(R.color.book_toc_title_color));
        markTab.setBackgroundDrawable(SkinManager.getInstance(activity).getSkinDrawable(R.drawable.book_tab_btn_middle_bg));

        // Tab3
        tagTab = (NeteaseRadioButton) findViewById(R.id.bt_tag);
        tagTab.setTextColor(SkinManager.getInstance(activity).getSkinColor(R.color.book_toc_title_color));
        tagTab.setBackgroundDrawable(SkinManager.getInstance(activity).getSkinDrawable(R.drawable.book_tab_btn_right_bg));

        // 目录
        tocList = (ListView) findViewById(R.id.list_toc);
        // 书签
        markList = (ListView) findViewById(R.id.list_mark);
        // Tag
        tagLayout = findViewById(R.id.linearLayout_tag);
        tagList = (ListView) tagLayout.findViewById(R.id.list_tag);
        exportTagButton = (TextView) tagLayout.findViewById(R.id.text_export_tag);
        Drawable tagExportDrawable  =  SkinManager.getInstance(activity).getSkinDrawable(R.drawable.list_ic_export);
        exportTagButton.setCompoundDrawablesWithIntrinsicBounds(tagExportDrawable, null, null, null);
        exportTagButton.setTextColor(this.getResources().getColor(R.color.book_toc_notes_export_btn_color));
        exportTagButton.setBackgroundDrawable(SkinManager.getInstance(activity).getSkinDrawable(R.drawable.book_toc_export_btn_bg));
        exportTagButton.setPadding(getResources().getDimensionPixelSize(R.dimen.book_toc_export_notes_btn_paddingLeft), 0, getResources().getDimensionPixelSize(R.dimen.book_toc_export_notes_btn_paddingLeft), 0);
        exportTagButton.setOnClickListener(this);

        // The header is added only while the list has no adapter. The adapter is set later by
        // `updateTabState`, so the header goes in before any adapter is set and only once.
        if (sortHeader != null && tocList.getAdapter() == null) {
            // The header height comes from a dimension resource, so the sort bar has a fixed
            // height in the list.
            AbsListView.LayoutParams headerParams = new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, (int) context.getResources().getDimension(R.dimen.book_toc_listview_header_height));
            sortHeader.setLayoutParams(headerParams);
            // Added as not selectable, so a tap on the header is not delivered as an item click.
            tocList.addHeaderView(sortHeader, null, false);
        }
        
        tocList.setSelector(SkinManager.getInstance(activity).getSkinDrawable(R.drawable.list_background_selector_toc));
        tagList.setSelector(SkinManager.getInstance(activity).getSkinDrawable(R.drawable.list_background_selector_toc));
        markList.setSelector(SkinManager.getInstance(activity).getSkinDrawable(R.drawable.list_background_selector_toc));
        
        // All three lists share `onItemClick`, which uses `tabMode` to tell which list was tapped.
        tocList.setOnItemClickListener(this);
        tagList.setOnItemClickListener(this);
        markList.setOnItemClickListener(this);

        tocEmptyView = findViewById(R.id.no_toc);
        tagEmptyView = findViewById(R.id.no_tag);
        markEmptyView = findViewById(R.id.no_mark);

        radioGroup = (NeteaseRadioGroup) findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(this);

        // Checks the radio button for the stored `tabMode` (0→contents, 1→tags, 2→bookmarks).
        radioGroup.checkById(tabIdToViewId(tabMode));

        tocEmptyText = (TextView) findViewById(R.id.text_no_toc);
        tocEmptyText.setTextColor(SkinManager.getInstance(activity).getSkinColor(R.color.book_toc_no_content_text_color));
        tagEmptyImage = (ImageView) findViewById(R.id.no_tag_img);
        tagEmptyImage.setImageDrawable(SkinManager.getInstance(activity).getSkinDrawable(R.drawable.book_catalog_notes_empty));
        tagEmptyDesc = (TextView) findViewById(R.id.text_no_tag_desc);
        tagEmptyDesc.setTextColor(SkinManager.getInstance(activity).getSkinColor(R.color.book_toc_no_content_text_color));
        tagEmptyText = (TextView) findViewById(R.id.text_no_tag);
        tagEmptyText.setTextColor(SkinManager.getInstance(activity).getSkinColor(R.color.book_toc_no_content_text_color));
        markEmptyImage = (ImageView) findViewById(R.id.no_mark_img);
        markEmptyImage.setImageDrawable(SkinManager.getInstance(activity).getSkinDrawable(R.drawable.book_catalog_bookmark_empty));
        markEmptyDesc = (TextView) findViewById(R.id.text_no_mark_desc);
        markEmptyDesc.setTextColor(SkinManager.getInstance(activity).getSkinColor(R.color.book_toc_no_content_text_color));
        markEmptyText = (TextView) findViewById(R.id.text_no_mark);
        markEmptyText.setTextColor(SkinManager.getInstance(activity).getSkinColor(R.color.book_toc_no_content_text_color));
        
        sortLayout.setBackgroundDrawable(SkinManager.getInstance(activity).getSkinDrawable(R.drawable.book_contents_btn_view));
        countText.setTextColor(SkinManager.getInstance(activity).getSkinColor(R.color.book_toc_sort_text_color));
        sortText.setTextColor(SkinManager.getInstance(activity).getSkinColor(R.color.book_toc_sort_text_color));
        // The icon follows `sortAscending`: the "front" icon when ascending, the "contrary" icon
        // otherwise. The same choice is made in `onClick` and `applyNightMode`.
        sortImage.setImageDrawable(SkinManager.getInstance(activity).getSkinDrawable(sortAscending ? R.drawable.book_contents_icon_front : 
            R.drawable.book_contents_icon_contrary));
        sortLine.setBackgroundDrawable(SkinManager.getInstance(activity).getSkinDrawable(R.drawable.mulu_line));
        updateBackground();
    }
    
    /**
     * Swaps the skin drawables between the night (`_black`) and day variants.
     */
    public void applyNightMode(boolean night) {
        // `tocList` is set only in `bindTabs`, so a null here means `init()` has not run and there
        // are no views to restyle yet.
        if (tocList == null) {
            return;
        }
        
        // Night mode loads the `_black` variants; tab backgrounds go through the skin manager, and
        // the other views load straight from resources.
        if (night) {
            tocTab.setBackgroundDrawable(SkinManager.getInstance(activity).getSkinDrawable(R.drawable.book_tab_btn_left_bg_black));
            markTab.setBackgroundDrawable(SkinManager.getInstance(activity).getSkinDrawable(R.drawable.book_tab_btn_middle_bg_black));
            tagTab.setBackgroundDrawable(SkinManager.getInstance(activity).getSkinDrawable(R.drawable.book_tab_btn_right_bg_black));
            
            tocList.setSelector(activity.getResources().getDrawable(R.drawable.list_background_selector_toc_black));
            
            tagList.setSelector(activity.getResources().getDrawable(R.drawable.list_background_selector_toc_black));
            markList.setSelector(activity.getResources().getDrawable(R.drawable.list_background_selector_toc_black));
            
            tagEmptyImage.setImageDrawable(activity.getResources()
                            .getDrawable(R.drawable.book_catalog_notes_empty_black));
            markEmptyImage.setImageDrawable(activity.getResources().getDrawable(
                            R.drawable.book_catalog_bookmark_empty_black));
            sortLayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.book_contents_btn_view_black));
            sortImage.setImageDrawable(activity.getResources().getDrawable(
                            sortAscending ? R.drawable.book_contents_icon_front_black
                                            : R.drawable.book_contents_icon_contrary_black));
            sortLine.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.mulu_line_black));
        } else {
            // Day mode loads the same resources as `bindTabs`, so switching back restores the look
            // after `init()`.
            tocTab.setBackgroundDrawable(SkinManager.getInstance(activity).getSkinDrawable(R.drawable.book_tab_btn_left_bg));
            markTab.setBackgroundDrawable(SkinManager.getInstance(activity).getSkinDrawable(R.drawable.book_tab_btn_middle_bg));
            tagTab.setBackgroundDrawable(SkinManager.getInstance(activity).getSkinDrawable(R.drawable.book_tab_btn_right_bg));
            
            tocList.setSelector(activity.getResources().getDrawable(R.drawable.list_background_selector_toc));
            
            tagList.setSelector(activity.getResources().getDrawable(R.drawable.list_background_selector_toc));
            markList.setSelector(activity.getResources().getDrawable(R.drawable.list_background_selector_toc));
            
            tagEmptyImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.book_catalog_notes_empty));
            markEmptyImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.book_catalog_bookmark_empty));
            sortLayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.book_contents_btn_view));
            sortImage.setImageDrawable(activity.getResources().getDrawable(
                            sortAscending ? R.drawable.book_contents_icon_front
                                            : R.drawable.book_contents_icon_contrary));
            sortLine.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.mulu_line));
        }
    }

    /**
     * Reset background
     */
    public void updateBackground() {
        // Chooses the tiled background for the current night-mode setting and re-registers the
        // swipe that closes the panel.
        int resid;
        if (PRISActivitySetting.isNightMode(context)) {
            resid = R.drawable.book_bg;
        } else {
            resid = R.drawable.book_catalog_bg;
        }
        // The resource must be a bitmap: the cast fails on any other drawable type. It is tiled in
        // both directions so it fills the panel at any size.
        Drawable d = getResources().getDrawable(resid);
        BitmapDrawable background = (BitmapDrawable) d;
        background.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        mainLayout.setBackgroundDrawable(background);
        // A left fling on the panel closes it with animation; the listener is replaced each time
        // the background is updated.
        mainLayout.setLeftDirectionListener(new FinishListener() {

            @Override
            public void onFinish() {
                close(true);
            }

        });
    }

    /**
     * Convert from tab id to radio button view id
     */
    private int tabIdToViewId(int tabId) {
        // Maps the tab index to its radio button: 0→contents, 1→tags, 2→bookmarks.
        int id = 0;
        switch (tabId) {
        case 0:
            id = R.id.bt_toc;
            break;
        case 1:
            id = R.id.bt_tag;
            break;
        case 2:
            id = R.id.bt_mark;
            break;
        // Any other index yields 0, which matches no button.
        default:
            break;
        }
        return id;
    }

    public void setActivity(Activity activity) {
        // Anything other than a `ReadBookActivity` makes this cast throw `ClassCastException`.
        this.activity = (ReadBookActivity) activity;
    }

    /**
     * Passes the subscription to the book session, takes its id as `bookId`, and loads this user's
     * stored record for that book. The record may be null.
     */
    public void setSubscribe(Subscribe s) {
        this.subscribe = s;
        BookSession.applySubscribe(subscribe);
        this.bookId = subscribe.getId();
        currentBook = BookDao.findBookRecord(context, ServiceFacade.getInstance().getUserName(), this.bookId);
    }

    /**
     * Close book toc view with animation
     * 
     * @param animated
     *            Close with animation or not
     */
    public void close(boolean animated) {
        // Time the panel stayed open, in milliseconds, counted from the last `show()`.
        long readTime = System.currentTimeMillis() - openTime;
        EventTracker.trackPoint("", new String[]{});

        // Lets the activity act before the panel hides; `afterTocClose` runs after the hide has
        // started.
        if (activity != null) {
            activity.beforeTocClose();
        }
        // Set back to true whenever the panel closes.
        visible = true;
        
        // While loading, the panel is hidden at once and the slide-out is skipped.
        if (animated && isLoading == false) {
            hideWithAnimation();
        } else {
            hideNow();
        }
        // The exporter is freed on every close; the next export creates a new one in `onClick`.
        releaseExporter();
        if (activity != null) {
            activity.afterTocClose();
        }
    }

    /**
     * 释放exporter资源
     */
    public void releaseExporter() {
        // Releases the exporter and drops the reference, so a second call does nothing.
        if (noteExporter != null) {
            noteExporter.release();
            noteExporter = null;
        }
    }

    /**
     * Handle selection of an item
     * 
     * @param item
     *            Item
     */
    private void handleItemSelected(Object item) {
        // Closes the panel and moves the reader to the tapped chapter, highlight or bookmark.
        // Items of any other type, and null, are ignored.
        if (item == null) {
            return;
        }
        if (item instanceof ChapterInfo) {
            ChapterInfo ti = (ChapterInfo) item;
            // Chapters whose flags equal 100 close with animation; all others close at once.
            if (ti.flags != 100) {
                close(false);
            } else {
                close(true);
            }

            // The target chapter id is stored in the chapter's `author` field, and `chapterIndex`
            // is passed as the paragraph. The jump happens only when both are set (not null and
            // not -1).
            String text = ti.author; // The target chapter id
            int paragraph = ti.chapterIndex;
            if (text != null && paragraph != -1) {
                bookTitle = text;
                // Each kind of item logs its own action code with the book id and the chapter
                // path.
                activity.gotoChapter(text, paragraph, false);
                // 目录跳转
                ActionTracker.logEvent(4106, BookSession.getInstance().getBookId(), BookSession.getInstance().buildChapterPath(text));
                EventTracker.trackPoint("", new String[]{});
            }
        } else if (item instanceof Highlight) {
            // Annotation
            close(true);

            // The jump starts at the highlight's begin position: chapter id, chapter index,
            // paragraph and word.
            Highlight hl = (Highlight) item;
            String chapterId = hl.beginChapterId;
            int chapterIndex = hl.beginChapterIndex;
            int paragraph = hl.beginParagraph;
            int word = hl.beginWord;

            // An item marked "unprocessed" is first handed to the session as user data and the
            // reader is refreshed, before the jump.
            if ("unprocessed".equals(hl.action)) {
                BookSession.getInstance().setUserData(hl);
                activity.refreshUserData();
            }

            // Without a chapter id there is nowhere to go, so the panel only closes.
            if (chapterId != null && chapterId.length() > 0) {
                bookTitle = chapterId;
                // Highlights pass true as the first flag to `gotoPosition`; bookmarks pass false.
                activity.gotoPosition(chapterId, chapterIndex, paragraph, word, true, false);
                // 标签跳转
                ActionTracker.logEvent(4200, BookSession.getInstance().getBookId(), BookSession.getInstance().buildChapterPath(chapterId));
                EventTracker.trackPoint("", new String[]{});
            }
        } else if (item instanceof Note) {
            // Bookmark
            close(true);

            Note note = (Note) item;
            String chapterId = note.chapterId;
            int chapterIndex = note.chapterIndex;
            int paragraph = note.paragraph;
            int word = note.word;
            // Bookmarks keep their "unprocessed" mark in `style`, while highlights keep it in
            // `action`.
            if ("unprocessed".equals(note.style)) {
                BookSession.getInstance().setUserData(note);
                activity.refreshUserData();
            }

            // As with highlights, a bookmark with an empty chapter id only closes the panel.
            if (chapterId != null && chapterId.length() > 0) {
                bookTitle = chapterId;
                activity.gotoPosition(chapterId, chapterIndex, paragraph, word, false, false);
                // 书签跳转
                ActionTracker.logEvent(4199, BookSession.getInstance().getBookId(), BookSession.getInstance().buildChapterPath(chapterId));
                EventTracker.trackPoint("", new String[]{});
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int pos, long arg3) {
        // `tabMode` tells which of the three lists sent the click.
        switch (tabMode) {
        case 0:
            // Contents uses the list's own adapter, which counts the sort header. `getItem(pos)`
            // therefore maps the position past the header; with the header at 0, position 1 is the
            // first chapter.
            Object item = parent.getAdapter().getItem(pos);
            handleItemSelected(item);
            break;
        case 1:
            // The tags and bookmarks lists have no header, so `pos` indexes the arrays directly.
            // The bounds check covers a click that arrives after the array has been replaced by a
            // shorter one.
            if (notes != null && pos < notes.length) {
                // Need show alert.
                EventTracker.trackBookNoteItemClick();

                Highlight hl = notes[pos];
                if (hl != null) {
                    // An "unprocessed" highlight opens shelf dialog 27 with a callback adapter
                    // holding this view and the item, instead of jumping. The dialog's outcome
                    // decides what happens next, for example `deleteAllNotes`.
                    if ("unprocessed".equals(hl.action)) {
                        // Dialog id 27 is shared by both the highlight and bookmark cases.
                        BookShelfHelper.showShelfDialog(context, 27,
                                new TocCallbackAdapter(this, hl));
                    } else {
                        handleItemSelected(hl);
                    }
                }
            }
            break;
        case 2:
            // Same flow as the tags tab, using `bookmarks` and the bookmark's `style` mark.
            if (bookmarks != null && pos < bookmarks.length) {
                // Need show alert.
                Note note = bookmarks[pos];
                if (note != null) {
                    // Uses the same dialog as the highlight case above.
                    if ("unprocessed".equals(note.style)) {
                        BookShelfHelper.showShelfDialog(context, 27,
                                new TocCallbackAdapter(this, note));
                    } else {
                        handleItemSelected(note);
                    }
                }
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onCheckedChanged(NeteaseRadioGroup group, int checkedId) {
        // Radio ids map to tab indexes as bt_toc→0, bt_tag→1 and bt_mark→2, matching
        // `tabIdToViewId`.
        switch (checkedId) {
        case R.id.bt_toc:
            tabMode = 0;

            EventTracker.trackPoint("", new String[]{});
            break;
        case R.id.bt_mark:
            // 书签页面
            EventTracker.trackPoint("", new String[]{});
            // Logs the tab visit with "1" or "0" for whether the book is original; this needs
            // `subscribe` to be set.
            ActionTracker.logEvent(4219, BookSession.getInstance().getBookId(), subscribe.isBookOriginal() ? "1"
                    : "0");
            // The bookmarks button sets mode 2, not 1.
            tabMode = 2;
            break;
        case R.id.bt_tag:
            // 标签页面
            EventTracker.trackPoint("", new String[]{});
            EventTracker.trackBookNotePageClick();
            ActionTracker.logEvent(4220, BookSession.getInstance().getBookId(), subscribe.isBookOriginal() ? "1"
                    : "0");

            // The tags button sets mode 1.
            tabMode = 1;
            break;
        default:
            break;
        }
        // Every tab change reloads the new tab's data.
        updateTabState();
    }

    /**
     * The reader agreed to drop the notes or bookmarks of a chapter the book no longer has.
     */
    void deleteAllNotes(Object item) {
        // Deletes, for the current user and book, either every highlight or every bookmark in the
        // item's chapter. The tab is then reloaded, so the list drops them.
        String user = ServiceFacade.getInstance().getUserName();
        // Highlights are matched by their begin chapter id and bookmarks by their chapter id; any
        // other item type deletes nothing and only refreshes.
        if (item instanceof Highlight) {
            BookDao.deleteHighlightsOfChapter(context, user, bookId, ((Highlight) item).beginChapterId);
        } else if (item instanceof Note) {
            BookDao.deleteBookmarksOfChapter(context, user, bookId, ((Note) item).chapterId);
        }
        // Refreshing here reloads the current tab's list from storage.
        updateTabState();
    }

    /**
     * Update tab and view state
     */
    private void updateTabState() {
        // All three tabs are reset to the plain colour first, so only the active one ends up
        // highlighted.
        tocTab.setTextColor(SkinManager.getInstance(activity).getSkinColor(R.color.book_toc_title_color));
        tagTab.setTextColor(SkinManager.getInstance(activity).getSkinColor(R.color.book_toc_title_color));
        markTab.setTextColor(SkinManager.getInstance(activity).getSkinColor(R.color.book_toc_title_color));

        // For the active tab, this creates its adapter once, starts a new load task on every call,
        // and hides the other tabs' lists and empty views. Each task fills the data and shows the
        // matching list or empty view.
        switch (tabMode) {
        case 0:
            // 目录
            if (subscribe.isBookBaoYue()) {
                // Each package check needs the subscription to carry that package and a stored,
                // unexpired package record for the current user. The flags are only ever set to
                // true here, never cleared.
                BaoyueInfo b = BookDao.findBaoyueInfo(context, ServiceFacade
                        .getInstance().getUserName(), subscribe.getBookBaoYueId());
                if (b != null && b.isExpired() == false) {
                    this.showBaoYue = true;
                }
            }
            // The free package also requires a logged-in user who is not on a wide screen.
            if (subscribe.isBookBaoYueFree()) {
                BaoyueInfo b = BookDao.findBaoyueInfo(context, ServiceFacade
                        .getInstance().getUserName(), subscribe
                        .getBookBaoYueFreeId());
                // All four conditions must hold; if any one fails, `showBaoYueFree` keeps its
                // current value.
                if (b != null && b.isExpired() == false
                        && !ServiceFacade.getInstance().isGuest()
                        && !BookSession.getInstance().isWideScreen()) {
                    this.showBaoYueFree = true;
                }
            }
            // The free-read check uses the same four conditions as the free package, but with the
            // free-read id.
            if (subscribe.isBookFreeRead()) {
                BaoyueInfo b = BookDao.findBaoyueInfo(context, ServiceFacade
                        .getInstance().getUserName(), subscribe
                        .getBookFreeReadId());
                // As above, a failed condition leaves `showFreeRead` unchanged.
                if (b != null && b.isExpired() == false
                        && !ServiceFacade.getInstance().isGuest()
                        && !BookSession.getInstance().isWideScreen()) {
                    this.showFreeRead = true;
                }
            }
            // Marks the contents tab as the selected one.
            tocTab.setTextColor(SkinManager.getInstance(activity).getSkinColor(R.color.book_sub_menu_turn_page_selected_txt));
            // Created only once, so the header added in `bindTabs` stays in place; later calls
            // reuse the same adapter.
            if (tocAdapter == null) {
                tocAdapter = new BookTocAdapter(this);
                tocList.setAdapter(tocAdapter);
            }
            // Starts a new sort task with an empty argument array on every call.
            new TocSortTask(this).execute(new Context[0]);
            // Hides the views of the other two tabs; `tocList` itself is not made visible here.
            tagLayout.setVisibility(View.GONE);
            markList.setVisibility(View.GONE);
            tagEmptyView.setVisibility(View.GONE);
            markEmptyView.setVisibility(View.GONE);
            break;
        case 1:
            // 标签
            tagTab.setTextColor(SkinManager.getInstance(activity).getSkinColor(R.color.book_sub_menu_turn_page_selected_txt));
            // The highlights adapter is created once and reused, like the contents adapter.
            if (tagAdapter == null) {
                tagAdapter = new BookTagAdapter(this);
                tagList.setAdapter(tagAdapter);
            }
            // The tags tab loads through the position task.
            new TocPositionTask(this).execute(new Context[0]);
            // Hides the contents and bookmark views.
            tocList.setVisibility(View.GONE);
            markList.setVisibility(View.GONE);
            tocEmptyView.setVisibility(View.GONE);
            markEmptyView.setVisibility(View.GONE);
            break;
        case 2:
            // 书签
            markTab.setTextColor(SkinManager.getInstance(activity).getSkinColor(R.color.book_sub_menu_turn_page_selected_txt));
            // The bookmarks adapter is created once and reused.
            if (markAdapter == null) {
                markAdapter = new TocMarkAdapter(this);
                markList.setAdapter(markAdapter);
            }
            // The bookmarks tab loads through the load task.
            new TocLoadTask(this).execute(new Context[0]);
            tocList.setVisibility(View.GONE);
            tagLayout.setVisibility(View.GONE);
            tocEmptyView.setVisibility(View.GONE);
            tagEmptyView.setVisibility(View.GONE);
            break;
        default:
            break;
        }
    }

    /**
     * Get a copy of the chapter list
     */
    final List<ChapterInfo> getToc() {
        // Builds a new list, so the caller can reorder or remove entries without touching the
        // session's chapter list. The chapter objects themselves are shared.
        List<ChapterInfo> ret = new ArrayList<ChapterInfo>();
        // When the session has no chapters yet, the result is an empty list, never null.
        if (BookSession.getInstance().getChapters() != null) {
            ret.addAll(BookSession.getInstance().getChapters());
        }
        return ret;
    }

    /**
     * Remove the empty items in toc
     */
    final void removeEmptyToc() {
        // Works in place on `tocItems`, so callers see the shorter list. A null or empty list is
        // left as it is.
        List<ChapterInfo> toc = tocItems;
        if (toc != null && toc.size() > 0) {
            for (int i = 0; i < toc.size(); i++) {
                ChapterInfo chapter = toc.get(i);
                // A chapter counts as empty when its text is null or has length 0.
                if (chapter.text == null || chapter.text.length() == 0) {
                    // After a removal, the later items move down one index. `i--` means the same
                    // index is checked again: in [A, "", B], removing index 1 sends i back to 0,
                    // and the loop then checks B at index 1.
                    toc.remove(chapter);
                    i--;
                }
            }
        }
    }

    /**
     * 根据tag构建数据
     */
    private StringBuffer buildNotesText() {
        // Returns null when no notes are loaded. Otherwise it builds plain text with a title line,
        // an author line, and one block per highlight.
        StringBuffer sb = null;
        // Without notes there is nothing to build; callers receive null.
        if (notes == null) {
            return null;
        }
        sb = new StringBuffer();
        // The book name comes from the session's `getBookUrl()` and is filled into the export
        // title template; the title is left out when it is empty.
        String bookName = BookSession.getInstance().getBookUrl();
        if (!TextUtils.isEmpty(bookName)) {
            String title = context.getResources().getString(
                    R.string.book_notes_export_title);
            // Two newlines leave a blank line after the title.
            sb.append(String.format(title, bookName)).append("\n\n");
        }
        // The session's joined categories fill the author line, which is left out when empty.
        String authors = BookSession.getInstance().joinCategories();
        if (!TextUtils.isEmpty(authors)) {
            String auth = context.getResources().getString(
                    R.string.book_notes_export_author);
            sb.append(String.format(auth, authors)).append("\n");
        }
        // Each block holds the chapter name, the selected text, an optional formatted note line,
        // and a blank separator line.
        for (Highlight tag : notes) {
            ChapterInfo chapter = BookSession.getInstance().findChapterById(
                    tag.beginChapterId);
            // When the chapter id matches no chapter, the book name is used as the heading
            // instead.
            sb.append(chapter != null ? chapter.text : BookSession
                    .getInstance().getBookUrl()).append("\n");
            sb.append(tag.selectText).append("\n");
            // The user's note text is added only when it is not empty.
            String desc = tag.markText;
            if (!TextUtils.isEmpty(desc)) {
                String fms = context.getResources().getString(
                        R.string.book_notes_export_tag);
                sb.append(String.format(fms, desc)).append("\n");
            }
            // A blank line separates highlights.
            sb.append("\n");
        }
        return sb;
    }

    /**
     * 分享标签内容
     */
    final void exportNotes() {
        // Sends the plain-text notes as a share intent titled with the export subject.
        StringBuffer sb = buildNotesText();
        String title = getResources().getString(
                R.string.book_notes_export_subject);
        // Needs `notes` to be loaded, because `toString()` is called on the result of
        // `buildNotesText`.
        NoteExporter.sendShareIntent(activity, title, sb.toString());
    }

    /**
     * 根据当前tag构建html数据
     */
    final String buildHtmlDocument() {
        // Creation times are shown to the minute, for example "2020-01-31 14:05" (pattern
        // yyyy-MM-dd HH:mm).
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        // Builds one HTML page: a fixed head and stylesheet, a header with book name and author,
        // then one cell per highlight, then a footer line from resources. It reads `notes` and
        // `subscribe`, so both must be set.
        StringBuffer sb = new StringBuffer(200);
        sb.append(" <!DOCTYPE html>\n");
        // Fixed document head with viewport and UTF-8 charset settings; no book data is written
        // into it.
        sb.append("<html xmlns=\"http://www.w3.org/1999/xhtml\"><head> <meta name=\"viewport\" content=\"initial-scale=1.0, user-scalable=no\">    \n<meta charset=\"utf-8\">   \n</head>\n<body marginwidth=\"0\" marginheight=\"0\">\n<div id=\"holder\">\n\n    <meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">\n    <meta http-equiv=\"content-language\" content=\"en\">");
        sb.append("<style type=\"text/css\">\n/* reset */\nhtml,body,h1,h2,h3,h4,h5,h6,div,dl,dt,dd,ul,ol,li,p,blockquote,pre,hr,figure,table,caption,th,td,form,fieldset,legend,input,button,textarea,menu{margin:0;padding:0;}\nheader,footer,section,article,aside,nav,hgroup,address,figure,figcaption,menu,details{display:block;}\ntable{border-collapse:collapse;border-spacing:0;}\ncaption,th{text-align:left;font-weight:normal;}\nhtml,body,fieldset,img,iframe,abbr{border:0;}\ni,cite,em,var,address,dfn{font-style:normal;}\n[hidefocus],summary{outline:0;}\nli{list-style:none;}\nh1,h2,h3,h4,h5,h6,small{font-size:100%;}\nsup,sub{font-size:83%;}\npre,code,kbd,samp{font-family:inherit;}\nq:before,q:after{content:none;}\ntextarea{overflow:auto;resize:none;}\nlabel,summary{cursor:default;}\na,button{cursor:pointer;}\nh1,h2,h3,h4,h5,h6,em,strong,b{font-weight:bold;}\ndel,ins,u,s,a,a:hover{text-decoration:none;}\nbody,textarea,input,button,select,keygen,legend{font:12px/1.14 arial,\\5b8b\\4f53;color:#333;outline:0;}\nbody{background:#fff;}\na,a:hover{color:#333;}\n\n\nbody {\n  background-color: #fbf7f4;\n  padding-bottom: 10px;\n  letter-spacing: -0.05em;\n  font: 16px \\534E\\6587\\7EC6\\9ED1,sans-serif;\n}\n.news-header{\n  margin: 64px 16px 16px 16px;\n  height: 25px;\n  line-height: 25px;}\n.news-header .title{float: right;font-size: 24px;color: #1d2c33;font-weight: normal;}\n\n.author{ \n  height: 10px;\n  line-height: 10px;\n  font-size: 10px;\n  color: #999;\n  padding: 0 16px;\n}\n.author p{float: right;}\n\n.chapter{\n  margin-top:48px; \n  display: none;\n}\n.chapter .c-title{font-size: 18px;font-weight: normal;color: #1d2c33;}\n.news-layout {padding: 0 0 10px 0;}\n.news-content {padding: 0 15px 0 15px;letter-spacing: normal;}\n\n.news-content p.c-title{margin-bottom: 32px;font-size: 18px;color: #1d2c33; text-indent: 0em;}\n.news-content .contentCell{margin: 0 -15px;border-bottom: 1px solid #e6e3e0;}\n.news-content .contentWrap{margin:28px 15px 16px 15px;}\n.news-content .contentWrap .c-content{\n  margin-left: 12px;\n  font-size: 15px;\n  color: #555;\n  line-height: 1.4;\n}\n.news-content .contentWrap .c-contentWrap{position: relative;}\n.news-content .contentWrap .c-contentWrap b{\n  position: absolute;\n  top: 4px;;\n  display: inline-block;\n  width: 3px;\n  height: 15px;\n  background: url(data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAMAAAAPAgMAAABchJ1XAAAACVBMVEXJSDzJSDzJSDxvlEUFAAAAAnRSTlPDxApNTxwAAAAPSURBVHheY1BgWIETqgAAg9oIzVzBMlQAAAAASUVORK5CYII=)center center no-repeat;\n}\n.news-content .contentWrap .c-noteWrap{\n  position: relative;\n  margin-top: 10px;\n  color: #999;\n  line-height: 1.2em;\n}\n.news-content .contentWrap .c-noteWrap b{\n  float: left;\n  margin-left: 12px;\n  display: inline-block;\n  width: 28px;\n  height: 28px;\n  font-size: 12px;\n  font-weight: normal;\n}\n.news-content .contentWrap .c-note{\n  margin-left: 35px;\n  padding-left: 10px;\n  border-left: solid 1px #e6e3e0;\n  font-size: 12px;\n  line-height: 1.4;\n}\n.news-content .contentWrap .c-time{\n  margin-top:16px; \n  margin-left: 12px; \n  color: #999;\n  font-size: 10px;\n}\n\n.from{margin: 10px 15px 32px;font-size: 10px;color: #999;letter-spacing: normal;}\n@media only screen and (-webkit-min-device-pixel-ratio: 2){\n  .news-content .contentWrap .c-contentWrap b{\n    background: url(data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAYAAAAeAgMAAAByJ4ctAAAACVBMVEXJSDzJSDzJSDxvlEUFAAAAAnRSTlMQwKc1HdkAAAAXSURBVAgdY5RSY8xSY1z1jZoIaKCUGgC48iv/Brx0awAAAABJRU5ErkJggg==)center center no-repeat;\n  }\n}\n</style> ");
        sb.append("<input type=\"hidden\" class=\"article-type\" value=\"news\">\n    <input type=\"hidden\" class=\"swf-url\" value=\"\">\n    <div id=\"pris-container\" class=\"news-layout\">");
        sb.append("        <div class=\"news-header\">\n");
        // The page title is the session's `getBookUrl()` value.
        sb.append("            <h1 class=\"title\">")
                .append(BookSession.getInstance().getBookUrl()).append("");
        sb.append("        </div>\n");
        // The author block is written only when the subscription has an author.
        String author = this.subscribe.getBookAuthor();
        if (!TextUtils.isEmpty(author)) {
            sb.append("        <div class=\"author\">\n");
            sb.append("").append(author).append("");
            sb.append("        </div>\n");
        }
        sb.append("        <div class=\"news-content\">\n");
        // `preTitle` holds the previous highlight's chapter name. A chapter heading is written
        // only when the name changes, so consecutive highlights from one chapter share a single
        // heading.
        String chapterTitle = null;
        String preTitle = null;
        // Grouping relies on order: if notes from one chapter are split by another chapter, that
        // chapter gets a second heading.
        for (Highlight tag : this.notes) {
            ChapterInfo chapter = BookSession.getInstance().findChapterById(
                    tag.beginChapterId);
            chapterTitle = chapter != null ? chapter.text : BookSession
                    .getInstance().getBookUrl();
            // `chapterTitle` must be non-null here for `equals`; it falls back to the book name
            // when the chapter lookup fails.
            if (!chapterTitle.equals(preTitle)) {
                sb.append("            <ul class=\"chapter\" style=\"display: block;\">\n");
                sb.append("              <h2 class=\"c-title\">")
                        .append(chapterTitle).append("");
            }
            sb.append("              <div class=\"contentCell\">\n");
            sb.append("                <div class=\"contentWrap\">\n");
            sb.append("                  <div class=\"c-contentWrap\">\n");
            sb.append("");
            // Note texts are escaped so they render as plain text
            sb.append("                    <div class=\"c-content\">")
                    .append(tag.selectText == null ? null : TextUtils.htmlEncode(tag.selectText)).append("</div>\n");
            sb.append("                  </div>\n");
            // The note box is written only for highlights that have note text, and that text is
            // HTML-escaped.
            if (!TextUtils.isEmpty(tag.markText)) {
                sb.append("                  <div class=\"c-noteWrap\">\n");
                sb.append("");
                sb.append("                    <div class=\"c-note\">")
                        .append(TextUtils.htmlEncode(tag.markText)).append("</div>\n");
                sb.append("                  </div>\n");
            }

            // Every cell ends with the highlight's creation time in the format set above.
            sb.append("                    <div class=\"c-time\">")
                    .append(sdf.format(tag.createTime)).append("</div>\n");
            sb.append("                </div> \n");
            sb.append("              </div>\n");
            if (!chapterTitle.equals(preTitle)) {
                sb.append("");
            }
            // Remembers this chapter, so the next highlight from the same chapter does not repeat
            // the heading.
            preTitle = chapterTitle;
        }
        // The closing "from" line is a string resource, written after all cells.
        String copy = context.getString(R.string.book_tag_export_tail);
        sb.append("           <div class=\"from\">").append(copy).append("</div>\n");
        sb.append("        </div>\n");
        sb.append("    </div>\n");
        sb.append("</body></html>\n");
        return sb.toString();
    }

    /**
     * Created on the first export tap and kept until `releaseExporter`, which `close` calls.
     */
    private NoteExporter noteExporter;

    @Override
    public void onClick(View v) {
        // Handles three click sources: the right area, the export button and the sort header.
        switch (v.getId()) {
        // A tap beside the panel closes it with animation.
        case R.id.right:
            close(true);
            return;
        case R.id.text_export_tag:
            // One exporter is reused while the panel stays open, but its data is set again on each
            // tap, so it always holds the current notes.
            if (noteExporter == null) {
                noteExporter = new NoteExporter();
            }
            // The exporter receives the book id, the book name, the author, the loaded highlights
            // and the session's chapter list.
            noteExporter.setData(context, BookSession.getInstance().getBookId(),
                    BookSession.getInstance().getBookUrl(),
                    subscribe.getBookAuthor(), notes, BookSession.getInstance().getChapters());
            // Runs the export with the data just set.
            noteExporter.export();
            return;
        // Flips the order. True shows `sortedTocItems` and false shows `tocItems`, the order in
        // which the chapters were loaded.
        case R.id.sort_layout:
            // 进行排序
            sortAscending = !sortAscending;
            // The label and icon are updated to match the new value of `sortAscending`.
            sortText.setText(sortAscending ? R.string.book_toc_sort_asc_text
                            : R.string.book_toc_sort_desc_text);
            sortImage.setImageDrawable(SkinManager.getInstance(activity).getSkinDrawable(
                            sortAscending ? R.drawable.book_contents_icon_front
                                            : R.drawable.book_contents_icon_contrary));
            // Needs `tocAdapter`, which `updateTabState` creates when the contents tab is shown.
            // The swap only changes which list the adapter shows; no data is reloaded.
            tocAdapter.setItems(sortAscending ? sortedTocItems : tocItems);
            tocAdapter.notifyDataSetChanged();
            // 点击排序按钮
            EventTracker.trackPoint("", new String[]{});
            break;
        default:
            break;
        }
    }

    /**
     * Flag of sorting
     */
    boolean sortAscending = false;
}
