/*
 * Draws a book's pages onto a SurfaceView and turns touch input into page turns, pan and pinch
 * zoom, menu-bar toggling and presses on page buttons whose hit tests the page factory answers.
 * Page layout, drawing, zoom state and button state all live in CartoonPageFactory. This view owns
 * the surface, two off-screen page bitmaps for the turn animation, and the PageAnimation, which
 * calls back through prepareTurn, invalidatePage and onTurnFinished. Book opening runs in
 * BookOpenTask. Purchase, catalog, download and cloud-progress work runs as tasks whose results
 * come back through listener fields; each listener checks the result's id against a stored request
 * id, where -1 means nothing is pending. setActivity must be called before touches, title updates
 * or loads reach the view, and releaseResources undoes the listener registration made when the
 * view is built.
 */
package com.netease.pris.activity.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import com.netease.Log.Logger;
import com.netease.b.subscribe.ToastUtils;
import com.netease.imageex.touch.MotionEventWrapper;
import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.ResultHandler;
import com.netease.pris.activity.BaoyuePackageDetailActivity;
import com.netease.pris.activity.BookRecommendActivity;
import com.netease.pris.activity.BrowserActivity;
import com.netease.pris.activity.LoginCollectionActivity;
import com.netease.pris.activity.PRISActivityBookSetting;
import com.netease.pris.activity.PRISActivitySetting;
import com.netease.pris.activity.ReadCartoonActivity;
import com.netease.pris.activity.UrlCallback;
import com.netease.pris.activity.dialog.MessageDialog;
import com.netease.pris.activity.dialog.MessageDialogListener;
import com.netease.pris.activity.dialog.LoadingDialog;
import com.netease.pris.activity.view.pageturn.PageAnimation;
import com.netease.pris.activity.view.pageturn.PageAnimationListener;
import com.netease.pris.activity.view.pageturn.TurnResult;
import com.netease.pris.activity.view.pageturn.ScrollPageTurn;
import com.netease.pris.activity.view.pageturn.NonePageTurn;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.PRISBaoYue;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.manager.CartoonPageFactory;
import com.netease.pris.book.model.BaoyueInfo;
import com.netease.pris.book.model.BookLayout;
import com.netease.pris.book.model.BookSession;
import com.netease.pris.book.model.Note;
import com.netease.pris.book.model.ChapterInfo;
import com.netease.pris.book.model.PageInfo;
import com.netease.pris.cache.BookDao;
import com.netease.pris.cache.SubscribeDbManager;
import com.netease.pris.image.DeviceUtils;
import com.netease.pris.image.DirectoryUtils;
import com.netease.pris.offline.ProcessListener;
import com.netease.pris.protocol.FeedResponse;
import com.netease.pris.social.SocialResponseHandler;
import com.netease.pris.social.SocialTaskManager;
import com.netease.pris.stat.ActionTracker;
import com.netease.service.sync.ProgressData;
import com.netease.service.sync.ServiceRecord;
import com.netease.service.task.ServiceFacade;

import java.io.File;

/**
 * Acts as the callback target for its own surface lifecycle, its own touch stream and the
 * page-turn animation, so all three meet in this one object and share the fields below.
 */
public class CartoonPageView extends SurfaceView implements SurfaceHolder.Callback, View.OnTouchListener, PageAnimationListener{
    
    /**
     * Kept from the constructor and used for resources, dialogs, toasts and task calls throughout
     * the view.
     */
    Context context;
    /**
     * Lays out, draws and navigates pages and keeps zoom and page-button state; almost every
     * public method here only forwards to it and then redraws.
     */
    CartoonPageFactory bookManager;
    /**
     * Replaced by loadBook with the stored copy for the current user and by notifyFeedPage with a
     * freshly fetched entry; many paths dereference it without a null check.
     */
    Subscribe subscribe;
    
    private SurfaceHolder surfaceHolder;
    /**
     * Off-screen buffers the size of the view, in RGB_565, handed to the turn animation. Both are
     * null until the first size change and stay null when allocation fails.
     */
    private Bitmap curPageBitmap, nextPageBitmap;
    /**
     * Canvases over the two page bitmaps, rebuilt only when both bitmaps exist; prepareTurn draws
     * the current page into curCanvas and the neighbouring page into nextCanvas.
     */
    private Canvas curCanvas, nextCanvas;
    
    /** 翻页动画效果 */
    PageAnimation pageRenderer;
    
    /** 控件宽高 */
    private int viewWidth, viewHeight;
    /** 是否已经准备好可以接受手势 */
    boolean canTouch;
    /** 是否正在加载书籍文件 */
    boolean isLoaded;
    /** 是否需要重新加载 */
    boolean needReload;
    
    /** 菜单点击区域，在此中央区域弹出菜单 */
    RectF contentRect;
    /** 按下时候有操作菜单，在up事件的时候不响应手势 */
    boolean isMenuOpenedOnDown;
    /** 按下时候无操作菜单，在up事件的时候根据手势响应菜单*/
    boolean wasMenuHidden;
    
    /** 多点触控手势 0 无 1拖动 2多点缩放*/
    private int touchMode;
    /** 多点触控距离 */
    private float lastPinchDistance;
    /** 多点中心点 */
    private PointF pinchCenter;
    /** 是否在拖动图片，拖动图片和翻页不能同时做 */
    boolean isScrolling;
    /**
     * Clears no paint flags and adds bitmap filtering and anti-aliasing; applied to the surface
     * canvas on each draw and to both page canvases.
     */
    private PaintFlagsDrawFilter drawFilter;
    
    /** 是否书籍来源为线上书籍 */
    boolean isOnline = false;
    
    /**
     * Must be set through setActivity before touches, title updates or loads arrive, because those
     * paths call it without checking for null.
     */
    ReadCartoonActivity activity;
    
    /**
     * Each constructor stores the context and runs initView, so all three build the same view
     * whichever inflation path is used.
     */
    public CartoonPageView(Context context) {
        super(context);
        this.context = context;
        initView();
    }
    
