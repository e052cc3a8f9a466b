/*
 * Routes the results of the book page's background requests back into BookInfoActivity. Each
 * notify method gets a task id and a payload, then updates the activity's book, entry, buttons and
 * progress views and shows toasts or dialogs. The activity's taskIds collection links callbacks to
 * requests. Removing a task id tells a callback whether the activity issued that request, and that
 * decides whether the user sees a toast or error dialog. Results for other tasks may still refresh
 * the page quietly when they match the current book. The download success and failure callbacks
 * also update the stored BookLayout record for the book key and clear PrisTaskManager's cached key
 * and task for it.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.text.TextUtils;

import com.netease.b.subscribe.DialogHelper;
import com.netease.b.subscribe.ShareTextHelper;
import com.netease.b.subscribe.ToastUtils;
import com.netease.framework.ActivityStack;
import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.ResultHandler;
import com.netease.pris.app.PrisApp;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.BookFileItem;
import com.netease.pris.atom.PRISBaoYue;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.model.BaoyueInfo;
import com.netease.pris.book.model.BookLayout;
import com.netease.pris.cache.BookDao;
import com.netease.pris.cache.SubscribeDbManager;
import com.netease.pris.imageview.BookShelfHelper;
import com.netease.pris.protocol.FeedResponse;
import com.netease.pris.stat.ActionTracker;
import com.netease.service.sync.PageInfo;
import com.netease.service.sync.ServiceRecord;
import com.netease.service.task.ServiceFacade;
import com.netease.service.task.event.TaskEvent;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Each callback reads and writes the owning activity's fields directly, so it must be built with
 * the activity whose views it updates.
 */
class BookInfoActivity$7 extends ResultHandler {
    final BookInfoActivity activity;

