/*
 * Full-screen popup that lists recommended books in a three-column grid, lets the user toggle each
 * one, and on the add button passes every selected book not already on the shelf to subscribeBook.
 * When shown, the host window's alpha is animated from 1.0 to 0.5 over 300 ms, and it is reset to
 * 1.0 on dismiss. The popup owns the books list that item taps index into and pushes it to the
 * adapter after each change; the constructor starts it empty and show fills it.
 */
package com.netease.library.ui.recommend.popup;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.juvpris.R;
import com.netease.library.ui.recommend.adapter.OnItemClickListener;
import com.netease.library.ui.recommend.adapter.RecommendAdapter;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.activity.view.FloatAnimator;
import com.netease.pris.activity.view.FloatAnimatorListener;
import com.netease.pris.atom.data.Book;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.fragments.ShelfManager;
import com.netease.pris.stat.EventTracker;

import java.util.ArrayList;

public class RecommendPopupWindow extends PopupWindow implements View.OnClickListener {
    private final TextView tagView, titleView;
    final RecommendAdapter adapter;
    private final View anchorView;
    final Window window;
    /**
     * Obtained once in the constructor; this same object is changed and passed back to
     * setAttributes by the animation and by restoreWindowAlpha.
     */
    final WindowManager.LayoutParams windowParams;

    /**
     * Null until the first show; kept so restoreWindowAlpha can cancel it.
     */
    private FloatAnimator animator = null;
    /**
     * Holds the same Book objects as the adapter's list, in the same order, so an adapter position
     * indexes this list directly.
     */
    final ArrayList<Book> books = new ArrayList<Book>();


    public RecommendPopupWindow(View anchorView, Window window) {
        Context context = anchorView.getContext();

        this.window = window;
        this.windowParams = window.getAttributes();

        this.anchorView = anchorView;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(context.getResources().getDrawable(R.color.transparent));
        setAnimationStyle(R.style.AnimationPopup);

        View contentView = LayoutInflater.from(context).inflate(R.layout.view_book_shelf_recommend_pop, null);
        setContentView(contentView);

        // A tap on the outer layout, outside the content, dismisses the popup.
        contentView.findViewById(R.id.book_shelf_recommend_window_layout).setOnClickListener(this);
        // Setting even a null listener makes the content clickable, so taps inside it are consumed
        // instead of reaching the outer layout and dismissing.
        contentView.findViewById(R.id.book_shelf_recommend_view_content).setOnClickListener(null);

        this.tagView = (TextView) contentView.findViewById(R.id.book_shelf_recommend_tag);
        this.titleView = (TextView) contentView.findViewById(R.id.book_shelf_recommend_title);

        ImageView closeBtn = (ImageView) contentView.findViewById(R.id.book_shelf_recommend_close);
        TextView addBtn = (TextView) contentView.findViewById(R.id.book_shelf_recommend_add_book_shelf);

        closeBtn.setOnClickListener(this);
        addBtn.setOnClickListener(this);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
        // The list is still empty here; show fills it.
        adapter = new RecommendAdapter(context, books);

        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.book_shelf_recommend_book_recyclerView);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);

        adapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Flips the shared Book's flag and re-copies the list into the adapter, which
                // rebinds all cells so the icons update.
                Book book = books.get(position);
                book.setIsSelected(!book.isSelected());
                adapter.setBooks(books);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.book_shelf_recommend_window_layout:
            case R.id.book_shelf_recommend_close:
                EventTracker.trackPoint("", new String[0]);
                dismiss();
                break;
            case R.id.book_shelf_recommend_add_book_shelf:
                EventTracker.trackPoint("", new String[0]);

                for (Book book : books) {
                    // Books already on the shelf are skipped even if selected, and unselected
                    // books are ignored.
                    if (book.isSelected() && !ShelfManager.containsBook(book.getId())) {
                        subscribeBook(book);
                    }
                }
                dismiss();
                break;
        }
    }

    private void subscribeBook(Book book) {
        Subscribe subscribe = new Subscribe(book.getId());
        PrisTaskManager.getInstance().queueSubscribeRemoval(subscribe);
    }

    public void show(String tag, String title, ArrayList<Book> books) {
        showAtLocation(anchorView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // Replaced on each show; restores full window alpha however the popup is dismissed.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                restoreWindowAlpha();
            }
        });
        startAlphaAnimation();

        this.tagView.setText(tag);
        this.titleView.setText(title);
        // Because the list is cleared before copying, passing this popup's own books field would
        // leave it empty.
        this.books.clear();
        this.books.addAll(books);
        adapter.setBooks(books);
    }

    /**
     * Cancels a running dim animation first, so a later update cannot set the alpha back below 1.0
     * after the reset.
     */
    final void restoreWindowAlpha() {
        if (animator != null) {
            if (animator.isRunning()) {
                animator.cancel();
            }
        }
        windowParams.alpha = 1.0f;
        window.setAttributes(windowParams);
    }

    private void startAlphaAnimation() {
        animator = FloatAnimator.ofFloat(1.0f, 0.5f);
        animator.setDuration(300L);

        animator.start();
        animator.addUpdateListener(new FloatAnimatorListener() {
            @Override
            public void onAnimationUpdate(FloatAnimator animation) {
                // Each frame writes the animated value, between 1.0 and 0.5, into the window
                // params and reapplies them.
                windowParams.alpha = ((Float) animation.getAnimatedValue());
                window.setAttributes(windowParams);
            }
        });
    }
}
