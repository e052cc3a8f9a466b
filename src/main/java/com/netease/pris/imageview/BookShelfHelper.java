/*
 * Static helpers for the bookshelf screen. They route a tapped subscription or book to the right
 * screen, check and wind down background work before exit, and bind a book's cover, title, badges
 * and download progress into a recycled item view. Opening a book follows one sequence: reset the
 * shared BookSession, pass an intent carrying the subscribe to PluginManager.dispatch keyed by
 * main MIME type, sub MIME type and source, trim reader activities from ActivityStack, then post
 * the book id and record the subscribe through DataCenter.addLastSubscribe. Item binding keeps its
 * view lookups in a BookItemHolder stored under the view tag R.id.book_tag_key. Shelf dialogs are
 * picked by an integer type code, which the callback variants forward to MessageDialog together
 * with the listener.
 */
package com.netease.pris.imageview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.b.subscribe.BookTagHelper;
import com.netease.b.subscribe.DialogHelper;
import com.netease.b.subscribe.NotificationHelper;
import com.netease.b.subscribe.ShareTextHelper;
import com.netease.b.subscribe.ToastUtils;
import com.netease.comic.PrisComicActivity;
import com.netease.framework.ActivityStack;
import com.netease.image.ImageLoader;
import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.activity.FavoriteListActivity;
import com.netease.pris.activity.ReaderHistoryActivity;
import com.netease.pris.activity.MainGridActivity;
import com.netease.pris.activity.OfflineDownloadInfoList;
import com.netease.pris.activity.PDFActivity;
import com.netease.pris.activity.PRISActivitySetting;
import com.netease.pris.activity.PRISActivityWBSetting;
import com.netease.pris.activity.PlugDownloadActivity;
import com.netease.pris.activity.ReadBookActivity;
import com.netease.pris.activity.ReadCartoonActivity;
import com.netease.pris.activity.SubsSourceActivity;
import com.netease.pris.activity.dialog.MessageDialog;
import com.netease.pris.activity.dialog.MessageDialogListener;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.app.PrisApp;
import com.netease.pris.atom.data.Book;
import com.netease.pris.atom.data.DataCategory;
import com.netease.pris.atom.data.DataCenter;
import com.netease.pris.atom.data.IGroupable;
import com.netease.pris.atom.data.PrisFont;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.manager.BookSources;
import com.netease.pris.book.manager.PlugInfo;
import com.netease.pris.book.manager.PluginManager;
import com.netease.pris.book.model.BookLayout;
import com.netease.pris.book.model.BookSession;
import com.netease.pris.book.model.MimeType;
import com.netease.pris.cache.BookDao;
import com.netease.pris.cache.ReadHistoryStore;
import com.netease.pris.fragments.ShelfManager;
import com.netease.pris.social.SocialTaskManager;
import com.netease.pris.stat.ActionTracker;
import com.netease.pris.stat.EventTracker;
import com.netease.service.task.ServiceFacade;

import java.util.Iterator;
import java.util.List;

import jp.welvimex.shueishaepubviewer.PrisBookLiveActivity;

public class BookShelfHelper {
    /**
     * Opens a subscription with no origin info and with no ActionTracker logging. A missing link
     * triggers the sync-and-toast path. The boolean result of tryOpenSubscribe is discarded.
     */
    public static void openSubscribe(Context context, Subscribe subscribe) {
        BookShelfHelper.tryOpenSubscribe(context, subscribe, null, true, false);
    }