    BookInfoActivity$7(BookInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void reset() {
        // Resetting only stops the loading indicator; pending ids in taskIds are left as they are.
        this.activity.stopLoading();
    }

    @Override
    public void notifyFeedDetail(int taskId, FeedResponse response) {
        // The loading overlay is dismissed before any branch, so a null, empty or error response
        // never leaves it showing.
        this.activity.dismissLoading();
        if (response == null) {
            // A null response only forgets the task id and shows no message.
            if (this.activity.taskIds.contains(taskId)) {
                this.activity.taskIds.remove(Integer.valueOf(taskId));
            }
        } else if (response.entries.size() > 0) {
            // The success toast appears only when this activity issued the request, so detail
            // refreshes started elsewhere update the page quietly.
            if (this.activity.taskIds.contains(taskId)) {
                this.activity.taskIds.remove(Integer.valueOf(taskId));
                ToastUtils.showBottomToast(this.activity.context, R.string.mall_add_ok_book, 0);
            }
            if (this.activity.book != null && response.entries.getFirst() != null) {
                AtomEntry entry = response.entries.getFirst();
                // Only a first entry whose id equals the current book id is applied; a response
                // for another book leaves the page unchanged.
                if (entry.getEntryId().equals(this.activity.book.getId())) {
                    this.activity.subscribeButton.setEnabled(true);
                    // mEntry and book are replaced together, so later calls read the server's
                    // newest subscribe info.
                    this.activity.mEntry = entry;
                    this.activity.book = entry.getSubscribeInfo();
                    // Books that report Baidu Wenku or Sina sources skip every refresh, logging
                    // and auto-open step below.
                    if (!this.activity.book.isBaiduWenku() && !this.activity.book.isSinaiask()) {
                        if (ActivityStack.getInstance().getTopActivity() != this.activity.context) {
                            this.activity.updateBookInfo();
                        }
                        this.activity.refreshActionButtons();
                        if (this.activity.book.isLocalBook()) {
                            if (this.activity.book.isBaiduWenku()) {
                                ActionTracker.logEvent(4108, this.activity.book.getTitle(), this.activity.book.getBookPublisher(), "baidu", this.activity.book.getBookAuthor());
                            } else if (this.activity.book.isSinaiask()) {
                                ActionTracker.logEvent(4108, this.activity.book.getTitle(), this.activity.book.getBookPublisher(), "sina", this.activity.book.getBookAuthor());
                            }
                        } else if (this.activity.book.isBookUpload() && this.activity.mSourceTag != null) {
                            // For uploaded books the event is logged only when a source tag was
                            // supplied.
                            ActionTracker.logEvent(4133, this.activity.mSourceTag, this.activity.book.getId());
                        }
                        // mOpenAfterDownload lets an uploaded book open as soon as its details
                        // arrive.
                        if (this.activity.book.isBookUpload() && this.activity.mOpenAfterDownload) {
                            BookInfoActivity.openDownloadedBook(this.activity, this.activity.book);
                        }
                        // The tracked flag is cleared before opening, so a later refresh for the
                        // same id does not open the book again. PDFs, magazines and uploads go
                        // through openBook, and every other book goes through readBook.
                        if (!this.activity.isClassAllowed(MainGridActivity.class) && PrisApp.getInstance().isTrackedSource(entry.getEntryId())) {
                            PrisApp.getInstance().setTrackedSource(entry.getEntryId(), false);
                            if (this.activity.book.isBookPdf() || this.activity.book.isMagazine() || this.activity.book.isBookUpload()) {
                                this.activity.openBook();
                            } else {
                                this.activity.readBook();
                            }
                        }
                    }
                }
            }
        } else if (response.errors.size() > 0 && response.errors.getFirst() != null && this.activity.taskIds.contains(taskId)) {
            // A server-reported error is shown only for this activity's own task, using the first
            // error's text.
            this.activity.taskIds.remove(Integer.valueOf(taskId));
            ToastUtils.showBottomTextToast(this.activity.context, response.errors.getFirst().getErrorMessage(), 0);
        }
    }

    @Override
    public void notifyFeedDetailError(int taskId, int code, String message) {
        // Re-enabling the subscribe button and showing the error dialog happen only for this
        // activity's own task; for any other task only the overlay is dismissed.
        this.activity.dismissLoading();
        if (this.activity.taskIds.contains(taskId)) {
            this.activity.taskIds.remove(Integer.valueOf(taskId));
            this.activity.subscribeButton.setEnabled(true);
            DialogHelper.showErrorWithMessage(this.activity.context, code, message);
        }
    }

    @Override
    public void notifyResponseBFlag(int taskId, FeedResponse item, boolean isCache) {
        try {
            // remove returns true only when the id was pending. This branch therefore handles the
            // activity's own detail request, and the else branch handles results it did not ask
            // for.
            if (this.activity.taskIds.remove(Integer.valueOf(taskId))) {
                // A single entry is the book itself: book is rebuilt from it and the page is
                // filled before any follow-up request.
                if (item != null && item.entries.size() == 1) {
                    this.activity.mEntry = item.entries.getFirst();
                    this.activity.book = new Subscribe(this.activity.mEntry);
                    this.activity.fillBookInfo();
                    if (this.activity.book.getSpecialList() != null) {
                        BookInfoActivity.showSpecialList(this.activity, this.activity.book.getSpecialList());
                    }
                    short bookStatus = this.activity.book.getBookStatus();
                    // A book with status 32 or 16 stops after the page is filled, and no follow-up
                    // requests are sent.
                    if (bookStatus != 32 && bookStatus != 16) {
                        // For an uploaded book that is not deleted, a logged-in user triggers
                        // request type 96 with the entry id in a list. A guest gets a login toast
                        // only when mRequireLogin is set, and otherwise nothing happens.
                        if (this.activity.book.isBookUpload()) {
                            if (!this.activity.book.isBookDeleted()) {
                                if (ServiceFacade.getInstance().isGuest()) {
                                    if (this.activity.mRequireLogin) {
                                        ToastUtils.showToast(this.activity.context, R.string.str_error_need_login);
                                    }
                                } else {
                                    List<String> ids = new LinkedList<>();
                                    ids.add(this.activity.mEntry.getEntryId());
                                    BookInfoActivity.requestData(this.activity, 96, null, ids, null);
                                }
                            }
                        } else {
                            // For other books with getBookVip equal to 1 and a logged-in user, the
                            // stored BaoyueInfo for the read-book id is checked first.
                            if (this.activity.mEntry.getBookVip() == 1 && !ServiceFacade.getInstance().isGuest()) {
                                BaoyueInfo info = null;
                                if (this.activity.mEntry.hasReadBook()) {
                                    info = BookDao.getBaoYue(this.activity.context, ServiceFacade.getInstance().getUserName(), this.activity.mEntry.getReadBookId());
                                }
                                // Request type 1610 goes out only when no record is stored or the
                                // stored one has expired, so a valid record saves the request.
                                if (info == null || info.isExpired()) {
                                    String[] ids = {this.activity.mEntry.getEntryId()};
                                    BookInfoActivity.requestData(this.activity, 1610, null, ids, null);
                                }
                            }
                            // Chapter info is requested for every such book, but related info only
                            // when no login is required.
                            this.activity.requestChapterInfo();
                            if (!this.activity.mRequireLogin) {
                                this.activity.requestRelatedInfo();
                            }
                        }
                    }
                } else if (item != null && item.entries != null) {
                    // Any entry count other than one means the lookup did not resolve to a single
                    // book, so loading stops and the entries are shown as a list.
                    this.activity.stopLoading();
                    BookInfoActivity.showEntryList(this.activity, item);
                }
            } else if (item != null && item.entries != null && item.entries.size() == 1) {
                // Results this activity did not request refresh the page only when their single
                // entry matches the current book id.
                AtomEntry entry = item.entries.getFirst();
                if (this.activity.book != null && entry != null && this.activity.book.getId().equals(entry.getEntryId())) {
                    this.activity.mEntry = entry;
                    this.activity.book = new Subscribe(entry);
                    this.activity.updateBookInfo();
                }
            }
        } catch (NullPointerException e) {
        }
    }

    @Override
    public void notifyCodeI(int taskId, int code, String reason, boolean isCache) {
        // When this activity's own request fails, the page switches to its load-failed state and
        // an error dialog for the code is shown.
        if (this.activity.taskIds.remove(Integer.valueOf(taskId))) {
            this.activity.showLoadFailed();
            DialogHelper.showError(this.activity.context, code);
        }
    }

    @Override
    public void notifyResponseP(int taskId, FeedResponse item) {
        // The task id is removed before the empty checks, so an empty result still clears it.
        if (this.activity.taskIds.remove(Integer.valueOf(taskId))) {
            if (item == null || item.entries == null || item.entries.isEmpty()) {
                return;
            }
            AtomEntry entry = item.entries.getFirst();
            // Update time and latest chapter are filled only when isNotImageType() returns false.
            if (!entry.isNotImageType()) {
                if (entry.getBookDate() != null) {
                    // The pattern gives month and day with Chinese suffixes; for example, a date
                    // of March 5 becomes "03月05号".
                    SimpleDateFormat formatter = new SimpleDateFormat("MM月dd号");
                    BookInfoActivity.setTextOrHide(this.activity, this.activity.mUpdateTimeView, formatter.format(entry.getBookDate()));
                }
                if (!TextUtils.isEmpty(entry.getBookTitle())) {
                    // info_latest_chapter is used as a format string, with the entry title as its
                    // only argument.
                    BookInfoActivity.setTextOrHide(this.activity, this.activity.mLatestChapterView, String.format(this.activity.getString(R.string.info_latest_chapter), new Object[]{entry.getBookTitle()}));
                }
            }
        }
    }

    @Override
    public void notifyCodeAlphaX(int taskId, int code, String reason) {
        // This error only drops the task id and shows nothing.
        this.activity.taskIds.remove(Integer.valueOf(taskId));
    }

    @Override
    public void notifyBaoYue(int taskId, PRISBaoYue item, String clientInfo, boolean isCached) {
        // A baoyue update applies only when its id equals the current book's baoyue id. The four
        // sections that depend on it are then refreshed in turn.
        if (item != null && item.getId() != null && this.activity.book != null && item.getId().equals(this.activity.book.getBookBaoYueId())) {
            this.activity.updateBaoYueInfo();
            this.activity.updatePriceInfo();
            this.activity.updateDiscountInfo();
            this.activity.updateBottomBar();
        }
    }

    @Override
    public void notifyData(int taskId, Object value) {
        // The task id is dropped whatever the payload is. Only a String payload, read as a book
        // id, has any further effect.
        this.activity.taskIds.remove(Integer.valueOf(taskId));
        if (value != null && (value instanceof String)) {
            String id;
            id = (String) value;
            // The id is cleared as a tracked source and its cached task is removed even when it
            // belongs to another book.
            PrisApp.getInstance().setTrackedSource(id, false);
            PrisTaskManager.getInstance().removeCachedTask(id);
            // A finished download for another book only closes the download dialog.
            if (!id.equals(this.activity.book.getId())) {
                this.activity.dismissDownloadDialog();
                return;
            }
            // The book is reloaded from the subscribe database for the current user, so the checks
            // below use the stored record.
            this.activity.book = SubscribeDbManager.findSubscribe(this.activity.context, ServiceFacade.getInstance().getUserName(), this.activity.book);
            // This is the same baoyue check as in notifyResponseBFlag, limited here to non-local
            // VIP books.
            if (!ServiceFacade.getInstance().isGuest() && !this.activity.book.isLocalBook() && this.activity.book.isVip() && this.activity.book.getBookVip() == (short) 1) {
                BaoyueInfo info = null;
                if (this.activity.mEntry.hasReadBook()) {
                    info = BookDao.getBaoYue(this.activity.context, ServiceFacade.getInstance().getUserName(), this.activity.mEntry.getReadBookId());
                }
                if (info == null || info.isExpired()) {
                    String[] ids = {this.activity.book.getId()};
                    BookInfoActivity.requestData(this.activity, 1610, null, ids, null);
                }
            }
            // An unsubscribed or Baidu book opens as soon as its download ends, with the bar
            // forced to 100.
            if (!this.activity.book.isSubscribed() || this.activity.book.isBookBaidu()) {
                this.activity.downloadProgressBar.setProgress(100);
                BookInfoActivity.openDownloadedBook(this.activity, this.activity.book);
                return;
            }
            // mOpenAfterDownload acts once: it is cleared after opening, so the next download only
            // refreshes the page.
            if (this.activity.mOpenAfterDownload) {
                this.activity.downloadProgressBar.setProgress(100);
                BookInfoActivity.openDownloadedBook(this.activity, this.activity.book);
                this.activity.mOpenAfterDownload = false;
                return;
            }
            // Otherwise the page stays open, and the subscribe, download and read-button states
            // are refreshed along with a success toast.
            this.activity.refreshSubscribeState();
            ToastUtils.showToast(this.activity.context, R.string.main_book_download_success);
            this.activity.refreshDownloadState();
            BookInfoActivity.updateReadButton(this.activity, false);
        }
        // Reached for payloads that are not Strings and for subscribed books that are not set to
        // open after download.
        this.activity.dismissDownloadDialog();
    }

    @Override
    public void notifyObjectO(int taskId, Object value) {
        this.activity.dismissDownloadDialog();
        // succ records whether this activity started the download, and it helps choose between the
        // two toasts below.
        boolean succ = this.activity.taskIds.remove(Integer.valueOf(taskId));
        if (value != null) {
            String key = null;
            // The book key is the first key of a HashMap payload or the String payload itself; any
            // other payload leaves key null.
            if (value instanceof HashMap) {
                Object[] ks = ((HashMap) value).keySet().toArray();
                if (ks.length > 0 && (ks[0] instanceof String)) {
                    key = (String) ks[0];
                }
            } else if (value instanceof String) {
                key = (String) value;
            }
            Context context = ShareTextHelper.getContext();
            String userName = ServiceFacade.getInstance().getUserName();
            BookLayout book = BookDao.findBookRecord(context, userName, key);
            if (book != null) {
                // The stored layout record gets marginTop set to 1 and is written back under the
                // same user and key.
                book.marginTop = 1;
                BookDao.updateBook(context, userName, key, book);
            }
            PrisTaskManager.getInstance().removeCachedKey(key);
            PrisTaskManager.getInstance().removeCachedTask(key);
            if (this.activity.book.getId().equals(key)) {
                // A bar still at 5 or less when this activity's own download finishes yields the
                // no-chapter toast. For example, the bar is at 5 when the progress listener has
                // started the download but no larger value has arrived.
                if (this.activity.downloadProgressBar.getProgress() <= 5 && succ) {
                    ToastUtils.showToast(this.activity.context, R.string.info_no_download_chapter);
                } else {
                    ToastUtils.showToast(this.activity.context, R.string.main_book_download_success);
                }
                this.activity.refreshDownloadState();
                // The bar is reset to 0 after the state refresh, so the next download starts from
                // empty.
                this.activity.downloadProgressBar.setProgress(0);
            }
        }
    }

    @Override
    public void notifyRecord(int taskId, Object value) {
        if (!this.activity.taskIds.remove(Integer.valueOf(taskId))) {
        }
    }

    @Override
    public void notifyObjectCodeJ(int taskId, int code, Object value) {
        this.activity.dismissDownloadDialog();
        this.activity.taskIds.remove(Integer.valueOf(taskId));
        // The default failure text is replaced by a PageInfo payload's own message, and falls back
        // to the default when that message is null.
        String msg = this.activity.getResources().getString(R.string.main_book_download_fail);
        if (value != null) {
            String key = null;
            if (value instanceof HashMap) {
                Object[] ks = ((HashMap) value).keySet().toArray();
                if (ks.length > 0 && (ks[0] instanceof String)) {
                    key = (String) ks[0];
                }
            } else if (value instanceof String) {
                key = (String) value;
            } else if (value instanceof PageInfo) {
                PageInfo pi = (PageInfo) value;
                key = pi.getBookId();
                msg = pi.getMessage();
                if (msg == null) {
                    msg = this.activity.getResources().getString(R.string.main_book_download_fail);
                }
            }
            Context context = ShareTextHelper.getContext();
            String userName = ServiceFacade.getInstance().getUserName();
            BookLayout book = BookDao.findBookRecord(context, userName, key);
            if (book != null) {
                // A positive weight is negated, so 2.5 is stored as -2.5; zero or negative weights
                // are written back unchanged.
                if (book.weight > 0.0f) {
                    book.weight = -1.0f * book.weight;
                }
                BookDao.updateBook(context, userName, key, book);
            }
            PrisTaskManager.getInstance().removeCachedKey(key);
            PrisTaskManager.getInstance().removeCachedTask(key);
            if (this.activity.book.getId().equals(key)) {
                switch (code) {
                    // Code 10005 switches the page to the paused downloading state instead of
                    // showing a toast.
                    case 10005:
                        BookInfoActivity.showDownloadingState(this.activity, R.string.main_book_download_pause);
                        return;
                    default:
                        ToastUtils.showToast(this.activity.context, msg);
                        // Any other code shows the message and resets the bar to 0 when the bar
                        // exists.
                        if (this.activity.downloadProgressBar != null) {
                            this.activity.downloadProgressBar.setProgress(0);
                            return;
                        }
                        return;
                }
            }
        }
    }

    @Override
    public void notifyObjectCodeI(int taskId, int code, Object value) {
        // expired is true only when the task id was still pending for this activity.
        boolean expired = this.activity.taskIds.remove(Integer.valueOf(taskId));
        // Without a ServiceRecord there is no book to match, so only this activity's own tasks get
        // the generic error dialog.
        if (value == null || !(value instanceof ServiceRecord)) {
            if (expired) {
                DialogHelper.showError(this.activity.context, code);
            }
        } else if (this.activity.book.getId().equals(((ServiceRecord) value).getName())) {
            // Reached only when the ServiceRecord's name equals the current book id; records for
            // other books are ignored.
            switch (code) {
                case 680:
                case 681:
                    // For 680 and 681, the toast, the buy-state refresh and the auto-subscribe all
                    // happen only for this activity's own request.
                    if (expired) {
                        ToastUtils.showToast(this.activity.context, R.string.str_error_book_have_buy);
                        this.activity.refreshBuyState();
                        if (!this.activity.book.isSubscribed()) {
                            this.activity.subscribeBook();
                        }
                        break;
                    }
                    break;
                case 684:
                case 685:
                case 691:
                case 693:
                    ToastUtils.showToast(this.activity.context, R.string.str_error_book_have_delete);
                    break;
                case 686:
                    ToastUtils.showToast(this.activity.context, R.string.str_error_have_exception);
                    break;
                case 687:
                    BookShelfHelper.showShelfDialog(this.activity.context, 16, this.activity.mMessageDialogListener);
                    break;
                case 690:
                    ToastUtils.showToast(this.activity.context, R.string.str_error_have_exception);
                    break;
                case 698:
                    ToastUtils.showToast(this.activity.context, R.string.str_error_book_share_out_of_date);
                    break;
                case 10002:
                case 10003:
                    ToastUtils.showToast(this.activity.context, R.string.net_fail_and_try_again_later);
                    break;
            }
            // The progress layout is hidden (8 is View.GONE) after any code for the current book,
            // including codes with no case.
            if (this.activity.mProgressLayout != null) {
                this.activity.mProgressLayout.setVisibility(8);
            }
        }
    }

    @Override
    public void notifyObjectL(int taskId, Object value) {
        boolean expired = this.activity.taskIds.remove(Integer.valueOf(taskId));
        if (value != null && (value instanceof ServiceRecord)) {
            // Follow-up work runs only for the current book, for a task this activity issued, and
            // while this activity is on top of ActivityStack.
            if (this.activity.book.getId().equals(((ServiceRecord) value).getName()) && expired && ActivityStack.getInstance().getTopActivity() == this.activity) {
                if (this.activity.book.hasBookReduce()) {
                    ToastUtils.showToast(this.activity.context, R.string.free_to_receive_success);
                }
                // The buy state is refreshed for reduced or shared books and for books that are
                // not serialized.
                if (this.activity.book.hasBookReduce() || this.activity.book.hasBookShare() || !this.activity.book.isSerialize()) {
                    this.activity.refreshBuyState();
                }
                // An unsubscribed book is subscribed next, and it is opened when
                // mOpenAfterDownload is set.
                if (!this.activity.book.isSubscribed()) {
                    this.activity.subscribeBook();
                }
                if (this.activity.mOpenAfterDownload) {
                    this.activity.openBook();
                }
            }
        }
    }

    @Override
    public void notifyRecordError(int taskId, int code, Object value) {
        if (this.activity.taskIds.remove(Integer.valueOf(taskId))) {
            // For this activity's failed task, the subscribe button is shown again (0 is
            // View.VISIBLE) when the book is reduced, has getBookVip 1 and is not subscribed.
            if (this.activity.book.hasBookReduce() && this.activity.book.getBookVip() == (short) 1 && !this.activity.book.isSubscribed()) {
                this.activity.subscribeButton.setVisibility(0);
            }
        }
    }

    @Override
    public void notifyDataError(int taskId, int code, Object obj) {
        this.activity.dismissDownloadDialog();
        this.activity.taskIds.remove(Integer.valueOf(taskId));
        // bookID starts empty and is taken from a String, BookFileItem or PageInfo payload.
        String bookID = "";
        if (obj != null) {
            if (obj instanceof String) {
                bookID = (String) obj;
            } else if (obj instanceof BookFileItem) {
                bookID = ((BookFileItem) obj).getBookId();
            } else if (obj instanceof PageInfo) {
                bookID = ((PageInfo) obj).getBookId();
            }
        }
        // The cached task is removed under that id before the book check, so failures for other
        // books are still cleared.
        PrisTaskManager.getInstance().removeCachedTask(bookID);
        if (!bookID.equals(this.activity.book.getId())) {
            return;
        }
        switch (code) {
            case 502:
                // Code 502 hands its handling to a Runnable posted on mHandler, and only while
                // this screen is on top.
                if (this.activity.mHandler != null && ActivityStack.getInstance().getTopActivity() == this.activity) {
                    this.activity.mHandler.post(new BookInfoActivity$7$1(this));
                }
                return;
            case 503:
                // For code 503, a BookFileItem payload is kept as mDownloadItem before dialog 7
                // opens; the progress layout is hidden either way.
                if (obj != null && obj instanceof BookFileItem) {
                    this.activity.mDownloadItem = (BookFileItem) obj;
                    BookInfoActivity.showBookDialog(this.activity, 7);
                }
                if (this.activity.book.isSubscribed()) {
                }
                this.activity.mProgressLayout.setVisibility(8);
                return;
            case 855:
                // Code 855 hides the progress layout and shows the subscribe button again.
                ToastUtils.showToast(this.activity.context, R.string.main_book_not_support_download);
                this.activity.mProgressLayout.setVisibility(8);
                this.activity.subscribeButton.setVisibility(0);
                return;
            case 10005:
                // Code 10005 shows the paused state only for subscribed books.
                if (this.activity.book.isSubscribed()) {
                    BookInfoActivity.showDownloadingState(this.activity, R.string.main_book_download_pause);
                    return;
                }
                return;
            case 10015:
            case 10086005:
                // Codes 10015 and 10086005 hide the progress layout and open shelf dialog 18,
                // whose result goes to mMessageDialogListener.
                this.activity.mProgressLayout.setVisibility(8);
                if (!this.activity.book.isSubscribed()) {
                    this.activity.subscribeButton.setVisibility(0);
                }
                BookShelfHelper.showShelfDialog(this.activity.context, 18, this.activity.mMessageDialogListener);
                return;
            default:
                // Any other code shows the generic failure toast and resets the bar to 0 when the
                // bar exists.
                ToastUtils.showToast(this.activity.context, R.string.main_book_download_fail);
                if (this.activity.book.isSubscribed()) {
                }
                if (this.activity.downloadProgressBar != null) {
                    this.activity.downloadProgressBar.setProgress(0);
                    return;
                }
                return;
        }
    }

    @Override
    public void notifyServiceEvent(int taskId, TaskEvent event) {
        if (event.getType() == 22) {
        }
    }
}