    public CartoonPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }
    
    public CartoonPageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }
    
    public void setActivity(ReadCartoonActivity act) {
        this.activity = act;
    }

    /**
     * 初始化
     * 在这里做一些所有要做的操作的初始化
     */
    private void initView() {
        // Starting at zero makes the first surfaceChanged with a non-zero size count as a size
        // change in resizePages, which is what first allocates the page bitmaps.
        viewWidth = 0;
        viewHeight = 0;
        
        // gestureListener is declared further down but is an instance initializer, so it is
        // already set when the constructor body reaches this call; the same holds for the three
        // listeners registered at the end of this method.
        gestureDetector = new GestureDetector(context, gestureListener);
        this.setOnTouchListener(this);
        
        surfaceHolder = getHolder(); // 获得surfaceHolder引用
        surfaceHolder.addCallback(this);// 添加回调
        
        curPageBitmap = null;
        nextPageBitmap = null;
        contentRect = new RectF();
        // Built at 0x0 here; resizePages later gives it the real size through setSize, or replaces
        // it with NonePageTurn if the bitmaps cannot be made.
        pageRenderer = new ScrollPageTurn(context, viewWidth, viewHeight); // 实例化动画对象
        pageRenderer.setListener(this); // 设置翻页动画监听器
        pinchCenter = new PointF();
        
        bookManager = new CartoonPageFactory(context); // 实例化对象
        // 背景颜色
        bookManager.setBackgroundColor(context.getResources().getColor(
                R.color.cartoon_background_color_black));
        // 设置正文颜色
        bookManager.setTextColor(context.getResources().getColor(
                R.color.book_content_textcolor_black));
        
        // The first argument 0 clears no flags; the second turns on smooth bitmap scaling and
        // anti-aliasing.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG|Paint.ANTI_ALIAS_FLAG);
        
        // Levels -4 to 7 each pick a pair of text-size and line-spacing dimensions; any other
        // value hits the default branch and leaves the factory's own defaults in place.
        int fontlevel = PRISActivityBookSetting.getFontSize(context);// 得到字体等级
        // 设置字体
        switch (fontlevel) {
        case 1:
            bookManager.setTextSize(context.getResources().getDimension(
                    R.dimen.book_large_textspace));
            bookManager.setExtraSpacing(context.getResources().getDimension(
                    R.dimen.book_large_linespace));
            break;
        case 2:
            bookManager.setTextSize(context.getResources().getDimension(
                    R.dimen.book_middle_textsize));
            bookManager.setExtraSpacing(context.getResources().getDimension(
                    R.dimen.book_middle_linespace));
            break;
        case 3:
            bookManager.setTextSize(context.getResources().getDimension(
                    R.dimen.book_small_textsize));
            bookManager.setExtraSpacing(context.getResources().getDimension(
                    R.dimen.book_small_linespace));
            break;
        case 4:
            bookManager.setTextSize(context.getResources().getDimension(
                    R.dimen.book_small4_textsize));
            bookManager.setExtraSpacing(context.getResources().getDimension(
                    R.dimen.book_small4_linespace));
            break;
        case 5:
            bookManager.setTextSize(context.getResources().getDimension(
                    R.dimen.book_small3_textsize));
            bookManager.setExtraSpacing(context.getResources().getDimension(
                    R.dimen.book_small3_linespace));
            break;
        case 6:
            bookManager.setTextSize(context.getResources().getDimension(
                    R.dimen.book_small2_textsize));
            bookManager.setExtraSpacing(context.getResources().getDimension(
                    R.dimen.book_small2_linespace));
            break;
        case 7:
            bookManager.setTextSize(context.getResources().getDimension(
                    R.dimen.book_small1_textsize));
            bookManager.setExtraSpacing(context.getResources().getDimension(
                    R.dimen.book_small1_linespace));
            break;
        case 0:
            bookManager.setTextSize(context.getResources().getDimension(
                    R.dimen.book_huge_textsize));
            bookManager.setExtraSpacing(context.getResources().getDimension(
                    R.dimen.book_huge_linespace));
            break;
        case -1:
            bookManager.setTextSize(context.getResources().getDimension(
                    R.dimen.book_huge1_textsize));
            bookManager.setExtraSpacing(context.getResources().getDimension(
                    R.dimen.book_huge1_linespace));
            break;
        case -2:
            bookManager.setTextSize(context.getResources().getDimension(
                    R.dimen.book_huge2_textsize));
            bookManager.setExtraSpacing(context.getResources().getDimension(
                    R.dimen.book_huge2_linespace));
            break;
        case -3:
            bookManager.setTextSize(context.getResources().getDimension(
                    R.dimen.book_huge3_textsize));
            bookManager.setExtraSpacing(context.getResources().getDimension(
                    R.dimen.book_huge3_linespace));
            break;
        case -4:
            bookManager.setTextSize(context.getResources().getDimension(
                    R.dimen.book_huge4_textsize));
            bookManager.setExtraSpacing(context.getResources().getDimension(
                    R.dimen.book_huge4_linespace));
            break;
        default:
            break;
        }
        
        // onTouch ignores all input while canTouch is false, and surfaceChanged treats false
        // canTouch with false isLoaded as the first entry that must open the book.
        canTouch = false;
        isLoaded = false;
        
        // Register for notifications
        PrisTaskManager.getInstance().addListener(purchaseListener);
        PrisTaskManager.getInstance().addOfflineCallback(offlineListener);
        SocialTaskManager.getInstance().registerObserver(bookmarkListener);
    }
    
    /**
     * Titles longer than 12 characters keep their first 11 and gain "...": a 20-character title
     * becomes 14 characters. Null or empty titles leave the activity's title unchanged.
     */
    public void setBookTitle(String title){
        if (!TextUtils.isEmpty(title)){
            String newTitle = title;
            if(title.length() > 12){
                newTitle = title.substring(0, 12 - 1) + "...";
            }
            activity.setTitleText(newTitle);
        }
    }
    
    public void setSubscribe(Subscribe subscribe) {
        this.subscribe = subscribe;
    }
    
    /**
     * @param width 宽
     * @param height 高
     * @return true 已经重新创建了, 否则没有
     */
    private boolean resizePages(int width, int height) {
        // Everything below runs only when the size really changed, so a repeated surfaceChanged
        // with the same size keeps the current bitmaps and returns false.
        if (this.viewWidth != width || this.viewHeight != height) {
            viewWidth = width;
            viewHeight = height;
            bookManager.setViewSize(viewWidth, viewHeight);// 设置页面显示界面大小
            // The tap zone for the menu is the middle half of the width and middle three fifths of
            // the height, in integer pixels: 800x1280 gives left 200, top 256, right 600, bottom
            // 1024.
            contentRect.set(viewWidth / 4, viewHeight / 5, viewWidth * 3 / 4, viewHeight * 4 / 5);
            // The animation is stopped before the old bitmaps are recycled, since it may still
            // hold them from the last prepareTurn.
            pageRenderer.stopAnimation();
            pageRenderer.setSize(width, height);
            recycleBitmaps();
            
            System.gc(); // 回收内存
            
            // 大图虽然OOM概率很小，尽量在5次内创建。
            for (int i = 0; i < 5; ++i) {
                if (curPageBitmap == null) {
                    try {
                        curPageBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.RGB_565);// 创建绘制图BitmapRGB_565
                    } catch (OutOfMemoryError error) {
                        Logger.debug("CartoonPageView", "new mCurPageBitmap fail = " + error.getMessage());
                        System.gc();
                        try {
                            Thread.sleep(100);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        continue;
                    }
                }
                
                if (nextPageBitmap == null) {
                    try {
                        nextPageBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.RGB_565);
                    } catch (OutOfMemoryError error) {
                        Logger.debug("CartoonPageView", "new mNextPageBitmap fail = " + error.getMessage());
                        System.gc();
                        try {
                            Thread.sleep(100);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        continue;
                    }
                }
                
                // Reached only when both allocations have succeeded in this or an earlier pass.
                if (curPageBitmap != null && nextPageBitmap != null) {
                    curCanvas = new Canvas(curPageBitmap);
                    curCanvas.setDrawFilter(drawFilter);
                    nextCanvas = new Canvas(nextPageBitmap);
                    nextCanvas.setDrawFilter(drawFilter);
                    // Once both buffers exist again, a NonePageTurn chosen earlier is swapped
                    // back for the scrolling animation.
                    if (pageRenderer instanceof NonePageTurn) {
                        pageRenderer = new ScrollPageTurn(context, viewWidth, viewHeight);
                        pageRenderer.setListener(this);
                    }
                    return true;
                }
            }
            
            // Both buffers could not be made. Any half-made pair is freed and the view falls back
            // to NonePageTurn, which is built without the two page bitmaps. The method then
            // returns false.
            recycleBitmaps();
            if (!(pageRenderer instanceof NonePageTurn)) {
                pageRenderer = new NonePageTurn(context, viewWidth, viewHeight);
                pageRenderer.setListener(this);
            }
        }
        // Also the result when the size did not change, so callers cannot tell "unchanged" from
        // "failed" by this value alone.
        return false;
    }
    
    /**
     * Nulling each field after recycling makes repeated calls harmless and lets resizePages treat
     * null as "needs to be made".
     */
    private void recycleBitmaps() {
        if (curPageBitmap != null) {
            curPageBitmap.recycle();
            curPageBitmap = null;
        }
        if (nextPageBitmap != null) {
            nextPageBitmap.recycle();
            nextPageBitmap = null;
        }
    }
    
    /**
     * @return 菜单是否显示状态
     */
    public boolean isMenuVisible() {
        // Returns the factory's isCurrentLoaded result, the same value isCurrentPageEmpty returns
        // and handleMenuTouch checks before it hit-tests any button.
        return bookManager.isCurrentLoaded();
    }

    /** 获取当前章节标题 */
    public String getCurrentTocChapterTitle() {
        return bookManager.getChapterName();
    }

    /**
     * 获取当前章节Id
     * @return 当前章节Id
     */
    public String getCurrentTocChapterId() {
        return bookManager.getCurrentTocChapterId();
    }

    /**
     * 获取当前章节索引
     * @return 当前章节索引
     */
    public int getCurrentTocChapterIndex() {
        return bookManager.getChapterIndex();
    }
    
    /**
     * 根据章节Id跳转
     * @param chapterId String 章节Id
     * @return true 章节存在，否则不存在
     */
    public boolean jumpToChapterId(String chapterId) {
        return bookManager.jumpToChapterId(chapterId);
    }
    
    /**
     * 跳转到指定章节
     * @param chapterId String
     * @param pageIndex 章节内页索引
     * @param animated 章节内跳转是否显示翻页动画 true(是)false(否)
     */
    public void jumpToChapter(String chapterId, int pageIndex, boolean animated) {
        // After moving, refreshToc may queue a catalog request depending on the new chapter's buy
        // status, and renderPage draws the new page straight to the surface.
        bookManager.goToChapter(chapterId, pageIndex, animated);
        refreshToc();
        renderPage();
    }
    
    /**
     * 跳转到指定位置
     * @param chapterId String 章节Id
     * @param paragraphIndex int 段落索引
     * @param paragraphOffsetStart int 段落开始文字偏移
     * @param paragraphOffsetEnd int 段落结束时文字偏移
     * @param animated boolean 章节内跳转是否有动画
     */
    public void jumpToPosition(String chapterId, int paragraphIndex,
            int paragraphOffsetStart, int paragraphOffsetEnd, boolean animated) {
        bookManager.goToBookMark(chapterId, paragraphIndex, paragraphOffsetStart, paragraphOffsetEnd, animated);
        refreshToc();
        renderPage();
    }
    
    /**
     * 根据百分比跳转到书籍指定的位置
     * @param percentage float 百分比值，在0～1之间，1等于100.0%
     * @param animated boolean 动画时是否使用动画
     */
    public void setPercentage(float percentage, boolean animated) {
        bookManager.goToPercentage(percentage, animated);
        refreshToc();
        renderPage();
    }
    
    /**
     * 获取当前页所在书籍的全书百分比位置
     * @return float 百分比位置
     */
    public float getPercentage() {
        // The cast selects the PageInfo overload of getProgress; the null argument is passed
        // through to the factory unchanged.
        return bookManager.getProgress((PageInfo) null);
    }

    /**
     * Its only effect is to save the reading record, and only when the session is single-chapter.
     */
    public void toggleMenu() {
        if(BookSession.getInstance().isSingleChapter()){
            bookManager.saveReadingRecord();
        }
    }

    /**
     * 上一章节
     */
    public void previousChapter() {
        // Calls close on the factory; loadBook calls this after saving the reading record and
        // before starting a new BookOpenTask.
        bookManager.close();
    }

    /**
     * The animation is stopped before the bitmaps it may hold are recycled, pending catalog and
     * table-of-contents tasks are cancelled, and the listeners added in initView are removed so no
     * later callback reaches this view.
     */
    public void releaseResources() {
        pageRenderer.stopAnimation();
        bookManager.reset();
        cancelProgressRequest();
        recycleBitmaps();
        if(subscribeRequestId != -1){
            PrisTaskManager.getInstance().cancelTask(subscribeRequestId);
        }
        PrisTaskManager.getInstance().removeListener(purchaseListener);
        PrisTaskManager.getInstance().removeOfflineCallback(offlineListener);
        SocialTaskManager.getInstance().unregisterObserver(bookmarkListener);
    }
    
    /** @return Bookmark of current page. */
    public Note getBookMark() {
        return bookManager.createBookmark();
    }

    public boolean updateReadingProgress() {
        return bookManager.updateReadingProgress();
    }

    /** 当前页书签状态反转 */
    public boolean removeBookmark() {
        return bookManager.removeBookmark();
    }

    /** @return 是否有书签 */
    public boolean hasBookmark() {
        return bookManager.hasBookmark();
    }

    public boolean isCurrentPageEmpty() {
        return bookManager.isCurrentLoaded();
    }

    public boolean saveCurrentPage(String path) {
        return bookManager.saveCurrentPage(path);
    }

    /**
     * Forwards to the renderer's turnPrevPage; resumeTurn below forwards to turnNextPage.
     */
    public void pauseTurn() {
        pageRenderer.turnPrevPage();
    }

    public void resumeTurn() {
        pageRenderer.turnNextPage();
    }

    /**
     * True for any book that is not online, and for an online book only once isLoaded is set.
     */
    public boolean isOfflineOrLoaded() {
        return (!isOnline || isLoaded);
    }

    /**
     * Setting isLoaded makes onTouch ignore all input while the book opens. The subscribe is
     * reloaded from storage for the current user and pushed to the session and the activity, the
     * old position is saved, the factory is closed, and only then is the open task started.
     */
    public void loadBook() {
        // 启动书籍打开线程
        isLoaded = true;
        needReload = true;
        subscribe = SubscribeDbManager.findSubscribe(context, ServiceFacade.getInstance().getUserName(),
                subscribe);
        BookSession.applySubscribe(subscribe);
        activity.setSubscribe(subscribe);
        pageRenderer.stopAnimation();
        bookManager.saveReadingRecord();
        previousChapter();
        // From Honeycomb on, plain execute runs AsyncTasks one after another, so the thread-pool
        // executor lets the open run beside other tasks; older releases already run execute on a
        // pool.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            new BookOpenTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }else{
            new BookOpenTask(this).execute();
        }
    }
    
    public boolean isOnlineNotLoaded() {
        return (isOnline && !isLoaded);
    }
    
    /**
     * Starts a new BookOpenTask without reloading the subscribe, saving progress or changing
     * flags; surfaceChanged uses it for the first open.
     */
    public void reopenBook() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            new BookOpenTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }else{
            new BookOpenTask(this).execute();
        }
    }

    /**
     * isTocUpdated starts true, so this is false until onTocUpdateSuccess clears the flag.
     */
    public boolean needsTocUpdate() {
        return !isTocUpdated;
    }

    /**
     * 错误弹窗
     * */
    final void showLoadError() {
        // The dialog cannot be cancelled, so its one positive button is the only way out, and that
        // button finishes the activity. Any exception while building or showing it is swallowed so
        // the caller keeps running.
        try{
            Dialog dialog = MessageDialog.createWithTitle(
                    context,
                    -1, 
                    R.string.main_shortcut_title, 
                    "文件读取失败！",
                    -1, 
                    R.string.common_positive_btn_text,
                    -1, 
                    new MessageDialogListener(){
                        @Override
                        public void onResult(int which, int resultFlag, boolean checked) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                if(activity != null){
                                    activity.finish();
                                }
                            }
                        }
                    });
            dialog.setCancelable(false);
            dialog.show();
        }catch(Exception e){
        }
    }
    
    /**
     * 绘制页面
     * */
    final void renderPage(){
        // The holder is null between surfaceDestroyed and the next surfaceCreated, and lockCanvas
        // can return null while no surface is ready; in both cases nothing is drawn.
        if (surfaceHolder == null) {
            return;
        }
        Canvas canvas = surfaceHolder.lockCanvas();
        if (canvas == null) {
            return;
        }
        // Draws the factory's current page directly to the surface, without the page bitmaps.
        // unlockCanvasAndPost sits in finally so the canvas is always released, even when drawPage
        // throws.
        try{
            canvas.setDrawFilter(drawFilter);
            bookManager.drawPage(canvas);
        }catch(Exception e){
            Logger.debug("CartoonPageView", "renderPage error: " + e.getMessage());
        }finally{
            surfaceHolder.unlockCanvasAndPost(canvas);
        }
    }
    
    /* (non-Javadoc)
     * @see com.netease.pris.activity.view.pageturn.PageAnimationListener#prepareTurn()
     */
    @Override
    public boolean prepareTurn() {
        // The local nextPageBitmap shadows the field. The one field bitmap nextPageBitmap holds
        // the previous page for a backward turn and the next page for a forward turn; the other
        // slot stays null.
        Bitmap prePageBitmap = null, nextPageBitmap = null;
        // Direction 1 is a backward turn; any other value is treated as forward.
        if (pageRenderer.getTurnDirection() == 1) {
            // Returning false at the first or last page tells the animation there is no turn to
            // make.
            if (bookManager.isFirstPage()) {
                return false;
            }
            
            bookManager.drawPage(curCanvas);
            // If the neighbouring page cannot be drawn its slot stays null, and the animation
            // receives only the current page bitmap on that side.
            if (bookManager.drawPreviousPage(nextCanvas)) {
                prePageBitmap = this.nextPageBitmap;
            }
        } else {
            if (bookManager.isLastPage()) {
                return false;
            }
            
            bookManager.drawPage(curCanvas);
            if (bookManager.drawNextPage(nextCanvas)) {
                nextPageBitmap = this.nextPageBitmap;
            }
        }
        // Arguments are previous, current and next; curPageBitmap always carries the freshly drawn
        // current page.
        pageRenderer.setBitmaps(prePageBitmap, curPageBitmap, nextPageBitmap);
        return true;
    }
    
    /* (non-Javadoc)
     * @see com.netease.pris.activity.view.pageturn.PageAnimationListener#invalidatePage()
     */
    @Override
    public void invalidatePage() {
        // Same surface locking as renderPage, but it draws the animation's current frame instead
        // of the factory's page, so the animation calls it for each step.
        if (surfaceHolder == null) {
            return;
        }
        
        Canvas canvas = surfaceHolder.lockCanvas();
        if (canvas == null) {
            return;
        }
        try{
            canvas.setDrawFilter(drawFilter);
            pageRenderer.drawPage(canvas);
        }catch(Exception e){
            Logger.debug("CartoonPageView", "onTurnPageDoing error = " + e.getMessage());
        }finally{
            surfaceHolder.unlockCanvasAndPost(canvas);
        }
    }
    
    /* (non-Javadoc)
     * @see com.netease.pris.activity.view.pageturn.PageAnimationListener#onTurnFinished(int, com.netease.pris.activity.view.pageturn.TurnResult)
     */
    @Override
    public void onTurnFinished(int direction, TurnResult turnState) {
        // The factory's page index moves only after a successful turn: direction 1 moves back, 2
        // moves forward, and refreshToc then checks the new chapter.
        if (turnState == TurnResult.TURNSUCCESS) {
            if (direction == 1) {
                bookManager.turnToPreviousPage();
            } else if (direction == 2) {
                bookManager.turnToNextPage();
            }
            refreshToc();
        } else if (turnState == TurnResult.TURNOVER) {
            if (direction == 1) {
                ToastUtils.showToast(
                        context, 
                        R.string.book_reach_first_page
                );
            } else if (direction == 2) {
                if(BookSession.getInstance().isSerialized()){
                    BookRecommendActivity.launch(context, subscribe, false);
                }else{
                    ToastUtils.showToast(
                            context, 
                            R.string.book_finish_freereading
                    );
                }
            }
        }
        // Runs for every result, including cancelled turns, so the surface always ends on the
        // factory's current page.
        renderPage();
    }
    
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning false drops the whole gesture while the view is not ready or a book is
        // loading.
        if (!canTouch || isLoaded) {
            return false;
        }
        
        // On each down, a running animation stops and the gold view closes. If the bars are
        // showing they are hidden here, and isMenuOpenedOnDown stops this same gesture from
        // turning the page or re-toggling the bars on tap.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pageRenderer.stopAnimation();
            activity.dismissGoldView();
            if(activity.isBarsVisible()){
                activity.toggleBars();
                isMenuOpenedOnDown = true;
                wasMenuHidden = false;
            }else{
                isMenuOpenedOnDown = false;
                wasMenuHidden = true;
            }
        }
        
        // 如果手势消耗了菜单，那么不响应
        if (handleMenuTouch(event)) {
            return true;
        }
        
        // Feeds every event to the detector; onDown and onScroll set isScrolling, which decides
        // below whether move events reach the renderer.
        gestureDetector.onTouchEvent(event);
        
        // The wrapper exposes pointer-up and pointer-down actions and per-pointer coordinates for
        // multi-touch.
        MotionEventWrapper wrapper = MotionEventWrapper.wrap(event);
        int action = wrapper.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // touchMode 1 pans a zoomed page, 0 leaves the gesture to the page turn; 2 is set
            // later when a second finger lands.
            if (bookManager.isZoomed()) {
                touchMode = 1;
            } else {
                touchMode = 0;
            }
            bookManager.onTouchDown(wrapper.getX(), wrapper.getY());
        } else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            // When a drag or pinch ends with the factory reporting isZoomedOut, zoom is reset and
            // the page redrawn; otherwise the zoom level is kept.
            if (touchMode != 0 && bookManager.isZoomedOut()) {
                bookManager.resetZoom();
                touchMode = 0;
                renderPage();
            }
        } else if (action == MotionEventWrapper.actionPointerUp) {
            if (touchMode != 0 && bookManager.isZoomedOut()) {
                bookManager.resetZoom();
                touchMode = 0;
                renderPage();
            }
        } else if (action == MotionEventWrapper.actionPointerDown) {
            // pinchDistance is 0 for a single pointer, so the 10-pixel threshold also rejects that
            // case and touchMode stays as it was.
            lastPinchDistance = pinchDistance(wrapper);
            if (lastPinchDistance > 10) {
                touchMode = 2;
                
                setPinchCenter(pinchCenter, wrapper);
                bookManager.setScaleCenter(pinchCenter.x, pinchCenter.y);
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            // Panning and pinching both cancel any turn the renderer started on this gesture.
            if (touchMode == 1) {
                pageRenderer.cancelTurn();
                bookManager.onTouchMove(event.getX(), event.getY());
                renderPage();
            } else if (touchMode == 2) {
                pageRenderer.cancelTurn();
                float pinchDis = pinchDistance(wrapper);
                if (pinchDis > 10) {
                    // The scale is relative to the previous move: a distance going from 200 to 220
                    // zooms by 1.1, and the next move compares against 220.
                    float scale = pinchDis / lastPinchDistance;
                    bookManager.zoom(scale);
                    lastPinchDistance = pinchDis;
                    renderPage();
                }
            }
        }
        
        // The renderer gets events only in touchMode 0 and only when the bars were hidden at down.
        // Down and up always pass; moves pass only after the detector has reported a scroll.
        if ((touchMode == 0) && ((event.getAction() != MotionEvent.ACTION_MOVE) || (isScrolling))
                && (!isMenuOpenedOnDown)) {
            pageRenderer.onTouchEvent(event);
        }
        
        // Returning true keeps the rest of the gesture coming to this listener.
        return true;
    }

    /**
     * 显示下载图片时候的Loading框 
     * */
    Dialog loadingDialog;
    View loadingView;
    public void showLoadingDialog() {
        if (loadingView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            loadingView = inflater.inflate(R.layout.book_downloading, null);
        }
        if (loadingDialog == null) {
            loadingDialog = new AlertDialog.Builder(context)
                            .setView(loadingView)
                            .setMessage(R.string.read_online_loading)
                            .setPositiveButton(R.string.common_negative_btn_text, 
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // The button cancels the task cached for this
                                            // subscribe's id, so subscribe must be set by the time
                                            // it is pressed.
                                            int taskId = PrisTaskManager.getInstance().getCachedTaskId(subscribe.getId());
                                            PrisTaskManager.getInstance().cancelTask(taskId);
                                        }
                                    }
                             )
                            .create();
            loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    loadingView = null;
                    loadingDialog = null;
                }
            });
            // Requested before the first show, since window features cannot be requested once
            // content is installed.
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
    }
    
    public void dismissLoadingDialog() {
        if(loadingDialog != null && loadingDialog.isShowing()){
            // The bar is reset before dismissing; the dismiss listener then drops the view and
            // dialog.
            setProgressBar(0);
            loadingDialog.dismiss();
        }
    }
    
    /**
     * Does nothing unless the dialog is showing with its view. A positive value shows the bar at
     * that progress; 0 or less hides it while still setting the value.
     */
    final void setProgressBar(int progress){
        if(loadingDialog == null || !loadingDialog.isShowing() || loadingView == null){
            return;
        }
        
        ProgressBar pb = (ProgressBar)loadingView.findViewById(R.id.download_process_bar);
        if(progress > 0){
            pb.setVisibility(View.VISIBLE);
        }else {
            pb.setVisibility(View.INVISIBLE);
        }
        pb.setProgress(progress);
    }
    
    /**
     * 菜单点击相应事件
     * */
    private boolean handleMenuTouch(MotionEvent event) {
        // Three phases. Down sets the pressed flag of the first button hit. Move consumes the
        // event while any flag is set. Up acts only if the finger is still on the pressed button,
        // then clears every flag. Any other action returns false.
        boolean needRedraw = false; // 是否有手势响应，决定是否重新绘制
        if (!bookManager.isCurrentLoaded()) { // 菜单是否打开，否则直接返回。
            return needRedraw;
        }
        
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Hit tests run in a fixed order and the first match wins, so at most one button is
            // marked pressed per down; overlapping buttons resolve to the earlier one.
            if(bookManager.hitBuyButton(event.getX(), event.getY())){
                bookManager.setBuyButtonPressed(true);
                needRedraw = true;
            }else if(bookManager.hitNoticeButton(event.getX(), event.getY())){
                bookManager.setNoticeButtonPressed(true);
                needRedraw = true;
            }else if(bookManager.hitRetryButton(event.getX(), event.getY())){
                bookManager.setRetryButtonPressed(true);
                needRedraw = true;
            }else if(bookManager.hitTipButton(event.getX(), event.getY())){
                bookManager.setTipButtonPressed(true);
                needRedraw = true;
            }else if(bookManager.hitRefreshButton(event.getX(), event.getY())){
                bookManager.setRefreshButtonPressed(true);
                needRedraw = true;
            }else if(bookManager.hitReloadButton(event.getX(), event.getY())){
                bookManager.setReloadButtonPressed(true);
                needRedraw = true;
            }else if(bookManager.hitNoticeButton(event.getX(), event.getY())){
                bookManager.setNoticeButtonPressed(true);
                needRedraw = true;
            }else if(bookManager.hitBaoyueButton(event.getX(), event.getY())){
                bookManager.setBaoyueButtonPressed(true);
                needRedraw = true;
            }
        }else if(event.getAction() == MotionEvent.ACTION_MOVE){
            // No new hit test on move: once a button is pressed, the whole drag is held by the
            // menu and never reaches the page turn or zoom.
            if (bookManager.isBuyButtonPressed() || 
                    bookManager.isNoticeButtonPressed() ||
                    bookManager.isRetryButtonPressed() ||
                    bookManager.isTipButtonPressed() ||
                    bookManager.isRefreshButtonPressed() ||
                    bookManager.isReloadButtonPressed() ||
                    bookManager.isNoticeButtonPressed() ||
                    bookManager.isBaoyueButtonPressed()) {
                needRedraw = true;
            }
        }else if(event.getAction() == MotionEvent.ACTION_UP){
            boolean consumed = true;
            if(bookManager.isBuyButtonPressed()){
                if(bookManager.hitBuyButton(event.getX(), event.getY())){
                    // Buy starts the login or purchase flow in non-package mode, then logs event
                    // 4162 with the book id and current chapter id.
                    requestBuyOrLogin(false);
                    String chapterId = bookManager.getCurrentTocChapterId();
                    ActionTracker.logEvent(
                            4162,
                            subscribe.getId(),
                            chapterId,
                            "BookBodySetting",
                            0
                    );
                }else{
                    consumed = false;
                }
            } else if (bookManager.isNoticeButtonPressed()) {
                if (bookManager.hitNoticeButton(event.getX(), event.getY())) {

                } else {
                    consumed = false;
                }
            }else if(bookManager.isRetryButtonPressed()){
                if(bookManager.hitRetryButton(event.getX(), event.getY())){
                    String chapterId = bookManager.getCurrentTocChapterId();
                    // Retry queues a catalog update and marks the current chapter with status 5.
                    requestCatalog();
                    bookManager.setChapterTocStatus(chapterId,
                                  5);
                }else{
                    consumed = false;
                }
            }else if(bookManager.isTipButtonPressed()){
                if(bookManager.hitTipButton(event.getX(), event.getY())){

                }else {
                    consumed = false;
                }
            } else if(bookManager.isRefreshButtonPressed()){
                if(bookManager.hitRefreshButton(event.getX(), event.getY())){
                    // Refresh reruns the buy-status check, which may queue a catalog request.
                    refreshToc();
                }else {
                    consumed = false;
                }
            }else if(bookManager.isReloadButtonPressed()){
                if(bookManager.hitReloadButton(event.getX(), event.getY())){
                    // Reload reopens the whole book through loadBook.
                    loadBook();
                }else{
                    consumed = false;
                }
            }else if(bookManager.isBaoyueButtonPressed()){
                if(bookManager.hitBaoyueButton(event.getX(), event.getY())){
                    // Guests are sent to login with request codes 5 and 102; signed-in users go to
                    // the package detail screen.
                    if(ServiceFacade.getInstance().isGuest()){
                        LoginCollectionActivity.startForResult(
                                activity,
                                5, 
                                102
                        );
                    }else{
                        openBaoyuePackage();
                    }
                } else {
                    consumed = false;
                }
            } else {
                consumed = false;
            }
            
            // All flags are cleared on every up, even when nothing was consumed; the redraw below
            // happens only if an action ran.
            bookManager.setBuyButtonPressed(false);
            bookManager.setNoticeButtonPressed(false);
            bookManager.setRetryButtonPressed(false);
            bookManager.setTipButtonPressed(false);
            bookManager.setRefreshButtonPressed(false);
            bookManager.setReloadButtonPressed(false);
            bookManager.setNoticeButtonPressed(false);
            bookManager.setBaoyueButtonPressed(false);
            needRedraw = consumed;
        }
        
        if(needRedraw){
            renderPage();
        }
        
        return needRedraw;
    }
    
    /**
     * 多点触控计算距离
     * */
    private float pinchDistance(MotionEventWrapper event) {
        // Euclidean distance between the first two pointers, or 0 with fewer than two: pointers at
        // (0,0) and (30,40) give 50.
        float distance = 0;
        if (event.getPointerCount() > 1) {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            distance = FloatMath.sqrt(x * x + y * y);
        }
        return distance;
    }
    
    /**
     * 多点触控的中点
     * */
    private void setPinchCenter(PointF center, MotionEventWrapper event) {
        // The midpoint of the first two pointers; with one pointer the PointF keeps its old value.
        if (event.getPointerCount() > 1) {
            center.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event
                    .getY(1)) / 2);
        }
    }
    
    /**
     * 点击手势类
     * */
    private GestureDetector gestureDetector;
    /**
     * 响应点击事件
     * */
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        
        @Override
        public boolean onDown(MotionEvent event) {
            // Cleared at the start of each gesture so a fresh down does not inherit the last
            // gesture's scroll state.
            isScrolling = false;
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            // A tap counts only when the bars were hidden at down and the tap falls inside
            // contentRect; taps elsewhere are left to the page-turn renderer.
            if (!isMenuOpenedOnDown) {
                if (contentRect.contains(event.getX(), event.getY())) {
                    activity.dismissGoldView();
                    // The bars reopen only if they were hidden when the finger went down, so the
                    // tap that closed them in onTouch does not reopen them.
                    if(wasMenuHidden){
                        activity.toggleBars();
                    }
                    // The tap cancels the turn the renderer may have begun from the same down and
                    // up.
                    pageRenderer.cancelTurn(); 
                }
            }
            return true;
        }

        @Override
        public void onShowPress(MotionEvent event) {
        }

        @Override
        public boolean onScroll(MotionEvent downEvent, MotionEvent curEvent,
                float distanceX, float distanceY) {
            isScrolling = true;
            return true;
        }
        
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return true;
        }
        
        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            // Runs for each event inside a double tap and resets zoom if the page is zoomed, then
            // cancels the turn those events started.
            if (bookManager.isZoomed()) {
                bookManager.resetZoom();
                renderPage();
            }
            pageRenderer.cancelTurn();
            return true;
        }
        
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return true;
        }
        
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, 
                float velocityX, float velocityY) {
            return true;
        }
        
        @Override
        public void onLongPress(MotionEvent e) {
        }
        
    };
    
    /**
     * Stores the mode for openBrowserForBuy. Guests go to login with request code 105 when the
     * book's free package record exists and needs no purchase, otherwise with code 100; signed-in
     * users go straight to the purchase page.
     */
    public void requestBuyOrLogin(boolean isBaoyueMode){
        this.isBaoyueMode = isBaoyueMode;
        if (ServiceFacade.getInstance().isGuest()) {
            boolean isBaoYueFree = false;
            if (subscribe.isBookBaoYueFree()) {
                BaoyueInfo info = BookDao.findBaoyueInfo(activity, ServiceFacade.getInstance()
                        .getUserName(),
                        subscribe.getBookBaoYueFreeId());
                if (info != null && !info.needsPurchase()) {
                    isBaoYueFree = true;
                }
            }
            
            if (isBaoYueFree) {
                LoginCollectionActivity.startForResult(
                        activity,
                        5,
                        105
                );
            }else{
                LoginCollectionActivity.startForResult(activity,
                    5,
                    100
                );
            }
        } else {
            openBrowserForBuy();
        }
    }
    
    /**
     * 打开购买页时是否为包月方式
     * */
    private boolean isBaoyueMode = false;
    
    /**
     * 跳转到包月详情界面
     * */
    public void openBaoyuePackage(){
        // Does nothing when the session has no package id.
        String packageId = BookSession.getInstance().getBaoyueId();
        if (!TextUtils.isEmpty(packageId)) {
            BaoyuePackageDetailActivity.startForResult(activity, packageId, 102);
        }
    }
    
    /**
     * 跳转到购买界面
     * */
    public void openBrowserForBuy(){
        // Mode 4 for a package purchase and 5 otherwise, taken from the mode stored by the last
        // requestBuyOrLogin; activityListener receives the result.
        int mode = isBaoyueMode ? 
                           4 : 
                           5;
        BrowserActivity.startWithSubscribe(
                context, 
                subscribe, 
                null, 
                mode, 
                activityListener,
                true);
    }
    
    /* (non-Javadoc)
     * @see android.view.SurfaceHolder.Callback#surfaceCreated(android.view.SurfaceHolder)
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.info("CartoonPageView", "surfaceCreated");
        // The holder is kept again after a destroy, which re-enables renderPage and
        // invalidatePage.
        surfaceHolder = holder;
    }
    
    /* (non-Javadoc)
     * @see android.view.SurfaceHolder.Callback#surfaceChanged(android.view.SurfaceHolder, int, int, int)
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
        Logger.info("CartoonPageView", "surfaceChanged");
        // Reallocates the page bitmaps only when the size changed.
        resizePages(width, height);
        
        // First entry only: isLoaded is set before reopening so a second surfaceChanged while the
        // book opens does not start another open.
        if (!canTouch && !isLoaded) {
            // 进入界面，尚未加载书籍
            isLoaded = true;
            reopenBook();
        }
        // Redraws on every change, including a rotation after the book is open.
        renderPage();
    }
    
    /* (non-Javadoc)
     * @see android.view.SurfaceHolder.Callback#surfaceDestroyed(android.view.SurfaceHolder)
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.info("CartoonPageView", "surfaceDestroyed");
        surfaceHolder = null;
    }
    
    /** 获取服务器书籍进度 */
    final boolean getBookProgressFromServer() {
        // Fetches cloud progress for signed-in users with sync on, for a non-local single-chapter
        // book, and only once per view because isProgressFetched is never cleared here. The task
        // id is stored so bookmarkListener can match the reply.
        if (!ServiceFacade.getInstance().isGuest()
                && PRISActivitySetting.isSynchronous(context)
                && !subscribe.isLocalBook()
                && BookSession.getInstance().isSingleChapter()
                && !isProgressFetched) {
            isProgressFetched = true;
            progressRequestId = SocialTaskManager
                    .downloadBookCloudInfoRequest(subscribe.getId(),
                        "progress",
                        null, BookSession.getInstance().getBookPath(),
                        subscribe.isBookPerfect(),
                        BookSession.getInstance().getMimeType(),
                        BookSession.getInstance().getFallbackMimeType(),
                        BookSession.getInstance().getLanguage());                
            return true;
        } else {
            return false;
        }
    }
    /**
     * Same conditions as the progress fetch but without the once-only flag and with no data type,
     * so it may be requested repeatedly; the id is matched in bookmarkListener.
     */
    final boolean getBookTagAndBookMarkFromServer() {
        if (!ServiceFacade.getInstance().isGuest()
                && PRISActivitySetting.isSynchronous(context)
                && !subscribe.isLocalBook()
                && BookSession.getInstance().isSingleChapter()) {
            bookMarkRequestId = SocialTaskManager
                    .downloadBookCloudInfoRequest(subscribe.getId(), null, null,
                        BookSession.getInstance().getBookPath(),
                        subscribe.isBookPerfect(),
                        BookSession.getInstance().getMimeType(),
                        BookSession.getInstance().getFallbackMimeType(),
                        BookSession.getInstance().getLanguage());                    
            return true;
        }
        return false;
    }
    
    /** 同步书籍进度 */
    public void syncBookProgress(){
        // Uploads the current cloud info under the same conditions as the downloads; any
        // exception, including a null subscribe, is printed and ignored.
        try {
            if (!ServiceFacade.getInstance().isGuest()
                    && PRISActivitySetting.isSynchronous(context)
                    && !subscribe.isLocalBook()
                    && BookSession.getInstance().isSingleChapter()) {
                SocialTaskManager.uploadBookCloudInfoRequest(
                        subscribe.getId(), null, BookSession
                                .getInstance().getBookPath(), subscribe
                                .isBookPerfect(), BookSession.getInstance()
                                .getMimeType(), BookSession.getInstance()
                                .getFallbackMimeType(), BookSession
                                .getInstance().getLanguage());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public boolean isNeedDoSthForLogin(){
        return needLoginAction;
    }
    public void setNeedDoSthForLogin(boolean b){
        needLoginAction = b;
    }
    /**
     * Each id is -1 when no request is pending; the matching callback resets it to -1 once its
     * result or error arrives.
     */
    int bookTagRequestId = -1;
    int buyRequestId = -1;
    int progressRequestId = -1;
    boolean isBookmarkRequested = false;
    int bookMarkRequestId = -1;
    int tocRequestId = -1;
    /**
     * Starts true; onTocUpdateSuccess sets it false, and needsTocUpdate reports the opposite.
     */
    boolean isTocUpdated = true;
    /**
     * Cleared by a successful package purchase or purchase-page result; read and set from outside
     * through the accessors above.
     */
    boolean needLoginAction = false;
    /** 标记view是否已被暂停，在弹对话框的时候判断 */
    boolean isPaused = false;
    /**
     * Set when a progress reply calls for the skip dialog while the view is paused;
     * showPendingSkipDialogIfNeeded consumes it.
     */
    boolean pendingSkipDialog = false;
    private boolean isProgressFetched = false;
    LoadingDialog tocDialog;
    /**
     * False when no table-of-contents dialog has been made.
     */
    final boolean isTocShowing(){
        return (tocDialog != null)? tocDialog.isShowing() : false;
    }

    /** 显示跳过进度对话框 */
    final void showSkipDialog() {
        // Only one skip dialog at a time: a new one is built only when none exists or the old one
        // is hidden.
        if(skipDialog == null || !skipDialog.isShowing()){
            skipDialog = MessageDialog.createWithTitle(
                    context, -1, R.string.main_shortcut_title,
                    buildSkipMessage(), -1,
                    R.string.book_progress_skip_immediately,
                    R.string.book_progress_cancel, 
                    new MessageDialogListener() {
                        @Override
                        public void onResult(int which, int resultFlag,
                                boolean checked) {
                            if(which == DialogInterface.BUTTON_POSITIVE){
                                // The local record's text, startPage, endPage and pageIndex fill
                                // jumpToPosition's chapter id, paragraph index and two offsets, in
                                // that order.
                                if(localProgress != null){
                                    jumpToPosition(localProgress.text, localProgress.startPage,
                                            localProgress.endPage, localProgress.pageIndex, false);
                                }
                                // When both records are set both jumps run, and the server
                                // bookmark's jump, made last, is where the reader ends up. If
                                // buildBookRecord returns null, the bookmark's chapter is used
                                // instead.
                                if (serverBookMark != null) {
                                    BookLayout layout = bookManager.buildBookRecord(serverBookMark);
                                    if (layout != null) {
                                        jumpToPosition(layout.text, layout.startPage, layout.endPage, layout.pageIndex, false);
                                    } else {
                                        jumpToBookmark(serverBookMark);
                                    }
                                }
                                skipDialog = null;
                            }else if(which == DialogInterface.BUTTON_NEGATIVE){
                                skipDialog = null;
                            }
                        }
                    });
            // Touches outside the dialog do not close it, so the user must choose a button.
            skipDialog.setCanceledOnTouchOutside(false);
            skipDialog.show();
        }
    }
    
    /**
     * 根据进度信息生成SKIP对话框消息
     * @return skipDialog String 对话框消息
     */
    private String buildSkipMessage() {
        // Prefers the local record and shows its startPage plus one: startPage 4 gives "5".
        // Otherwise it looks up the server bookmark's chapterId with findChapterByName and shows
        // chapterIndex plus one, falling back to the plain message when neither applies.
        String skipDialog;
        if (localProgress != null) {
            skipDialog = context
                    .getString(R.string.book_progress_change_need_skip_page,
                               String.valueOf(localProgress.startPage + 1));
        } else if (serverBookMark != null) {
            ChapterInfo cpi = BookSession.getInstance().findChapterByName(
                    serverBookMark.chapterId);            
            if (cpi != null) {
                skipDialog = context
                        .getString(R.string.book_progress_change_need_skip_page,
                                   String.valueOf(cpi.chapterIndex + 1));
            } else {
                skipDialog = context
                        .getString(R.string.book_progress_change_need_skip);
            }
        } else {
            skipDialog = context
                    .getString(R.string.book_progress_change_need_skip);
        }

        return skipDialog;
    }
    /**
     * 判断是不是需要跳转
     * */
    final boolean needSkipProgress() {
        boolean bNeedSkip = false;
        // A negative base startPage means the saved record is compared by text; otherwise page
        // numbers decide, so base 3 against local 7 needs a skip. Without a base record only the
        // server check below applies.
        if (localProgress != null
                && baseProgress != null) {
            if (baseProgress.startPage < 0) {
                bNeedSkip = !baseProgress.text.equals(localProgress.text);
            } else {
                bNeedSkip = baseProgress.startPage != localProgress.startPage;
            }
        }
        if (!bNeedSkip) {
            // Falls back to the server bookmark, which needs a skip when its chapter differs from
            // the current one.
            if (serverBookMark != null) {
                bNeedSkip = !serverBookMark.chapterId.equals(bookManager.getCurrentTocChapterId());
            }
        }
        return bNeedSkip;
    }
    
    public void setPause(boolean isPause){
        isPaused = isPause;
    }
    
    /**
     * Shows the deferred dialog at most once. The flag is cleared first, so if the table of
     * contents is showing the deferred dialog is dropped, not kept for later.
     */
    public void showPendingSkipDialogIfNeeded(){
        if(pendingSkipDialog){
            pendingSkipDialog = false;
            if (!isTocShowing()) {
                showSkipDialog();
            }
        }
    }
    
    /**
     * 跳转到书籍指定位置
     * @param bookmark ProgressData or Bookmark
     */
    public void jumpToBookmark(Object bookmark) {
        // Accepts a ProgressData or a Note; null or any other type is ignored.
        if (bookmark == null) {
            return;
        }
        
        ProgressData progress = null;
        Note userBookmark = null;
        
        String chapterId = null;
        if (bookmark instanceof ProgressData) {
            progress = (ProgressData) bookmark;
        } else if (bookmark instanceof Note) {
            userBookmark = (Note) bookmark;
        } else {
            return;
        }
        
        if (bookmark instanceof ProgressData) {
            chapterId = progress.chapterId;
        } else if (bookmark instanceof Note) {
            chapterId = userBookmark.chapterId;
        }
        
        ChapterInfo cpi = BookSession.getInstance()
                                     .findChapterById(chapterId);
        // Jumps through jumpToPosition using the found ChapterInfo's fields with zero offsets and
        // no animation; nothing happens if the chapter id is not in the session.
        if (cpi != null) {
            jumpToPosition(cpi.author, cpi.chapterIndex, 0, 0, false);
        }
    }
    
    /** 跳转进度的对话框 */
    MessageDialog skipDialog;
    
    /**
     * baseProgress is the stored reading record loaded once; localProgress and serverBookMark are
     * the cloud replies stored by bookmarkListener and compared against it.
     */
    BookLayout baseProgress;
    BookLayout localProgress;
    ProgressData serverBookMark;

    final void prepareLocalProgress() {
        // Loads the record only once per view. With no saved record every number is 0 and text
        // stays null; because startPage is then 0, not negative, needSkipProgress compares pages
        // and never reads that text.
        if (baseProgress == null) {
            BookLayout saved = BookDao.findBookRecord(context,
                                       ServiceFacade.getInstance().getUserName(),
                                       subscribe.getId());
            baseProgress = new BookLayout();
            if (saved == null) {
                baseProgress.startPage = 0;
                baseProgress.endPage = 0;
                baseProgress.pageIndex = 0;
                baseProgress.totalLength = 0;
            } else {
                baseProgress.text = saved.text;
                baseProgress.startPage = saved.startPage;
                baseProgress.endPage = saved.endPage;
                baseProgress.pageIndex = saved.pageIndex;
                baseProgress.totalLength = saved.totalLength;
            }
        }
    }

    /** 线程回调 */
    SocialResponseHandler bookmarkListener = new SocialResponseHandler() {
        @Override
        public void onBookCloudInfoDownloaded(int taskId, Object result) {
            // A progress reply clears its id, then chains the bookmark fetch whether or not the
            // skip dialog will show.
            if (taskId == progressRequestId) {
                progressRequestId = -1;
                
                if ((result != null && result instanceof BookLayout) ||
                    (result != null && result instanceof ProgressData)) {
                    getBookTagAndBookMarkFromServer();
                    // Nothing more is done while the table of contents is showing.
                    if (isTocShowing()) {
                        return;
                    }
                    if (result instanceof BookLayout) {
                        localProgress = (BookLayout) result;
                        // baseProgress is read here, so prepareLocalProgress must have run before
                        // a progress reply arrives. A cloud record shorter than the base is
                        // ignored and no dialog is shown.
                        if (localProgress.totalLength < baseProgress.totalLength) {
                            return;
                        }
                    }
                    if(result instanceof ProgressData){
                        serverBookMark= (ProgressData) result;
                        // The server bookmark's updated value is compared with the base record's
                        // totalLength, and a smaller value stops here.
                        if (serverBookMark.updated < baseProgress.totalLength) {
                            return;
                        }
                    }
                    if (needSkipProgress()) {
                        // While paused the dialog is deferred through pendingSkipDialog.
                        if (!isPaused) {
                            showSkipDialog();
                        } else {
                            pendingSkipDialog = true;
                        }
                    }
                }
                
            }
            // 获取服务器书签并跟本地比较新老
            if (taskId == bookMarkRequestId) {
                // The bookmark branch acts only when the reply is neither a BookLayout nor a
                // ProgressData, null included. It then clears the id, flushes the record and
                // refreshes the mark icon if the bars are showing; for those two types the id
                // stays set.
                if ((result == null || !(result instanceof BookLayout)) &&
                    (result == null || !(result instanceof ProgressData))) {
                    bookMarkRequestId = -1;
                    bookManager.flushRecord();
                    if(activity.isBarsVisible()){
                        activity.updateMarkIcon(hasBookmark());
                    }
                }
            }
        }
        
        @Override
        public void onBookCloudInfoDownloadFailed(int taskId, int statusCode, String msg) {
            // A failed progress fetch still chains the bookmark fetch, so bookmarks sync even
            // without progress.
            if (taskId == progressRequestId) {
                progressRequestId = -1;
                getBookTagAndBookMarkFromServer();
            } 
            if (taskId == bookMarkRequestId) {
                bookMarkRequestId = -1;
            } 
        }
    };
    
    
    /** 请求目录 */
    int subscribeRequestId = -1;
    
    /**
     * 根据目录状态更新TOC
     * */
    final void refreshToc() {
        // Status 2 always queues a catalog request. Status 4 does so only for book status 8 or 2,
        // after marking the current chapter with status 5. Any other status does nothing.
        int status = bookManager.getBuyStatus();
        if (status == 2) {
            requestCatalog();
        } else if (status == 4) { 
            short bookStatus = subscribe.getBookStatus();
            if (bookStatus == 8
                    || bookStatus == 2) {
                String chapterId = bookManager.getCurrentTocChapterId();
                if (chapterId != null) {
                    bookManager.setChapterTocStatus(chapterId,
                                                        5);
                }
                requestCatalog();
            }
        }
    }
    
    /** 请求目录 */
    final void requestCatalog(){
        // At most one catalog update is queued at a time; its id is cleared by
        // onSubscribeUpdateSuccess or onSubscribeUpdateFailed.
        if(subscribeRequestId == -1){
            subscribeRequestId = PrisTaskManager.getInstance().queueSubscribeUpdate(subscribe);
        }
    }
    
    /** 去掉百度和彩云 */
    final boolean isNotThirdPartyBook() {
        // True only when the subscribe reports none of its two source flags and is not subscribed.
        return (!subscribe.isBookBaidu() && !subscribe.isBookCMRead()
                && !subscribe.isSubscribed());
    }
    
    /** 停止目录请求 */
    public void cancelProgressRequest() {
        // Cancels the pending tocRequestId task, if any, and marks it as none.
        if (tocRequestId != -1) {
            PrisTaskManager.getInstance().cancelTask(tocRequestId);
            tocRequestId = -1;
        }
    }
    
    /** 删除空目录 */
    final void cleanEmptyDirectory() {
        // Drops the file extension unless the path ends in a slash, so "books/abc.zip" becomes
        // "books/abc", then maps that name to its book directory.
        String path = BookSession.getInstance().getBookPath();
        int index= path.lastIndexOf('.');
        if (index != -1 &&  !path.endsWith("/")) {
            path = path.substring(0, index);
        }
        path = DirectoryUtils.getBookDirectory(path);
        File f = new File(path);
        // Deletes the directory only when it exists and lists no entries; a null listing is
        // treated as empty too.
        if (f.exists() && f.isDirectory()) {
            String[] files = f.list();
            if (files == null || files.length == 0) {
                f.delete();
            }
        }
    }
    
    int canBuyTaskId = -1;
    
    public void setGetBookCanBuyTaskId(int taskId) {
        canBuyTaskId = taskId;
    }

    /** 下载回调 */
    ProcessListener offlineListener = new ProcessListener() {
        @Override
        public int onStatusChanged(int status, final Object param) {
            // Only String payloads of the form "id|percent" are handled: "123|45" means 45 percent
            // for book id "123". Other payloads, other ids and parse errors are ignored, and the
            // method returns 0 in every case.
            if(param == null || !(param instanceof String)){
                return 0;
            }
            
            String text = (String) param;
            try {
                String[] args = text.split("\\|");
                final int percentage = Integer.parseInt(args[1]);
                if(args[0].equals(subscribe.getId())){
                    // The factory, dialog and surface are updated on the UI thread, as Android
                    // views must be. The percentage is stored as a factory extra under the book
                    // id, which the catalog callbacks later remove.
                    activity.runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            bookManager.putExtra(BookSession.getInstance().getBookId(), String.valueOf(percentage));
                            // The page is redrawn only when the factory is not reading online; the
                            // progress bar updates either way.
                            if(!bookManager.isOnlineReading()){
                                renderPage();
                            }
                            setProgressBar(percentage);
                        }
                    });
                }
            } catch (Exception e) {
            }
            return 0;
        }

    };
    
    ResultHandler purchaseListener = new ResultHandler() {
        @Override
        public void notifyBaoYue(int type, PRISBaoYue baoyue, String orderId, boolean success) {
            // Acts only for the package tied to this book and only when the stored package record
            // is present and not expired.
            if(baoyue != null && baoyue.getId() != null &&
               subscribe != null && baoyue.getId().equals(subscribe.getBookBaoYueId())){
                BaoyueInfo info = BookDao.findBaoyueInfo(activity, ServiceFacade.getInstance()
                        .getUserName(),
                        subscribe.getBookBaoYueId());
                if (info != null && !info.isExpired()) {
                    needLoginAction = false;
                    // A single-chapter book refreshes its catalog, marks the current chapter with
                    // status 5 and redraws, but only when not reading online or on active Wi-Fi;
                    // any other book is fully reloaded.
                    if(BookSession.getInstance().isSingleChapter()){
                        if(!bookManager.isOnlineReading() || DeviceUtils.isActiveWifi(context)){
                            requestCatalog();
                            String chapterId = bookManager.getCurrentTocChapterId();
                            bookManager.setChapterTocStatus(chapterId, 5);
                            renderPage();
                        }
                    }else{
                        loadBook();
                    }
                }
            }
        }

        @Override
        public void notifyData(int id, Object result) {
            // The catalog update and the download behind the table of contents are both task 1615.
            onSubscribeUpdateSuccess(id, result);
            // Each handler acts only when the id matches its own pending request id, so calling
            // both is harmless.
            onTocUpdateSuccess(id, result);
        }

        @Override
        public void notifyDataError(int id, int code, Object cause) {
            onSubscribeUpdateFailed(id, code, cause);
            onTocUpdateFailed(id, code, cause);
        }

        // Clears the pending id and the download-progress extra, then reloads the book so the
        // updated catalog is read.
        public void onSubscribeUpdateSuccess(int token, Object result) {
            if (subscribeRequestId == token) {
                subscribeRequestId = -1;

                bookManager.removeExtra(BookSession
                                 .getInstance().getBookId());
                loadBook();
            }
        }
        
        // Clears the pending id and the extra, shows a failure toast, and marks the current
        // chapter with status 2 so the redrawn page reflects the failure.
        public void onSubscribeUpdateFailed(int token, int errcode, Object option) {
            if (subscribeRequestId == token) {
                subscribeRequestId = -1;
                bookManager.removeExtra(BookSession
                             .getInstance().getBookId());
                ToastUtils.showToast(
                        context, 
                        R.string.book_toc_update_catalog_fail
                );
                String chapterId = bookManager.getCurrentTocChapterId();
                if (chapterId != null) {
                    bookManager.setChapterTocStatus(chapterId, 2);
                    renderPage();
                }
            }
        }
        
        // Clearing isTocUpdated makes needsTocUpdate report true; the book is then reloaded.
        public void onTocUpdateSuccess(int taskId, Object value) {
            if (tocRequestId == taskId) {
                tocRequestId = -1;
                isTocUpdated = false;
                loadBook();
            }
        }
        
        public void onTocUpdateFailed(int taskId, int errCode, Object cause) {
            if (tocRequestId == taskId) {
                tocRequestId = -1;
            }
        }

        @Override
        public void notifyRecord(int taskId, Object value) {
            // Clears canBuyTaskId when its reply arrives; the record lookup that follows changes
            // no state.
            if(taskId == canBuyTaskId){
                canBuyTaskId = -1;
                if(value != null && value instanceof ServiceRecord){
                    ServiceRecord record = (ServiceRecord)value;
                    if(subscribe != null && record.getInt(subscribe.getId()) != -1){
                    }
                }
            }
        }
        
        @Override
        public void notifyRecordError(int taskId, int errCode, Object cause) {
            if(taskId == canBuyTaskId){
                canBuyTaskId = -1;
            }
        }

        @Override
        public void notifyStatus(int taskId, Object responses) {
            // A non-Boolean reply is dropped after the id is cleared.
            if (bookTagRequestId == taskId) {
                bookTagRequestId = -1;
                
                if (responses == null || !(responses instanceof Boolean)) {
                    return;
                }
                Boolean isLocked = (Boolean) responses;
                // A locked book marks the session locked and fetches the subscribe with flag 2
                // into buyRequestId, handled in notifyFeedPage; an unlocked book goes straight to
                // the progress fetch.
                if (isLocked) {
                    BookSession.getInstance().setLocked(true);   
                    buyRequestId = PrisTaskManager.getInstance().fetchSubscribeWithFlag(subscribe, 2);
                }else{
                    getBookProgressFromServer();
                }
            }
        }
        
        @Override
        public void notifyStatusError(int taskId, int msgCode, String msg) {
            if (bookTagRequestId == taskId) {
                bookTagRequestId = -1;
            }
        }

        @Override
        public void notifyFeedPage(int taskResId, FeedResponse responses, boolean transParseError) {
            if (buyRequestId == taskResId) {
                buyRequestId = -1;

                // An error with code 102 in first place only shows a toast. Otherwise the first
                // entry, if any, replaces subscribe and is applied to the session and the activity.
                if (responses.errors != null && responses.errors.size() > 0
                        && responses.errors.getFirst().getReasonCode() == 102) {
                    ToastUtils.showToast(
                            context, 
                            R.string.book_toc_update_catalog_fail
                    );
                } else if (responses.entries != null && responses.entries.size() > 0) {
                    AtomEntry entry = responses.entries.getFirst();
                    subscribe = new Subscribe(entry);
                    BookSession.applySubscribe(subscribe);
                    activity.setSubscribe(subscribe);
                    
                    // The progress fetch follows only when the fetched entry is subscribed.
                    if (entry.isSubscribed()) {
                        getBookProgressFromServer();
                    } 
                }
                
            }

        }

        @Override
        public void notifyFeedPageError(int taskResId, int errCode, String cause,
                boolean transacErr) {
            if (buyRequestId == taskResId) {
                buyRequestId = -1;
            }
        }
    };
    
    UrlCallback activityListener = new UrlCallback() {
        @Override
        public void report(String result, String userData) {
            // The result string is compared with the book id; only a match clears needLoginAction
            // and runs the same refresh-or-reload steps as a package purchase.
            if(subscribe != null && subscribe.getId().equals(result)){
                needLoginAction = false;
                if(BookSession.getInstance().isSingleChapter()){
                    if(!bookManager.isOnlineReading() || DeviceUtils.isActiveWifi(context)){
                        requestCatalog();
                        String chapterId = bookManager.getCurrentTocChapterId();
                        bookManager.setChapterTocStatus(chapterId, 5);
                        renderPage();
                    }
                }else{
                    loadBook();
                }
            }
        }
    };
}