    /**
     * Returns true when the tap was handled (a screen was started, or there was nothing to do).
     * Returns false when subscribe is null, or when an ordinary subscription has no alternate link
     * even after the DataCenter lookup. When showDialogWhenNoUrl is set, that missing-link case
     * also requests a sync and shows an updating toast instead of navigating.
     */
    public static boolean tryOpenSubscribe(Context context, Subscribe subscribe, String appOrigInfo, boolean showDialogWhenNoUrl, boolean needAction){
            if (subscribe == null)
            return false;
        // Special topics and offline-origin subscriptions skip every check below and go straight
        // to SubsSourceActivity, even without a link; every other subscribe must pass all the
        // checks first.
        if (!(subscribe.isSpecialTopic()) && !subscribe.isFromOffline()) {
            // The id "-1" is reported as handled without opening anything or recording the
            // subscribe.
            if (subscribe.getId().equals("-1")) {
                return true;
            }
            // Recent and favorite entries open their own list screens and are not recorded as the
            // last subscribe.
            if (subscribe.isRecentSubscribe()) {
                ReaderHistoryActivity.launch(context);
                return true;
            }
            if (subscribe.isFavoriteSubscribe()) {
                FavoriteListActivity.start(context);
                return true;
            }
            // Recorded here, before the offline, account-binding and link checks, so the
            // subscription is added even when the method later returns false for a missing link.
            DataCenter.addLastSubscribe(subscribe);
            if (subscribe.isOfflineSubscribe()) {
                OfflineDownloadInfoList.start(context);
                EventTracker.trackOffEnter();
                return true;
            }

            // When bindAccount returns true for this customization type, that call has taken over
            // the tap, so nothing else is opened and the tap counts as handled.
            if (PRISActivityWBSetting.bindAccount(context,
                    subscribe.getCustomizationType() ))
            {
                return true;
            }

            String url = subscribe.getLink_Alernate();
            if (TextUtils.isEmpty(url)) {
                // When the passed object lacks an alternate link, the copy held in DataCenter
                // under the same id in the Subscribe category replaces the local variable. Every
                // later step, including the sync request and SubsSourceActivity, then uses that
                // copy.
                IGroupable bookShelf = DataCenter.getIGroupable(subscribe.getId(), DataCategory.Subscribe);
                if (bookShelf != null) {
                    subscribe = bookShelf.getSubscribe();
                    url = subscribe.getLink_Alernate();
                }
            }

            // Still no link after the fallback, so report failure; the sync request and toast run
            // only when the caller asked for them.
            if (TextUtils.isEmpty(url)){
                if(showDialogWhenNoUrl){
                    PrisTaskManager.getInstance().syncSubscribe(subscribe, 16);
                    ToastUtils.showToast(context, R.string.main_subsc_updating);
                }
                return false;
            }
        }
        
        // Reached for special topics, offline-origin items, and ordinary subscriptions that have a
        // link.
        SubsSourceActivity.start(context,subscribe);
        // needAction only adds a log entry through ActionTracker.logRemoveItem under the Subscribe
        // category; it does not change navigation or the return value.
        if (needAction) {
            ActionTracker.logRemoveItem(subscribe.getId(), DataCategory.Subscribe);
        }
        return true;
    }

        
        /**
         * Opens the reader for a subscribe without logging an action.
         */
        public static void openBook(Context context, Subscribe subscribe){
                openBookReader(context, subscribe, false);
        }
        /**
         * Records the subscribe in read history and clears the cached book session. It then
         * dispatches to the plugin for the book's MIME types and closes screens stacked on
         * existing reader activities, so the newly dispatched reader is the one in use. subscribe
         * is dereferenced without a null check, so it must not be null.
         */
        public static void openBookReader(Context context, Subscribe subscribe, boolean needAction){

            ReadHistoryStore.recordSubscribe(subscribe);

            //如果已有BookSection的缓存，清空
            BookSession.getInstance().reset();

            // Magazines ignore getBookMime: the main type is always MimeType.MAGAZINE with the
            // subscribe source, and only the sub type is parsed from getBookSubMime.
            if (subscribe.isMagazine()) {
                Intent intent = new Intent();
                // The subscribe travels to the dispatched screen under the "extra_subscribe" key;
                // openBookReaderWithIntent uses the same key.
                intent.putExtra("extra_subscribe", subscribe);
                MimeType mainType = MimeType.MAGAZINE;
                MimeType subType = MimeType.parse(subscribe.getBookSubMime());
                PluginManager.getInstance().dispatch(context, mainType,
                        subType, BookSources.SOURCE_SUBSCRIBE, intent);
            } else {
                Intent intent = new Intent();
                intent.putExtra("extra_subscribe", subscribe);
                MimeType mainType = MimeType.parse(subscribe.getBookMime());
                MimeType subType = MimeType.parse(subscribe.getBookSubMime());
                String source = BookSources.SOURCE_SUBSCRIBE;

                if (subscribe.isMagazine()) {
                    mainType = MimeType.MAGAZINE;
                }
                // Local books override both the source and the two MIME types. toLocal maps from
                // the raw MIME strings, not from the parsed values above.
                if (subscribe.isLocalBook()) {
                    source = BookSources.SOURCE_LOCAL;
                    mainType = MimeType.toLocal(subscribe.getBookMime());
                    subType =  MimeType.toLocal(subscribe.getBookSubMime());
                }
                    PluginManager.getInstance().dispatch(context,mainType,subType,source,intent);
                    // Runs only on the non-magazine path: activities stacked above an existing
                    // cartoon reader are finished right after dispatching.
                    if (ActivityStack.getInstance().hasActivity(ReadCartoonActivity.class)) {
                        ActivityStack.getInstance().finishActivitiesAbove(ReadCartoonActivity.class);
                    }
            }

            // Each check acts only when that reader is already in the stack. The text and PDF
            // readers use finishActivitiesAbove, while the cartoon, live and comic readers use
            // finishActivitiesUntil; keep that pairing when editing, because the two ActivityStack
            // calls are not interchangeable.
            if (ActivityStack.getInstance().hasActivity(ReadBookActivity.class)){
                ActivityStack.getInstance().finishActivitiesAbove(ReadBookActivity.class);
            }
            if (ActivityStack.getInstance().hasActivity(PDFActivity.class)) {
                ActivityStack.getInstance().finishActivitiesAbove(PDFActivity.class);
            }
            if (ActivityStack.getInstance().hasActivity(ReadCartoonActivity.class)) {
                ActivityStack.getInstance().finishActivitiesUntil(ReadCartoonActivity.class);
            }
            if (ActivityStack.getInstance().hasActivity(PrisBookLiveActivity.class) ){
                ActivityStack.getInstance().finishActivitiesUntil(PrisBookLiveActivity.class);
            }
            if (ActivityStack.getInstance().hasActivity(PrisComicActivity.class) ){

                ActivityStack.getInstance().finishActivitiesUntil(PrisComicActivity.class);
            }

            // Runs for every path after dispatch: the book id is posted through ShelfManager and
            // the subscribe is recorded as last opened in DataCenter.
            ShelfManager.postBookIdEvent(subscribe.getId());
            DataCenter.addLastSubscribe(subscribe);
        // The log category follows isTypeMag(), not isMagazine(): Magazine when it is true,
        // otherwise Book.
        if(needAction){
            ActionTracker.logRemoveItem(subscribe.getId(), subscribe.isTypeMag()?DataCategory.Magazine:DataCategory.Book);
        }
    }

