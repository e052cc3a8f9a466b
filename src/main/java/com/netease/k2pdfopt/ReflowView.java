/*
 * Shows reflowed PDF pages on a SurfaceView. The ReflowManager singleton reflows pages and reports
 * back through renderHandler, and reflowPages tracks the current page and screen and draws it. For
 * a page turn, the animator calls prepareTurn to draw the current and neighbouring screens into
 * two off-screen bitmaps. It then calls invalidatePage for each frame and onTurnFinished to move
 * the index. Touches pass through a gesture detector, for taps that toggle the toolbar, and then
 * to the animator. The bitmaps exist only after surfaceChanged, and loadBook must run before pages
 * can be reflowed.
 */
package com.netease.k2pdfopt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.netease.Log.Logger;
import com.netease.b.subscribe.ToastUtils;
import com.netease.juvpris.R;
import com.netease.pris.activity.PDFActivity;
import com.netease.pris.activity.PRISActivityBookSetting;
import com.netease.pris.activity.dialog.MessageDialog;
import com.netease.pris.activity.dialog.MessageDialogListener;
import com.netease.pris.activity.view.pageturn.CurlPageTurn;
import com.netease.pris.activity.view.pageturn.NonePageTurn;
import com.netease.pris.activity.view.pageturn.PageAnimation;
import com.netease.pris.activity.view.pageturn.PageAnimationListener;
import com.netease.pris.activity.view.pageturn.TurnResult;
import com.netease.pris.activity.view.pageturn.ScrollPageTurn;
import com.netease.pris.activity.view.pageturn.ShadowPageTurn;
import com.netease.pris.book.manager.PDFCore;

public class ReflowView extends SurfaceView implements SurfaceHolder.Callback, View.OnTouchListener, PageAnimationListener {

	/**
	 * Book key and file-derived name, passed to ReflowManager and reflowPages by loadBook.
	 */
	String bookId;
	String bookName;
	private PDFCore pdfCore;
	
    private SurfaceHolder surfaceHolder;
    private PaintFlagsDrawFilter drawFilter;
    /**
     * Two RGB_565 bitmaps sized to the view, each with its own canvas. They are null before the
     * first surfaceChanged and after a failed allocation.
     */
    private Bitmap curPageBitmap;  
    private Bitmap nextPageBitmap;
    private Canvas curCanvas;
    private Canvas nextCanvas;
    private int viewWidth;
    private int viewHeight;
	
	/**
	 * This internal code differs from the settings value: 0 none, 1 curl, 2 scroll, 3 shadow.
	 */
	private int animationType;
	/**
	 * Makes reflowPages.refresh run only on the first surfaceChanged.
	 */
	private boolean initialized = false;
	
	ReflowPageView reflowPages;
	
	Handler handler;
	/**
	 * Set by stopReflow, so that the next what=1 message also detaches renderHandler from the
	 * manager.
	 */
	boolean closing = false;
	
