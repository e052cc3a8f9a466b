/*
 * Shows a store module as a title bar, an optional "more" link, an optional refresh switch and a
 * vertical list of book rows. onFinishInflate looks up the child views once, and bindItem then
 * fills them from a CenterModule, reusing the existing rows where it can. Clicks on rows and on
 * the title bar pass that view's tag to itemClickListener. A click on the switch shows the
 * progress spinner and hands back the bound module and position. Until bindItem has run, module
 * stays null and position stays -1, and those are the values a switch click sends.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.framework.SkinManager;
import com.netease.juvpris.R;
import com.netease.pris.atom.data.CenterModule;
import com.netease.pris.atom.data.Subscribe;

import java.util.List;

public class BookStoreBooksLinearView extends CenterModuleItemLayout implements OnClickListener {
    /**
     * Sent back together with module when the refresh switch is clicked, so the listener knows
     * which slot to reload.
     */
    private int position = -1;
    private CenterModule module;
    private TextView moreContent;
    private ProgressBar refreshProgress;
    private ImageView refreshImage;
    private TextView switchButton;
    private View titleBar;
    private View switchLayout;
    private LayoutInflater inflater;
    private LinearLayout linksLayout;
    private TextView moduleName;

    public BookStoreBooksLinearView(Context context) {
        super(context);
    }

    public BookStoreBooksLinearView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child views exist only after inflation finishes, so the lookups run here and not in
        // the constructors.
        initViews();
    }

    private void initViews() {

        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        linksLayout = (LinearLayout) findViewById(R.id.links_layout);
        moduleName = (TextView) findViewById(R.id.module_name);
        moreContent = (TextView) findViewById(R.id.more_content);
        titleBar = findViewById(R.id.title_bar);
        switchLayout = findViewById(R.id.switch_layout);
        switchLayout.setOnClickListener(this);
        switchButton = (TextView) findViewById(R.id.switch_btn);
        refreshImage = (ImageView) findViewById(R.id.refresh_image);
        refreshProgress = (ProgressBar) findViewById(R.id.refresh_progress);
        // The spinner drawable comes from SkinManager, so the loading animation follows the
        // current skin.
        refreshProgress.setIndeterminateDrawable(SkinManager.getInstance(getContext()).getSkinDrawable(
            R.drawable.guess_you_like_loading));
    }

    /**
     * A null module leaves the view exactly as the last bind left it.
     */
    @Override
    public void bindItem(CenterModule data, int pos) {
        if (data != null) {
            final CenterModule category = data;
            module = data;
            this.position = pos;

            // Each bind resets the switch to its idle icon, so a spinner started by a switch click
            // ends once the new data is bound.
            refreshImage.setVisibility(View.VISIBLE);
            refreshProgress.setVisibility(View.GONE);

            // An empty name keeps whatever title text an earlier bind set.
            if (!TextUtils.isEmpty(category.getName())) {
                moduleName.setText(category.getName());
            }

            final List<Subscribe> books = category.getBooks();
            // If the book list is null or empty, everything below is skipped: the more link, the
            // switch and the old rows all stay as the previous bind left them.
            if (books != null && books.size() != 0) {
                final int len = category.getBooks().size();

                // The more link appears only when both its label and its URL are non-empty. The
                // title bar's tag then holds the sub-category that onClick forwards.
                if (!TextUtils.isEmpty(category.getMoreName())
                        && !TextUtils.isEmpty(category.getUrl())) {
                    moreContent.setVisibility(View.VISIBLE);
                    moreContent.setText(category.getMoreName());
                    titleBar.setTag(category.getSubCenterCategory());
                    titleBar.setOnClickListener(this);
                } else {
                    moreContent.setVisibility(View.GONE);
                    // Removing the listener makes the title bar ignore taps while the link is
                    // hidden.
                    titleBar.setOnClickListener(null);
                }

                if (!TextUtils.isEmpty(category.getRefreshName())
                        && !TextUtils.isEmpty(category.getRefreshUrl())) {
                    switchLayout.setVisibility(View.VISIBLE);
                    switchButton.setText(category.getRefreshName());
                } else {
                    switchLayout.setVisibility(View.GONE);
                }

                if (len == 0) {
                    linksLayout.removeAllViews();
                    return;
                }

                // Existing rows are reused and the count is trimmed or grown to match. For
                // example, 3 rows and 5 books inflate 2 more rows, while 5 rows and 2 books remove
                // the 3 rows starting at index 2. Every remaining row is then rebound.
                int count = linksLayout.getChildCount();
                if (count > 0) {
                    if (len > count) {
                        for (int i = count; i < len; i++) {
                            BooksLinearItem bookItem = (BooksLinearItem) inflater.inflate(
                                    R.layout.books_linear_item, linksLayout, false);
                            linksLayout.addView(bookItem);
                        }
                    }

                    if (len < count) {
                        linksLayout.removeViews(len, count - len);
                    }

                    // This loop gives each of the len rows books.get(i), and unlike the first fill
                    // below it does not skip null entries.
                    for (int i = 0; i < len; i++) {
                        final Subscribe book = books.get(i);
                        final BooksLinearItem bookItem = (BooksLinearItem) linksLayout
                                .getChildAt(i);
                        bookItem.setData(book);
                        bookItem.setTag(book);
                        bookItem.setOnClickListener(this);
                    }

                } else {

                    // First fill: a null book gets no row, so the layout can end up with fewer
                    // children than the list has entries.
                    for (int i = 0; i < len; i++) {
                        final Subscribe book = books.get(i);
                        if (book != null) {
                            BooksLinearItem bookItem = (BooksLinearItem) inflater.inflate(
                                    R.layout.books_linear_item, linksLayout, false);
                            linksLayout.addView(bookItem);
                            // 设置item回调
                            bookItem.setData(book);
                            bookItem.setTag(book);
                            bookItem.setOnClickListener(this);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {

        // The switch is recognised by its id. Any other sender, a book row or the title bar, is
        // handled through its tag.
        if (R.id.switch_layout == v.getId()) {
            if (itemClickListener != null) {
                // The spinner stays visible until the next bindItem resets it.
                refreshImage.setVisibility(View.GONE);
                refreshProgress.setVisibility(View.VISIBLE);
                itemClickListener.onItemChanged(module, position);
            }
        } else {
            if (itemClickListener != null) {
                // The tag is a Subscribe when a row was clicked, or the module's SubCenterCategory
                // when the title bar was clicked.
                itemClickListener.onItemChanged(v.getTag());
            }
        }
    }
}