    /**
     * Same dispatch as openBookReader, but with a caller-supplied intent whose other extras reach
     * the dispatched screen alongside "extra_subscribe". Unlike openBookReader, it trims the
     * activity stack before resetting the session and dispatching. It also does not record read
     * history, skips the extra cartoon trim after dispatch, and logs no action. intent must be
     * non-null.
     */
    public static void openBookReaderWithIntent(Context context, Subscribe subscribe, Intent intent) {

        if (ActivityStack.getInstance().hasActivity(ReadBookActivity.class)){
            ActivityStack.getInstance().finishActivitiesAbove(ReadBookActivity.class);
        }
        if (ActivityStack.getInstance().hasActivity(PDFActivity.class)) {
            ActivityStack.getInstance().finishActivitiesAbove(PDFActivity.class);
        }
        if (ActivityStack.getInstance().hasActivity(ReadCartoonActivity.class)) {
            ActivityStack.getInstance().finishActivitiesUntil(ReadCartoonActivity.class);
        }
            if (ActivityStack.getInstance().hasActivity(PrisBookLiveActivity.class) ){
                ActivityStack.getInstance().finishActivitiesUntil(PrisBookLiveActivity.class);
        }
        if (ActivityStack.getInstance().hasActivity(PrisComicActivity.class) ){

            ActivityStack.getInstance().finishActivitiesUntil(PrisComicActivity.class);
        }


        //如果已有BookSection的缓存，清空
        BookSession.getInstance().reset();

        // Both branches write the subscribe into the caller's intent, so the passed intent object
        // is modified.
        if (subscribe.isMagazine()) {

            intent.putExtra("extra_subscribe", subscribe);

            MimeType mainType = MimeType.MAGAZINE;
            MimeType subType = MimeType.parse(subscribe.getBookSubMime());
            PluginManager.getInstance().dispatch(context, mainType,
                    subType, BookSources.SOURCE_SUBSCRIBE, intent);
        } else {
            intent.putExtra("extra_subscribe", subscribe);

            MimeType mainType = MimeType.parse(subscribe.getBookMime());
            MimeType subType = MimeType.parse(subscribe.getBookSubMime());
            String source = BookSources.SOURCE_SUBSCRIBE;
            // Local books switch to the local source and local MIME variants, exactly as in
            // openBookReader.
            if (subscribe.isMagazine()) {
                mainType = MimeType.MAGAZINE;
            }
            if (subscribe.isLocalBook()) {
                source = BookSources.SOURCE_LOCAL;
                mainType = MimeType.toLocal(subscribe.getBookMime());
                subType =  MimeType.toLocal(subscribe.getBookSubMime());
            }

            PluginManager.getInstance().dispatch(context,mainType,subType,source,intent);

        }

        ShelfManager.postBookIdEvent(subscribe.getId());
        DataCenter.addLastSubscribe(subscribe);

    }

        
        /**
         * Returns false when subscribe is null or isBookCMRead() is false. It also returns false
         * when the plugin is installed, enabled, needs no app update and its forceLevel is neither
         * -1 nor 2; no screen or dialog is shown in those cases. Every other outcome starts a
         * download screen or shows a dialog and returns true.
         */
        public static  boolean openCmccBook(Context context, Subscribe subscribe)
        {
                if (subscribe != null
                                && subscribe.isBookCMRead())
                {                       
                        PlugInfo plugInfo = PluginManager.getInstance().getPluginInfo("cmcc");
                        // The checks run in order and stop at the first match, so a disabled
                        // plugin gets the disable dialog even if its forceLevel would call for a
                        // download. A missing plugin and forceLevel -1 or 2 both open
                        // PlugDownloadActivity for the same plugin id.
                        if (plugInfo == null)
                        {
                                PlugDownloadActivity.start(context, null, null, null, null, "cmcc", true);
                        } else if (plugInfo.disabled) {
                    DialogHelper.showPluginDisableDialog(context, "cmcc", plugInfo.version);
                } else if (plugInfo.needUpdateApp) {
                    DialogHelper.showPluginUpdateDialog(context, "cmcc", plugInfo.version);
                } else if (plugInfo.forceLevel == -1 || plugInfo.forceLevel == 2) {
                                PlugDownloadActivity.start(context, null, null, null, null, "cmcc", true);
                        } else {
                                return false;
                        }                       
                        return true;
                }               
                return false;
        }


