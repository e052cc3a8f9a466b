/*
 * Opens a book for reading. It first checks the book's status, then opens the reader, shows a
 * dialog or toast, requests a sync, or starts a download behind a progress popup. The constructor
 * registers two listeners with PrisTaskManager, and destroy must be called to unregister them.
 * Finished downloads arrive in notifyData, which closes the popup and opens the reader. Progress
 * text arrives in the offline callback and is posted to the handler. The fields popupWindow,
 * openingBookId, popupTaskId, taskIds and pendingRequestId are shared between these paths.
 */
package com.netease.b.subscribe;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.ResultHandler;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.BlogSource;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.model.BookLayout;
import com.netease.pris.book.model.BookSession;
import com.netease.pris.cache.BookDao;
import com.netease.pris.image.DeviceUtils;
import com.netease.pris.image.ScreenUtils;
import com.netease.pris.imageview.BookShelfHelper;
import com.netease.pris.offline.ProcessListener;
import com.netease.pris.protocol.FeedResponse;
import com.netease.service.task.ServiceFacade;

import java.util.LinkedList;

import jp.welvimex.shueishaepubviewer.BookLiveTocActivity;

public class OpenBookController {
    
    View anchorView;
    OpenBookListener listener;
    OpenBookCallback callback;
    Context context;
    /**
     * Book passed to the reader by showBookDialog, so it must be set before that runs; setBook and
     * notifyFeedSync set it.
     */
    Subscribe book;
    /**
     * -1 means no request is pending. notifyFeedSync acts only on a response whose id equals this
     * value.
     */
    int pendingRequestId=-1;
    /**
     * Id of the book whose popup is showing; progress updates for any other id are ignored.
     */
    String openingBookId=null;
    PopupWindow popupWindow=null;
    View popupView = null;
    /**
     * Task shown in the popup, set only for task type 1615. Its errors are reported to the
     * listener, and the close button cancels it.
     */
    int popupTaskId = -1;
    /**
     * Ids started by startTask. notifyData opens the reader only if the finished id was still
     * in this list.
     */
    final LinkedList<Integer> taskIds = new LinkedList<Integer>();
    final Handler handler;
    private final ResultHandler downloadListener=new ResultHandler() {
        
        @Override
        public void notifyFeedSync(int requestId, FeedResponse response) {
            if (requestId == pendingRequestId) {
                pendingRequestId = -1;
                // An empty or null response leaves the book unopened and clears the pending id
                // anyway.
                if (response != null && response.entries.size() > 0) {
                    book = new Subscribe(response.entries.getFirst());
                    openBook(book);
                }
            }
        }
        
        @Override
        public void notifyData(int taskId, Object object) {
            // The Integer cast selects remove(Object) instead of remove(int index). The call
            // returns true only if this controller started the task.
            boolean canRead = taskIds.remove((Integer)taskId);
            if (object instanceof String) {
                if (popupTaskId == taskId) {
                    popupTaskId = -1;
                }
                String bookId = (String)object;
                // Any String result dismisses an open popup, even one for a task this controller
                // did not start.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    popupWindow = null;
                    openingBookId = null;
                }
                if (canRead) {
                    if (callback != null) {
                        callback.onOpened();
                    }else {
                        showBookDialog();
                    }
                }
                PrisTaskManager.getInstance().removeCachedTask(bookId);
            }
        }
        