	/**
	 * Receives ReflowManager results on the UI thread. what 0 reports that a page was reflowed, 1
	 * is forwarded to the outer handler, 2 shows a storage warning, and 3 and 4 restart layout
	 * from the current page (3 also turns off preloading).
	 */
	Handler renderHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Bundle b = msg.getData();
				int index = b.getInt("index");
				int count = b.getInt("totalCount");
				String hash = b.getString("bookId");
				int width = b.getInt("reflowWidth");
				int height = b.getInt("reflowHeight");
				// Drops results for another book or for an outdated reflow width and height, for
				// example ones that arrive after a resize.
				if (!reflowPages.isCurrent(hash, width, height))
					break;
				// The screen count is recorded for every page, but only a result for the page
				// being shown triggers a redraw.
				reflowPages.putPageCount(index, count);
				if (index == reflowPages.getCurrentIndex()) {
					reflowPages.setPagesInIndex(count);
					renderPage();
					break;
				}
				break;
			case 1:
				if (handler != null) {
					handler.sendEmptyMessage(1);
					// The outer listener is told first; the manager's handler is cleared only
					// afterwards.
					if (closing) {
						closing = false;
						ReflowManager.getInstance().setHandler(null);
					}
				}
				break;
			case 2:
				showSpaceWarning();
				break;
			case 3:
				reflowPages.setNoPreload();
				reflowPages.restartForward();
				renderPage();
				break;
			case 4:
				reflowPages.restartForward();
				renderPage();
				break;
			}
			
		}
	};
	
	 MessageDialog progressDialog;
	
    Context context;
    PageAnimation pageTurner;
    RectF tapArea;
    PDFActivity activity;
    GestureDetector gestureDetector;

    /**
     * Registering here replaces any handler already held by the singleton; release sets it back to
     * null.
     */
    public ReflowView(Context context) {
        super(context);

        this.context = context;
        
        ReflowManager.getInstance().setHandler(renderHandler);

        initPageAnimation();
    }
    
    public void setPDFActivity(PDFActivity activity) {
    	this.activity = activity;
    }
    
    /**
     * The name is the text between the last "/" and the last ".", so "/books/a.pdf" gives "a". If
     * the path has no dot after its last slash, substring throws.
     */
    public void loadBook(PDFCore core, TestReflowOnNative lib, String bookId, String bookPath) {
    	pdfCore = core;
        String bookName = bookPath.substring(bookPath.lastIndexOf("/") + 1, bookPath.lastIndexOf("."));

        this.bookName = bookName;
        this.bookId = bookId;
    	
    	ReflowManager.getInstance().setPdfCore(pdfCore);
    	
    	ReflowManager.getInstance().setReflowEngine(lib);
    	
    	ReflowManager.getInstance().setBookDir(this.bookName);
    	
    	ReflowManager.getInstance().setBookId(this.bookId);
    	
    	// The PDF's page count fixes the range of page indexes that reflowPages will step through.
    	int pageCount = pdfCore.countPages();
    	
    	reflowPages.setPageCount(pageCount);
    	reflowPages.setBookInfo(bookId, bookName);
    }
    
    public void setHandlerListener(Handler hander) {
    	this.handler = hander;
    }
    
    public void setCurrentIndex(int index) {
    	reflowPages.setCurrentIndex(index);
    }
    
    /**
     * Runs from the constructor while the view size is still 0x0, so the animators are sized later
     * in resizeBitmaps. Settings 0, 1, 2 and 3 map to none, scroll, shadow and curl.
     */
    private void initPageAnimation() {
    	viewWidth = 0;
    	viewHeight = 0;
        tapArea = new RectF();
        
        gestureDetector = new GestureDetector(context, gestureListener);
        reflowPages = new ReflowPageView(context);
       
        setOnTouchListener(this);
        
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        
        // Turns on bitmap filtering and anti-aliasing for every canvas this view draws on.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        
        int type = PRISActivityBookSetting.getTurnPageMode(context);
        switch(type){
        case 0:
        	if (animationType != 0 || pageTurner == null) {
        		pageTurner = new NonePageTurn(context, viewWidth, viewHeight);
        		pageTurner.setListener(this);
        	}
        	animationType = 0;
            break;
        case 1:
            if (animationType != 2 || pageTurner == null) {
            	pageTurner = new ScrollPageTurn(context, viewWidth, viewHeight);
                pageTurner.setListener(this);
            }
            animationType = 2;
            break;
        case 2:
            if (animationType != 3 || pageTurner == null) {
            	pageTurner = new ShadowPageTurn(context, viewWidth, viewHeight);
                pageTurner.setListener(this);
            }
            animationType = 3;
            break;
        case 3:
            if (animationType != 1 || pageTurner == null) {
            	pageTurner = new CurlPageTurn(context, viewWidth, viewHeight);
                pageTurner.setListener(this);
                pageTurner.setTurnDirection(-1);
            }
            animationType = 1;
            break;
        }
    }
    
  //设置翻页动画
    public void setPageAnimation(int pageAnimation) {
        // Stops and detaches the old animator so that it cannot call back into this view after it
        // has been replaced.
        if (pageTurner != null) {
        	pageTurner.stopAnimation();
        	pageTurner.setListener(null);
        }
    	pageTurner = null;
        switch (pageAnimation) {
            case 0:
            	pageTurner = new NonePageTurn(context, viewWidth, viewHeight);
            	pageTurner.setListener(this);
                animationType = 0;
                break;
            case 2:
                pageTurner = new ShadowPageTurn(context, viewWidth, viewHeight);
                pageTurner.setListener(this);
                animationType = 3;
                break;
            case 3:
                pageTurner = new CurlPageTurn(context, viewWidth, viewHeight);
                pageTurner.setListener(this);
                pageTurner.setSize(viewWidth, viewHeight);
                pageTurner.setTurnDirection(-1);
                animationType = 1;
                break;
        }
        renderPage();
    }
    
    public void setFontLevel(int level) {
    	// Only passes the level to the manager; nothing is redrawn here.
    	ReflowManager.getInstance().setZoomLevel(level);
    }

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Resizing happens before drawing so that the off-screen bitmaps and the animator match
		// the new surface.
		resizeBitmaps(width, height);
		if (!initialized) {
			initialized = true;
			reflowPages.refresh();
		}
		renderPage();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceHolder = holder;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// A null holder turns renderPage and invalidatePage into no-ops until the surface is
		// recreated.
		surfaceHolder = null;
	}
	
	@SuppressLint("WrongCall")
    final void renderPage() {
        if (surfaceHolder != null) {
            Canvas canvas = surfaceHolder.lockCanvas();
            if (canvas != null) {
                try {
                	canvas.setDrawFilter(drawFilter);
                	reflowPages.drawPage(canvas);
                } catch (Exception e) {
                    Logger.d("PdfRearrangementView", "renderPage error: " + e.getMessage());
                } finally {
                	surfaceHolder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }
	
	@Override
	@SuppressLint("WrongCall")
	public boolean prepareTurn() {
		Bitmap nextBitmap = null;
		Bitmap preBitmap = null;
        if (pageTurner.getTurnDirection() == 1) {
        	if (reflowPages.isFirstPage()) {
        		return false;
        	}
        	
        	// Either the current page's screen count or the previous page's must be known to draw
        	// the previous screen.
        	if (reflowPages.hasPageCount(reflowPages.getCurrentIndex())) {
        		reflowPages.drawPage(curCanvas);
        		if (reflowPages.drawPrevious(nextCanvas)) {
                	preBitmap = nextPageBitmap;
                	nextBitmap = null;
        		}
        	} else if (reflowPages.hasPageCount(reflowPages.getCurrentIndex() - 1)) {
        		reflowPages.drawPage(curCanvas);
        		if (reflowPages.drawPrevious(nextCanvas)) {
                	preBitmap = nextPageBitmap;
                	nextBitmap = null;
        		}
        	} else {
        		return false;
        	}
        } else {
        	if (reflowPages.isLastPage()) {
                return false;
        	}

        	// The forward case mirrors the backward one, checking the current page's count or the
        	// next page's.
        	if (reflowPages.hasPageCount(reflowPages.getCurrentIndex())) {
        		reflowPages.drawPage(curCanvas);
        		if (reflowPages.drawNext(nextCanvas)) {
                	nextBitmap = nextPageBitmap;
                	preBitmap = null;
        		}
        	} else if (reflowPages.hasPageCount(reflowPages.getCurrentIndex() + 1)) {
        		reflowPages.drawPage(curCanvas);
        		if (reflowPages.drawNext(nextCanvas)) {
                	nextBitmap = nextPageBitmap;
                	preBitmap = null;
        		}
        	} else {
        		return false;
        	}
        }
        
    	pageTurner.setBitmaps(preBitmap, curPageBitmap, nextBitmap);
    	return true;
	}
	
	@Override
	public void invalidatePage() {
		 if (surfaceHolder != null) {
	            Canvas canvas = surfaceHolder.lockCanvas();
	            if (canvas != null) {
	                try {
	    				canvas.setDrawFilter(drawFilter);
	    				pageTurner.drawPage(canvas);
	                } catch (Exception e) {
                        Logger.d("PdfRearrangementView", "onTurnPageDoing error = " + e.getMessage());
	                } finally {
	                	surfaceHolder.unlockCanvasAndPost(canvas);
	                }
	            }
	        }
	}
	
	@Override
	public void onTurnFinished(int direction, TurnResult result) {
		// Direction 1 moves back and 2 moves forward. TURNOVER shows a toast only when the view
		// really is at the first or last page, and the page is redrawn for every result.
		if (result == TurnResult.TURNSUCCESS) {
			// here turn to next page or prev page
			if (direction == 1) {
				reflowPages.prevPage();
			} else if (direction == 2) {
				reflowPages.nextPage();
			}
		} else if (result == TurnResult.TURNOVER) {
			if (direction == 1) {
				if (reflowPages.isFirstPage()) {
					ToastUtils.showToast(context, R.string.book_reach_first_page);
				}
			} else if (direction == 2) {
				if (reflowPages.isLastPage()) {
					ToastUtils.showToast(context, R.string.book_finish_freereading);
				}
			}
		}
		
		renderPage();
	}

	// 调整SurfaceView的宽高，重新创建Cavas
	private boolean resizeBitmaps(int width, int height) {
		boolean result = false;
		if (viewWidth != width || viewHeight != height) {
			viewWidth = width;
			viewHeight = height;
			reflowPages.setSize(viewWidth, viewHeight);
			pageTurner.stopAnimation();
			pageTurner.setSize(width, height);
			
			tapArea.set(viewWidth / 4, viewHeight / 5, 
					viewWidth * 3/ 4, viewHeight * 4/ 5);
			
			recycleBitmaps();
			System.gc();
			
			// Up to five attempts are made. After an OutOfMemoryError the code runs gc, waits 100
			// ms and retries, and a bitmap that was already created is kept, so only the missing
			// one is allocated again.
			int times = 0;
			while (times<5) {
				times++;
		        if (curPageBitmap == null) {
		            try {
		            	curPageBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.RGB_565);
		            } catch (OutOfMemoryError e) {
	                    Logger.d("PdfRearrangementView", "new mCurPageBitmap fail = " + e.getMessage());
		            	System.gc();
		            	try {
		            		Thread.sleep(100);
		            	} catch(Exception ex) {
		            		ex.printStackTrace();
		            	}
		            	
		            	continue;
		            }
		        }
		        if (nextPageBitmap == null) {
		            try {
		            	nextPageBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.RGB_565);
		            } catch (OutOfMemoryError e) {
                        Logger.d("PdfRearrangementView", "new mNextPageBitmap fail = " + e.getMessage());
		            	System.gc();
		            	try {
		            		Thread.sleep(100);
		            	} catch(Exception ex) {
		            		ex.printStackTrace();
		            	}
		            	
		            	continue;
		            }
		        }
		        
		        if (curPageBitmap != null && nextPageBitmap != null) {
		            curCanvas = new Canvas(curPageBitmap);
		            curCanvas.setDrawFilter(drawFilter);
		            
		            nextCanvas = new Canvas(nextPageBitmap);
		            nextCanvas.setDrawFilter(drawFilter);
		            
		            // After a successful allocation, any NonePageTurn becomes ScrollPageTurn,
		            // whether it came from settings or from an earlier failed allocation.
		            if (pageTurner instanceof NonePageTurn) {
		            	pageTurner = new ScrollPageTurn(context, viewWidth, viewHeight);
		            	pageTurner.setListener(this);
		            }
		            result = true;
		            break;
		        }
			}
			
			// If all attempts fail, partial bitmaps are freed and the animator falls back to
			// NonePageTurn.
			if (!result) {
				recycleBitmaps();

				if (!(pageTurner instanceof NonePageTurn)) {
		        	pageTurner = new NonePageTurn(context, viewWidth, viewHeight);
		        	pageTurner.setListener(this);
				}
			} 
		}
		
		 return result;
	}
	
	/**
	 * Nulling the fields after recycle is what lets the allocation loop see which bitmaps still
	 * need to be created.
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
     * ignoreTouch swallows a whole gesture whose down closed the toolbar. hideToolbar allows a tap
     * to open the toolbar. scrolled lets moves reach the animator only after the detector sees a
     * scroll.
     */
    boolean ignoreTouch = false; 
    boolean hideToolbar = false;
    boolean scrolled = false;
    @Override   
    public boolean onTouch(View v, MotionEvent event) {
    	// Clamps x to viewWidth - 1 so that the animator never receives a point past the right
    	// edge.
    	if (event.getX() > viewWidth) {
    		event.setLocation(viewWidth - 1, event.getY());
    	}
    	
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pageTurner.stopAnimation();
        	activity.hideGoldView();
        	if (activity.isToolbarShown()) {
        		activity.toggleToolbar();
        		ignoreTouch = true;
        		hideToolbar = false;
        	} else {
        		ignoreTouch = false;
        		hideToolbar = true;
        	}
        }
        // The detector runs first, so that onDown and onScroll have updated scrolled before the
        // move check below.
        gestureDetector.onTouchEvent(event);

        // Down and up events always go through; move events pass only once scrolling has started.
        if (event.getAction() != MotionEvent.ACTION_MOVE
        		|| scrolled) {
        	if (!ignoreTouch)
        		pageTurner.onTouchEvent(event);
        }

        // Returning true keeps the rest of the gesture's events coming to this listener.
        return true; 
    }

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
    	@Override
        public boolean onSingleTapUp(MotionEvent e) {
    		// A tap in the centre area opens the toolbar only if it was hidden at down time, and
    		// it cancels any turn the animator started from that tap.
    		if (!ignoreTouch && tapArea.contains(e.getX(), e.getY())){
            	activity.hideGoldView();
                if (hideToolbar) {
                    activity.toggleToolbar();
                }
                pageTurner.cancelTurn();
            }
            
            return true;
    	}
    	
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return true;
        }
        
        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
        	// Cancels any turn begun by the touches of a double tap.
        	pageTurner.cancelTurn();
        	return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
        	return true;
        }

		@Override
		public boolean onDown(MotionEvent e) {
			scrolled = false;
        	return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			scrolled = true;
			return true;
		}
    };

    /**
     * Clears local and manager caches and detaches the handler, engine and PDFCore at once, so no
     * further results reach this view.
     */
    public void release() {
    	reflowPages.clearCaches();
    	ReflowManager.getInstance().setHandler((Handler)null);
    	ReflowManager.getInstance().setPdfCore((PDFCore)null);
    	ReflowManager.getInstance().setReflowEngine((TestReflowOnNative)null);
    	ReflowManager.getInstance().cancelAll();
    	ReflowManager.getInstance().clearCache();
    }
    
    /**
     * Unlike release, this keeps renderHandler registered and sets closing, so the next what=1
     * message still reaches the outer listener before the handler is detached.
     */
    public void stopReflow() {
    	reflowPages.clearCaches();
    	ReflowManager.getInstance().setPdfCore((PDFCore)null);
    	ReflowManager.getInstance().setReflowEngine((TestReflowOnNative)null);
    	ReflowManager.getInstance().cancelAll();
    	closing = true;
    	ReflowManager.getInstance().clearCacheAndNotify();
    }

    public void onResume() {
    	// Only cancels queued reflow work and does not redraw.
    	ReflowManager.getInstance().cancelAll();
    }
    
    public void refreshPage() {
    	// Drops every cached layout, then lays out again from the current page and redraws.
    	ReflowManager.getInstance().cancelAll();
    	reflowPages.clearCaches();
    	ReflowManager.getInstance().clearCache();
    	reflowPages.restartForward();
    	renderPage();
    }
    
    // 跳转至某页
	public void setCurrentPage(int pageIndex) {
		// Jumps to a page, restarts layout there and redraws at once.
		reflowPages.setCurrentIndex(pageIndex);
		reflowPages.restartForward();
		renderPage();
	}

    public int getCurrentIndex() {
    	// Returns 0 if reflowPages does not exist.
    	return reflowPages != null ? reflowPages.getCurrentIndex() : 0;
    }
    
	public void setMix(boolean isMix) {
		
	}

	/**
	 * Returns true whenever no screen count has been recorded for the current page, which also
	 * holds while that page is still being reflowed.
	 */
	public boolean isLastPage() {
		return !reflowPages.hasPageCount(reflowPages.getCurrentIndex());
	}
	
	public void showSpaceWarning() {
    	// Only one warning dialog is shown at a time; the callback clears the reference so that a
    	// later warning can appear.
    	if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = MessageDialog.createWithCallback(context, -1, 
            		R.string.main_shortcut_title, R.string.pdf_reflow_space_not_enough, 
            		-1, R.string.bt_ok, -1, 
            		new MessageDialogListener() {
                @Override
                public void onResult(int result, int from, boolean checked) {
                	progressDialog = null;
                }
            });
            progressDialog.show();
    	}
	}

}