        /**
         * True when any of six kinds of background work is running: task-manager tasks, a font
         * download, the offline service, a book upload, an app update download or a plugin
         * download. The || chain stops at the first true check.
         */
        public static boolean hasPendingWork(){

                        return PrisTaskManager.getInstance().hasRunningTasks()
                                || PrisTaskManager.getInstance().isFontDownloadRunning()
                                || PrisApp.getInstance().isOfflineServiceRunning()
                                || SocialTaskManager.isBookUploading()
                                || PrisApp.getInstance().isUpdateDownloading()
                                ||PrisApp.getInstance().isPlugDownloading()
                                ;

        }
    
    /**
     * Acts on each of the six kinds of work that hasPendingWork checks, each under its own running
     * check. It also cancels an install whose id is kept in MainGridActivity. One catch covers the
     * whole block, so an exception in one step skips every later step and is only printed.
     */
    public static void clearPendingWork() {
        try {
            if (SocialTaskManager.isBookUploading()) {
                SocialTaskManager.syncPendingRequests();
            }
            if (PrisApp.getInstance().isOfflineServiceRunning()) {
                PrisApp.getInstance().ensureOfflineService();
            }
            // While a font download runs, installFont is called for every font the task manager
            // returns; a null or empty list does nothing.
            if (PrisTaskManager.getInstance().isFontDownloadRunning()) {
                List<PrisFont> fonts = PrisTaskManager.getInstance().getFonts();
                if (fonts != null && fonts.size() > 0) {
                    Iterator<PrisFont> iterator = fonts.iterator();
                    while (iterator.hasNext()) {
                        PrisFont font = iterator.next();
                        PrisTaskManager.getInstance().installFont(font);
                    }
                }
            }
            if (PrisTaskManager.getInstance().hasRunningTasks()) {
                PrisTaskManager.getInstance().stopAllTasks();
            }
            // The update download is cancelled and its flag is reset by hand alongside the cancel.
            if (PrisApp.getInstance().isUpdateDownloading()) {
                PrisTaskManager.getInstance().cancelPrisTask();
                PrisApp.getInstance().setUpdateDownloading(false);
            }
            // Plugin downloads are only flagged to stop; no task is cancelled here.
            if (PrisApp.getInstance().isPlugDownloading()){
                PrisApp.getInstance().setPlugDownloadStopped(true);
            }
            // -1 marks no pending install. After the task is cancelled, the field is set back to
            // -1 and notification 275 is cancelled, so a second call skips this block.
            if (MainGridActivity.pendingInstallId != -1) {
                PrisTaskManager.getInstance().cancelTask(MainGridActivity.pendingInstallId);
                MainGridActivity.pendingInstallId = -1;
                NotificationHelper.cancelNotification(ShareTextHelper.getContext(), 275);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

        /**
         * Shows one badge in cornerIcon, or hides it with INVISIBLE, keeping its layout space,
         * when the chosen id is not positive. Local books with small type -1 whose subscribe
         * passes neither of the two source checks get the no-sync tip, with a black variant in
         * offline mode. Otherwise a non-zero getCorner() is mapped through
         * BookTagHelper.getBookTypeIcon. Example: a non-local book with corner 0 keeps
         * bottomRightId at -1, so the icon is hidden.
         */
        public static void updateCornerIcon(Book item, ImageView cornerIcon){
                if(cornerIcon ==null || item == null )
                {
                        return;
                }
                int bottomRightId = -1;
                int topLeftId = item.getCorner();
                Subscribe subscribe = item.getSubscribe();

                // Because && short-circuits, the subscribe is only dereferenced for local books
                // whose small type is -1.
                if (item.isLocal()
                                && item.getBookSmallType() == -1
                                && (!subscribe.isSinaiask() && !subscribe.isBaiduWenku()))
                {
                        if (PRISActivitySetting
                                        .isOfflineMode(ShareTextHelper.getContext()))
                        {
                                bottomRightId = R.drawable.tips_no_synchronous_black;
                        } else
                        {
                                bottomRightId = R.drawable.tips_no_synchronous;
                        }
                } else if (topLeftId != 0){
                        bottomRightId = BookTagHelper.getBookTypeIcon(topLeftId);
                }    
                              
                if (bottomRightId > 0)
                {
                        cornerIcon.setVisibility(View.VISIBLE);
                        cornerIcon.setImageResource(bottomRightId);
                } else
                {
                        cornerIcon.setVisibility(View.INVISIBLE);
                }        
        }
        
  /**
   * Shows the recommendation tag on cornerIcon, using the black drawable when offline mode is on;
   * it returns early when either argument is null.
   */
  public static void updateRecommendIcon(Book item, ImageView cornerIcon)
        {
                if (cornerIcon == null || item == null)
                {
                        return;
                }
                int iconId = -1;                
                
                if (PRISActivitySetting.isOfflineMode(ShareTextHelper.getContext())) {
                                iconId = R.drawable.book_recommend_tag_black;
                }
                else {
                        iconId = R.drawable.book_recommend_tag;
                }
                
                if (iconId > 0)
                {
                    cornerIcon.setVisibility(View.VISIBLE);
                    cornerIcon.setImageResource(iconId);
                } else
                {
                    cornerIcon.setVisibility(View.INVISIBLE);
                }
        }
        
    /**
     * Binds a book into a reused shelf item view. It sizes the name label for the four
     * combinations of localGroup and list and resets the badges and progress bar to hidden. It
     * then sets the cover from the image cache, shows the default cover with the title, or starts
     * an async load; loadOnly=true skips that load. A null view or book does nothing.
     */
    public static void bindBookView(View view,Book book,boolean loadOnly, boolean localGroup, boolean list){
        if(view == null||book==null)
            return;
        BookItemHolder bookHolder;
        // The holder lives under the key R.id.book_tag_key, leaving the view's plain tag free. A
        // view without a holder has its children looked up once here and cached.
        if (view.getTag(R.id.book_tag_key)!=null&&view.getTag(R.id.book_tag_key) instanceof BookItemHolder) {
            bookHolder = (BookItemHolder) view.getTag(R.id.book_tag_key);
        } else {
            bookHolder = new BookItemHolder();
            bookHolder.cover = (UrlImageView) view.findViewById(R.id.cover);
            bookHolder.defaultCover = view.findViewById(R.id.view_local_default_cover);
            bookHolder.name = (TextView) view.findViewById(R.id.name);
            bookHolder.tagIcon = (ImageView) view.findViewById(R.id.tag);
            bookHolder.syncIcon = (ImageView) view.findViewById(R.id.sync);
            bookHolder.desc = (TextView) view.findViewById(R.id.desc);
            bookHolder.downloadProgress = (ProgressBar) view.findViewById(R.id.download_progress);
            view.setTag(R.id.book_tag_key,bookHolder);
        }
        
        // Resources come from the shared context rather than the view. The name's layout params
        // are cast to RelativeLayout.LayoutParams and changed in place, so that view's parent must
        // be a RelativeLayout or the cast throws.
        Context context = ShareTextHelper.getContext();
        android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams)bookHolder.name.getLayoutParams();
        float textSize = 0.0f;
        // 本地图书分组
        if (localGroup) {
            // The left and right margins are always equal; only the dimension resources differ
            // across the four cases.
            if (list) {
                textSize = context.getResources().getDimension(R.dimen.book_shelf_list_local_group_book_name_word_size);
                params.topMargin = context.getResources().getDimensionPixelSize(R.dimen.book_shelf_list_local_group_book_name_top_margin);
                params.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.book_shelf_list_local_group_book_name_left_and_right_margin);
                params.rightMargin = params.leftMargin;
            } else {
                textSize = context.getResources().getDimension(R.dimen.book_shelf_grid_local_group_book_name_word_size);
                params.topMargin = context.getResources().getDimensionPixelSize(R.dimen.book_shelf_grid_local_group_book_name_top_margin);
                params.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.book_shelf_grid_local_group_book_name_left_and_right_margin);
                params.rightMargin = params.leftMargin;
            }
        }
        else {
            if (list) {
                textSize = context.getResources().getDimension(R.dimen.book_shelf_list_local_book_name_word_size);
                params.topMargin = context.getResources().getDimensionPixelSize(R.dimen.book_shelf_list_local_book_name_top_margin);
                params.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.book_shelf_list_local_book_name_left_and_right_margin);
                params.rightMargin = params.leftMargin;
            }
            else {
                textSize = context.getResources().getDimension(R.dimen.book_shelf_list_local_group_book_name_word_size);
                params.topMargin = context.getResources().getDimensionPixelSize(R.dimen.book_shelf_grid_local_book_name_top_margin);
                params.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.book_shelf_grid_local_book_name_left_and_right_margin);
                params.rightMargin = params.leftMargin;
            }
        }

        // COMPLEX_UNIT_PX is used because getDimension already returns pixels; the default SP unit
        // would scale the size a second time.
        bookHolder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // Every optional element starts hidden so a recycled view shows nothing left over from its
        // previous book; the branches below turn on only what applies.
        bookHolder.tagIcon.setVisibility(View.INVISIBLE);
        bookHolder.syncIcon.setVisibility(View.INVISIBLE);
        bookHolder.desc.setVisibility(View.INVISIBLE);
        bookHolder.downloadProgress.setVisibility(View.INVISIBLE);
        bookHolder.downloadProgress.setProgress(0);
        // The title is hidden only when the view now holds a different book. Rebinding the same
        // book leaves the name's visibility unchanged until the cover branches below set it.
        if(!book.getId().equals(bookHolder.bookId))
            bookHolder.name.setVisibility(View.INVISIBLE);
        bookHolder.bookId = book.getId();
        String title = book.getTitle();
        String cover = book.getSourceCoverImage();

        // Small type 2 with no cover skips loading: the shadow is cleared, the empty url is
        // stored, and the title is shown over the default cover.
        if(TextUtils.isEmpty(cover)&&book.getBookSmallType() == 2){
            bookHolder.cover.setShadowBitmap((Bitmap) null, true);
            bookHolder.cover.setOnlyIconUrl(cover);
            bookHolder.name.setText(title);
            bookHolder.name.setVisibility(View.VISIBLE);
            bookHolder.defaultCover.setVisibility(View.VISIBLE);
        } else {
            if (!URLUtil.isNetworkUrl(cover)){
                cover = "file://" + cover;
            }
            // A cached bitmap is drawn at once and hides both the title and the default cover.
            Bitmap bmp = ImageLoader.getInstance().getCachedBitmap(cover, 2);
            if(bmp!=null){
                bookHolder.name.setVisibility(View.INVISIBLE);
                bookHolder.defaultCover.setVisibility(View.GONE);
                bookHolder.cover.setBitmap(bmp,true);
                bookHolder.cover.setOnlyIconUrl(cover);
            } else if(!bookHolder.cover.isSameUrl(cover)||bookHolder.cover.getDrawable()==null) {
                bookHolder.cover.setShadowBitmap((Bitmap) null, true);
                // Small type -1 shows the title over the default cover while the image loads;
                // other types leave the cover area blank until it arrives.
                if(book.getBookSmallType() == -1){
                    bookHolder.name.setText(title);
                    bookHolder.name.setVisibility(View.VISIBLE);
                    bookHolder.defaultCover.setVisibility(View.VISIBLE);
                } else {
                    bookHolder.defaultCover.setVisibility(View.GONE);
                    bookHolder.name.setVisibility(View.INVISIBLE);
                }

                // With loadOnly set, the view is only reset and no image request is made.
                if(!loadOnly){
                    bookHolder.cover.setNeedAlphaAnimation(true);
                    bookHolder.cover.setProperty(2, -1, -1, 2, 0);
                    bookHolder.cover.setTargetFile(book.getThumbTargetFile());
                    // The callback receives these exact cover, title and default-cover views, so
                    // it updates the views this item had when the request started.
                    final UrlImageView coverTemp = bookHolder.cover;
                    final View defaultCover = bookHolder.defaultCover;
                    final TextView name = bookHolder.name;
                    bookHolder.cover.setIconUrlCorpWithListener(cover, new CoverLoadCallback(coverTemp, name, defaultCover));
                }
            }
        }
        // download progress is shown only outside local groups
        if(!localGroup){
            // Only small types 0 and 1 read the stored BookLayout record for the current user;
            // other types keep the bar hidden.
            if (book.getBookSmallType() == 0 || book.getBookSmallType() == 1)
            {
                BookLayout layout = BookDao.findBookRecord(ShareTextHelper.getContext(),ServiceFacade.getInstance().getUserName(), book.getId());
                // No record, or a record with marginTop 1, leaves the bar as it was reset above.
                // Otherwise a weight above 0 is truncated to int and shown as progress, so 42.7
                // shows 42.
                if (layout != null && layout.marginTop != 1) {
                    if (layout.weight > 0) {
                        bookHolder.downloadProgress.setVisibility(View.VISIBLE);
                        bookHolder.downloadProgress.setProgress((int)layout.weight);
                    } else {
                        bookHolder.downloadProgress.setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                bookHolder.downloadProgress.setVisibility(View.INVISIBLE);
            }
        }        
    }
    
    /**
     * Maps a dialog type code to a MessageDialog with matching title, message and button strings.
     * showAlert and showWithButtons take neither the type nor the listener, so types 4, 10, 12,
     * 21, 22 and 23 ignore the listener. Codes not listed, such as 1, 14, 15 or 30, show nothing.
     */
    public static void showShelfDialog(final Context context, int type, MessageDialogListener listener){
        switch(type){
            case 2:
                MessageDialog.showWithCallback(context, type, R.string.main_shortcut_title, R.string.main_dialog_msg,
                                R.string.main_bt_ok, R.string.main_bt_cancel, listener);
                break;
            case 3:
                // With the offline service running, the exit dialog offers three buttons,
                // including one for offline download. The break inside the if keeps it from
                // falling through to the plain two-button exit confirmation.
                if (PrisApp.getInstance().isOfflineServiceRunning()) {
                    MessageDialog.showWithThreeButtons(context, type, R.string.main_shortcut_title, R.string.confirm_msg,
                                    R.string.confirm_offlinedownload, R.string.menu_quit, R.string.cancel, listener);
                    break;
                }
                MessageDialog.showWithCallback(context, type, R.string.main_shortcut_title, R.string.confirm_exit,
                                R.string.bt_ok, R.string.cancel, listener);
                break;
            case 24://取消下载字体
                MessageDialog.showWithCallback(context, type, R.string.main_shortcut_title, R.string.main_download_font_exit_message,
                                R.string.menu_quit, R.string.cancel, listener);
                        break;
            case 25://等待退出
                MessageDialog.showWithCallback(context, type, R.string.main_shortcut_title, R.string.main_task_not_finished_exit_message,
                                R.string.menu_quit, R.string.cancel, listener);
                        break;
            case 4:
                MessageDialog.showAlert(context,
                                R.string.main_shortcut_title,
                                R.string.main_msg_sdcard, R.string.bt_ok);
                        break;
            case 5:
                MessageDialog.showWithCallback(context,type,R.string.main_shortcut_title, R.string.main_msg_nonetwork,R.string.main_bt_setting,R.string.cancel,listener);
            break;
            case 6:
                // Type 6 puts the open-settings string on the second button, while type 5 has
                // settings on the first, so listeners must tell the two apart by type.
                MessageDialog.showWithCallback(context,type,R.string.main_shortcut_title, R.string.main_msg_3g,R.string.bt_ok,R.string.main_bt_opensetting,listener);
            break;
        case 7:
            MessageDialog.showWithCallback(context, type, R.string.main_shortcut_title, R.string.main_textmode_message, 
                    R.string.main_textmode_positivebutton, R.string.cancel,
                    listener);
            break;
        case 8: {
            MessageDialog.showWithCallback(context, type, R.string.main_shortcut_title, R.string.main_offline_download_message, R.string.main_textmode_positivebutton, R.string.cancel, listener);
        }
            break;
            case 9:
                MessageDialog.showWithCallback(context,type,R.string.main_shortcut_title, R.string.main_dialog_msg_book,R.string.bt_ok,R.string.cancel,listener);
                break;

            case 10:
                MessageDialog.showAlert(context, R.string.main_shortcut_title, R.string.main_book_not_support_desc, R.string.main_bt_know);
                break;

            case 11:
                MessageDialog.showWithCallback(context, type, R.string.main_shortcut_title, R.string.main_book_new_version_support_desc,
                                R.string.main_bt_now_update,R.string.cancel, listener);
                break;

            case 12:
                MessageDialog.showWithButtons(context, R.string.main_shortcut_title,
                                R.string.main_msg_sdcard_book, R.string.cancel , R.string.bt_ok);
                break;
            case 13:
                MessageDialog.showWithCallback(context, type, R.string.main_shortcut_title, R.string.main_prompt_not_found_local_book, R.string.info_remove_shelf, R.string.cancel, listener);
                break;
            case 16:
                MessageDialog.showWithCallback(context, type, R.string.main_shortcut_title, R.string.str_error_have_out_of_free, R.string.str_buy, R.string.cancel, listener);
                break;
            case 17:
                MessageDialog.showWithCallback(context, type, R.string.main_shortcut_title,
                        R.string.main_shortcut_message, R.string.main_shortcut_positivebutton,
                        R.string.main_shortcut_negativebutton, listener);
                break;
            case 18:
                MessageDialog.showWithCallback(context, type, R.string.main_shortcut_title,
                        R.string.info_no_free_chapter, R.string.book_buy_ok, R.string.cancel,
                        listener);
                break;
            case 19:
                MessageDialog.showWithCallback(context, type, R.string.main_shortcut_title,
                        R.string.main_read_contact_tips, R.string.bt_ok, R.string.cancel, listener);
                break;
            case 20:
                MessageDialog.showWithCallback(context, type,
                                R.string.main_shortcut_title,
                                R.string.main_upload_book_exit_message,
                                R.string.menu_quit, R.string.cancel, listener);
                break;
            case 21:
                MessageDialog.showAlert(context, R.string.main_shortcut_title,
                        R.string.main_dialog_msg_uploading_book, R.string.bt_ok);
                break;
            case 22:  
                MessageDialog.showAlert(context, R.string.main_shortcut_title, R.string.main_buy_book_no_network_space, R.string.bt_ok );
                break;
            case 23:
                MessageDialog.showAlert(context, R.string.main_shortcut_title, R.string.main_buy_book_no_integral, R.string.bt_ok);
                break;

            case 26:
                MessageDialog.showWithCallback(context, type, R.string.main_shortcut_title,
                        R.string.main_book_dialog_book_not_exists_message,
                        R.string.main_book_dialog_book_not_exists_positive,
                        R.string.main_book_dialog_book_not_exists_negative,
                        listener);
                break;

            case 27:
                MessageDialog.showWithCallback(context, type, R.string.main_shortcut_title,
                                R.string.main_book_dialog_chapter_not_exists_message,
                                R.string.main_book_dialog_book_not_exists_positive,
                                R.string.main_book_dialog_book_not_exists_negative,
                                listener);
                break;

            // Types 28, 29 and 31 use the checkbox variant, each with its boolean flag set to
            // true.
            case 28:
                MessageDialog.showWithCheckBox(context,type,R.string.main_shortcut_title,
                        R.string.dialog_need_login_message,
                        R.string.dialog_need_login_positive,
                        R.string.dialog_need_login_negative,
                        true,
                        listener);
                break;
            case 29:
                MessageDialog.showWithCheckBox(context,type,R.string.main_shortcut_title,
                        R.string.dialog_install_new_version_message,
                        R.string.dialog_install_new_version_positive,
                        R.string.dialog_install_new_version_negative,
                        true,
                        listener);
                break;

            case 31:
                MessageDialog.showWithCheckBox(context,type,R.string.main_shortcut_title,
                        R.string.dialog_update_new_version_message,
                        R.string.dialog_update_new_version_positive,
                        R.string.dialog_update_new_version_negative,
                        true,
                        listener);
            break;
        }

    }
}