        @Override
        public void notifyDataError(int taskId, int errorCode, Object data) {
            if (popupTaskId == taskId) {
                popupTaskId = -1;
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    popupWindow = null;
                    openingBookId = null;
                }
                if (listener != null) {
                    // The failure callback is chosen by current connectivity when the error
                    // arrives.
                    if (DeviceUtils.isConnected(ShareTextHelper.getContext())) {
                        listener.onOpenFailed();
                    } else {
                        listener.onOpenFailedNoNetwork();
                    }
                }
            }    
        }
    };
    
    private ProcessListener offlineListener=new ProcessListener() {
        @Override
        public int onStatusChanged(int status, Object obj) {
            // The callback may run off the UI thread, so the popup update is posted to the
            // handler.
            if (obj != null && obj instanceof String) {
                // status text is split on '|': [0] book id, [1] progress, [3] flag
                String[] ss = ((String)obj).split("\\|");
                final String bookId=ss[0];
                final int progress=Integer.parseInt(ss[1]);
                final String flag=ss[3];
                // Ids starting with "Lc" are skipped. A "true" flag with five or more fields
                // returns before any update.
                if(!bookId.startsWith("Lc")) {
                    if ("true".equals(flag) && ss.length >= 5) {
                        return 0;
                    }
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            // Rechecked inside the runnable because the popup can be dismissed
                            // between post and run.
                            if(popupWindow != null && bookId.equals(openingBookId)) {
                                // Only progress of 5 or more replaces the text, so the initial
                                // value set in showOpenBookPopup stays until then.
                                if(flag.equals("false") && progress >= 5) {
                                    TextView textView = (TextView)popupView.findViewById(R.id.homefragment_popup_text);
                                    textView.setText(context.getString(R.string.homefragment_openbook_popup, progress));
                                }
                            }
                        }
                    });
                }
            }
            return 0;
        }
    };
    
    public OpenBookController(Context context, View anchorView, OpenBookListener listener) {
        this.context=context;
        this.anchorView=anchorView;
        this.listener=listener;
        PrisTaskManager.getInstance().addListener(downloadListener);
        PrisTaskManager.getInstance().addOfflineCallback(offlineListener);
        // new Handler() binds to the calling thread's Looper, so the constructor must run on a
        // thread that has one, normally the UI thread.
        handler=new Handler();
    }
    
    public void destroy() {
        PrisTaskManager.getInstance().removeListener(downloadListener);
        PrisTaskManager.getInstance().removeOfflineCallback(offlineListener);
        // Drops queued progress runnables so none touch the popup after teardown.
        handler.removeCallbacksAndMessages(null);
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
            openingBookId = null;
        }
        offlineListener=null;
        callback=null;
        listener=null;
        anchorView=null;
        context=null;
    }
    
    public void setAnchorView(View v) {
        anchorView=v;
    }
    
    public void setCallback(OpenBookCallback callback) {
        this.callback=callback;
    }
    
    public void setBook(Subscribe subscribe) {
        book = subscribe;
        openBook(book);
    }
    
    /**
     * The result of tryOpenBook is not used here.
     */
    private void openBook(Subscribe subscribe) {
        tryOpenBook(anchorView != null ? anchorView : null, subscribe);
    }
    
    /**
     * Returns true only when the reader path at the end is reached. A null view or book, or
     * unusable external storage (dialog 12), ends without opening. Every status case except 2
     * returns early; any status not listed falls through to the reader like 2, but without the
     * BookLive branch.
     */
    private boolean tryOpenBook(View view, Subscribe subscribe) {
        boolean isOpen = false;
        if (subscribe != null && view != null) {
            if (!ScreenUtils.isExternalStorageUsable(true)) {
                BookShelfHelper.showShelfDialog(context, 12, null);
            } else {
                boolean needIntentOpen=false;
                switch (subscribe.getBookStatusAndCheckBookFile()) {
                    case 2:
                        needIntentOpen=true;
                        break;
                    case 16:
                        if (!subscribe.isLocalBook()) {
                            PrisTaskManager.getInstance().syncSubscribe(subscribe, 16);
                        }
                        BookShelfHelper.showShelfDialog(context, 10, null);
                        return isOpen;
                    case 4:
                    case 8:
                    case 1024:
                        showOpenBookPopup(view, subscribe);
                        return isOpen;
                    case 128:
                        // The id is kept so that notifyFeedSync reopens the book when the
                        // response arrives.
                        pendingRequestId = PrisTaskManager.getInstance().syncSubscribe(subscribe, 16);
                        ToastUtils.showToast(context, R.string.main_subsc_updating_book);
                        return isOpen;
                    case 256:
                        BookShelfHelper.showShelfDialog(context, 13, new OpenBookDialogListener(this, view, subscribe));
                        return isOpen;
                    case 512:
                        ToastUtils.showToast(context, R.string.main_book_not_support_download);
                        return isOpen;
                    // When the cached task is no longer running, the saved progress is stored
                    // negated. For example, ratio 42.5 is saved as -42, which showOpenBookPopup
                    // later shows as 42. The task id is removed in either case.
                    case 64:
                        int taskId = PrisTaskManager.getInstance().getCachedTaskId(subscribe.getId());
                        if (!PrisTaskManager.getInstance().isTaskRunning(taskId)) {
                            String bookId = subscribe.getId();
                            PrisTaskManager.getInstance().removeCachedTask(bookId);
                            BookLayout bookLayout = BookDao.findBookRecord(ShareTextHelper.getContext(), ServiceFacade.getInstance().getUserName(), bookId);
                            if ((bookLayout != null) && (bookLayout.ratio > 0.0f) && (bookLayout.ratio < 100.0f)) {
                                BookDao.saveDownloadProgress(context, ServiceFacade.getInstance().getUserName(), bookId, (int) (-1.0f * bookLayout.ratio), bookLayout.startOffset);
                            }
                        }
                        ServiceFacade.getInstance().removeTaskId(taskId);
                        return isOpen;
                    case 32:
                        PrisTaskManager.getInstance().syncSubscribe(subscribe, 16);
                        BookShelfHelper.showShelfDialog(context, 11, new OpenBookDialogListener(this, view, subscribe));
                        return isOpen;
                }
                BookSession.getInstance().reset();
                // A non-custom BookLive book with status 2 starts BookLiveTocActivity instead of
                // the callback or reader.
                if(needIntentOpen&&subscribe.isBookLive()) {
                    if(subscribe.isCustomBookLive()) {
                        if(this.callback != null) {
                            this.callback.onOpened();
                        }else {
                            showBookDialog();
                        }
                        
                    }else {
                        BookLiveTocActivity.startSync(context, subscribe);
                    }
                } else {
                    if(callback != null) {
                        callback.onOpened();
                    }else {
                        showBookDialog();
                    }
                }
                isOpen = true;
            }
        }
        return isOpen;
    }
    
    public void onOpenClicked() {
        showBookDialog();
    }
    
    /**
     * Uses the book field, not any argument, and then tells the listener the reader was opened.
     */
    final void showBookDialog() {
        BookShelfHelper.openBookReader(context, book, true);
        if(listener != null) {
            listener.onReaderOpened();
        }
    }
    
    /**
     * Skips the popup when a cached task exists and the saved weight is strictly between 0 and
     * 100. CMRead books are first handed to openCmccBook, and nothing more happens if that returns
     * true.
     */
    final void showOpenBookPopup(View view,Subscribe subscribe) {
        if (view != null && subscribe != null) {
            BookLayout bookLayout;
            boolean needPopup = true;
            if ((PrisTaskManager.getInstance().getCachedTaskId(subscribe.getId()) != -1) && ((bookLayout = BookDao.findBookRecord(context, ServiceFacade.getInstance().getUserName(), subscribe.getId())) != null) && (bookLayout.weight > 0.0f) && (bookLayout.weight < 100.0f)) {
                needPopup = false;
            }
            if (needPopup) {
                if (!subscribe.isBookCMRead() || !BookShelfHelper.openCmccBook(context, subscribe)) {
                    BookLayout bookLayout1 = BookDao.findBookRecord(context, ServiceFacade.getInstance().getUserName(), subscribe.getId());
                    // A ratio of exactly 0 or 100 is shown as 5.
                    if ((bookLayout1 != null) && ((bookLayout1.ratio == 0.0f) || (bookLayout1.ratio == 100.0f))) {
                        bookLayout1.ratio = 5.0f;
                    }
                    // An already showing popup is reused, and openingBookId then keeps its earlier
                    // value.
                    if (popupWindow == null) {
                        showPopupWindow(view);
                        this.openingBookId = subscribe.getId();
                    }
                    TextView progressText = (TextView) popupView.findViewById(R.id.homefragment_popup_text);
                    if (bookLayout1 != null) {
                        int progress = (int) bookLayout1.ratio;
                        // Negative progress saved by the status-64 path is made positive, so a
                        // ratio of -42 shows 42.
                        int pg2 = progress < 0 ? progress * -1 : progress;
                        bookLayout1.ratio = ((float) pg2);
                        progressText.setText(context.getString(R.string.homefragment_openbook_popup, pg2));
                        int pg3 = (int) bookLayout1.ratio;
                        bookLayout1.ratio = (float) (pg3 < 0 ? pg3 * -1 : pg3);
                    }
                    // BaiduWenku and SinaIAsk books are refreshed with type 1616, which does not
                    // set popupTaskId. All others use 1615.
                    startTask(subscribe.getCustomizationType() == BlogSource.BaiduWenku || subscribe.getCustomizationType() == BlogSource.SinaIAsk ? 1616 : 1615, subscribe);
                }
            }
        }
    }
    
    /**
     * An unknown task type returns without recording anything. A target of neither handled type
     * still records -1.
     */
    private void startTask(int taskType, Object target) {
        int taskId=-1;
        switch(taskType) {
            case 1615:
                if(target instanceof Subscribe) {
                    Subscribe book=(Subscribe)target;
                    taskId = PrisTaskManager.getInstance().queueSubscribeUpdate(book);
                } else if (target instanceof AtomEntry) {
                    AtomEntry book=(AtomEntry)target;
                    taskId = PrisTaskManager.getInstance().queueEntryDownload(book);
                }
                popupTaskId = taskId;
                break;
            case 1616:
                if(target instanceof Subscribe) {
                    Subscribe book=(Subscribe)target;
                    taskId = PrisTaskManager.getInstance().queueSubscribeRefresh(book);
                }
                break;
            case 1618:
                if (target instanceof Subscribe) {
                    Subscribe book=(Subscribe)target;
                    taskId = PrisTaskManager.getInstance().queueObjectSubscribe((Object) null, book);
                }
                break;
            default:
                return;
        }
        // Recorded so that notifyData can tell this controller's tasks from others.
        taskIds.add(taskId);
    }
    
    @SuppressLint("InflateParams")
    private void showPopupWindow(View view) {
        LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, which is why the lint warning is suppressed.
        popupView=inflater.inflate(R.layout.book_fragment_open_book_popup, null);
        popupView.findViewById(R.id.homefragment_popup_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing cancels the popup's task, so notifyData later sees it as no longer
                // tracked only if the task service reports it.
                if (popupTaskId != -1) {
                    ServiceFacade.getInstance().removeTaskId(popupTaskId);
                }
                if(popupWindow != null) {
                    popupWindow.dismiss();
                    popupWindow=null;
                    openingBookId=null;
                }
            }
        });
        float width = context.getResources().getDimension(R.dimen.book_fragment_open_book_popup_width);
        float height = context.getResources().getDimension(R.dimen.book_fragment_open_book_popup_height);
        // Focusable so the popup takes input, centered over the anchor's window.
        popupWindow=new PopupWindow(popupView, (int)width, (int)height);
        popupWindow.setFocusable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }
}
