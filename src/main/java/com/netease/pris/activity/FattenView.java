/*
 * Shows one bookshelf group as a summary card: a title, counts of updated and unread books, a red
 * new-content dot, a first-run guide image and up to four book covers. setFattenData binds a
 * BookGroupNode, which fills the texts through setMutiInfo and the covers through
 * setGroupCoverInfo. Views are looked up in onFinishInflate, so the view must be inflated from
 * layout before any bind or theme call. Tapping the card opens the group dialog given to
 * setGroupPop, and tapping the read button starts ReadBookFattenActivity with the group's books
 * that still have something to read; both taps call markRead, which saves the group's newest
 * update time per user.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.b.subscribe.ToastUtils;
import com.netease.framework.SkinManager;
import com.netease.juvpris.R;
import com.netease.pris.activity.view.BookGroupDialog;
import com.netease.pris.activity.view.BookGroupMode;
import com.netease.pris.atom.data.Book;
import com.netease.pris.atom.data.DataReadBookFatten;
import com.netease.pris.atom.data.Group;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.model.BookLayout;
import com.netease.pris.cache.BookDao;
import com.netease.pris.fragments.widgets.BookGroupNode;
import com.netease.pris.fragments.widgets.HomeGroupItem;
import com.netease.pris.image.ClickGuard;
import com.netease.pris.imageview.BookShelfHelper;
import com.netease.pris.stat.EventTracker;
import com.netease.service.task.ServiceFacade;
import com.netease.settings.AppPrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FattenView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {

    private Context context;
    private View rootView;
    private RelativeLayout container;
    private ImageView guideView;
    private TextView titleText, authorText, progressText;
    private ImageView  readButton,newRemindIcon;
    /**
     * Dialog shown when the card is tapped; it stays null until setGroupPop is called, and while
     * null a card tap only tracks the click.
     */
    private BookGroupDialog groupPopup;
    /**
     * Node from the latest non-null setFattenData call; its children are the books that
     * getsubscribes and the dialog work on.
     */
    private BookGroupNode groupData;

    private HomeGroupItem groupItem;
    private RelativeLayout groupOneLayout, groupTwoLayout, groupThreeLayout,
            groupFourLayout;
    /**
     * The four cover slots in display order; child i of the group node goes to slot i, so at most
     * four covers show.
     */
    private List<RelativeLayout> groupLayouts;
    /**
     * Group item of the bound node, cast from getGroupItem; the read button and markRead read its
     * counts and newest update time, so a bind must happen before either is clicked.
     */
    private Group group;

    public FattenView(Context context) {
        // Delegates to the two-argument constructor, which already stores the context.
        this(context, null);
        this.context = context;
    }

    public FattenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public FattenView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * A null node hides the whole card, inner container included, and leaves the earlier groupData
     * in place; otherwise the card is shown and refilled from the node.
     */
    public void setFattenData(BookGroupNode node) {
        if (node != null) {
            setVisibility(View.VISIBLE);
            groupData = node;
            setMutiInfo(node);
            updateGuideVisibility();
        }else{
            setVisibility(View.GONE);
        }
        
    }
    
    private void updateGuideVisibility() {
         if(AppPrefs.hasClickedFattenKan()){//已点击过"看"  不再显示引导
             guideView.setVisibility(View.GONE);
         }else{
             guideView.setVisibility(View.VISIBLE);
         }
    }

    /**
     * Mirrors the visibility onto the inner container too, so it relies on container having been
     * found in onFinishInflate.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        container.setVisibility(visibility);
    }

    public void setGroupPop(BookGroupDialog pop) {
        groupPopup = pop;
    }

    /**
     * Collects the child views once after inflation and registers this view as click listener for
     * the whole card and the read button.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        rootView=findViewById(R.id.fatten_view);
        container=(RelativeLayout)findViewById(R.id.rl_container);
        guideView=(ImageView)findViewById(R.id.iv_guide);
        titleText = (TextView) findViewById(R.id.tv_title);
        authorText = (TextView) findViewById(R.id.author_or_newchapter);
        progressText = (TextView) findViewById(R.id.tv_progress_info);
        readButton = (ImageView) findViewById(R.id.view_fatten_read);
        newRemindIcon = (ImageView) findViewById(R.id.iv_new_remind);

        groupItem = (HomeGroupItem) findViewById(R.id.linearLayout_group);
        groupOneLayout = (RelativeLayout) findViewById(R.id.layout_group_one);
        groupTwoLayout = (RelativeLayout) findViewById(R.id.layout_group_two);
        groupThreeLayout = (RelativeLayout) findViewById(R.id.layout_group_three);
        groupFourLayout = (RelativeLayout) findViewById(R.id.layout_group_four);
        RelativeLayout[] groups = new RelativeLayout[] { groupOneLayout,
                groupTwoLayout, groupThreeLayout, groupFourLayout };
        groupLayouts = new ArrayList<RelativeLayout>();
        groupLayouts.addAll(Arrays.asList(groups));

        rootView.setOnClickListener(this);
        readButton.setOnClickListener(this);
    }

    /**
     * Texts and the red dot are only refreshed when the group id is the empty string or the node's
     * zone type is 2; for other groups the previous texts stay and only the covers are redrawn.
     * Example: stored time 100, group max update time 150 and 3 updated books show the dot and
     * "3"; after markRead stores 150 the dot stays off until the max update time passes 150.
     */
    public void setMutiInfo(final BookGroupNode node) {
        group = (Group) node.getGroupItem();
        if (("".equals(group.getGid()) || node.getZoneType() == 2)) {
            long lastUpdateTime = AppPrefs.getFattenUpdateTime(ServiceFacade
                    .getInstance().getUserName());// 获取最后读取时间
            titleText.setText(group.getGroup() + "");
            int newCount = group.getUpdateBookCount();// 最后读取时间内书的更新数
            int unReadCount = group.getUnReadCount();
            if ((group.getMaxUpdateTime() > lastUpdateTime) && (newCount > 0)) {// 点击书架一账本后,若账本内有更新,则显示红点
                newRemindIcon.setVisibility(View.VISIBLE);
            } else {// 点击"看"按钮后
                newRemindIcon.setVisibility(View.GONE);
            }
            // Zero or fewer updated books leaves the field blank instead of showing 0.
            if (newCount <= 0) {
                authorText.setText("");
            } else {
                authorText.setText(newCount + "");
            }

            // With nothing unread the progress line shows the all-read message rather than a
            // count.
            if (unReadCount <= 0) {
                progressText.setText(context.getResources().getString(
                        R.string.shelf_fatten_book_all_read));
            } else {
                progressText.setText((unReadCount) + "");
            }
        }
        setGroupCoverInfo(node);

    }

    /**
     * Every slot is hidden first so covers left from a larger earlier group do not linger; then
     * children 0 to 3 fill slots 0 to 3. A group of six books shows four covers, one of two shows
     * two, and a null child list shows none.
     */
    public void setGroupCoverInfo(BookGroupNode node) {
        List<BookGroupNode> children = node.getChildNodes();
        for (RelativeLayout grouplayoutone : groupLayouts) {
            grouplayoutone.setVisibility(View.GONE);
        }
        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                BookGroupNode book2 = children.get(i);
                Book book = (Book) book2.getGroupItem();
                if (i <= 3) {
                    RelativeLayout grouplayout = groupLayouts.get(i);
                    grouplayout.setVisibility(View.VISIBLE);
                    BookShelfHelper.bindBookView(grouplayout, book,
                           false, true, true);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps on the same view are dropped before any tracking or navigation.
        if(ClickGuard.isRapidClick(v)){
            return;
        }
        int id=v.getId();
        switch (id) {
            case R.id.fatten_view:
                EventTracker.trackFattenClick();
                EventTracker.trackPoint("", new String[0]);
                if (groupPopup != null) {
                    // The dialog is bound to the current node in Common mode on each tap, so it
                    // reflects the latest setFattenData.
                    groupPopup.bindGroup(groupData,BookGroupMode.Common);
                    groupPopup.show();
                    markRead();
                }
                break;

            case R.id.view_fatten_read:
                EventTracker.trackFattenButtonClick();
                // The toast only appears when the group reports no unread books and no child book
                // passes the getsubscribes filter; either one alone is enough to start reading.
                if ((group.getUnReadCount() <= 0)
                        && (getsubscribes().size() == 0)) {
                    ToastUtils.showToast(context,
                            R.string.shelf_fatten_has_no_new_content_read);
                } else {
                    // The filtered list is rebuilt here with fresh database lookups, stored in
                    // DataReadBookFatten's static state, and reading starts from its first entry.
                    DataReadBookFatten.setSubscribes(getsubscribes());
                    DataReadBookFatten.setIsReadBookFatten(true);
                    Subscribe subscribe = DataReadBookFatten
                            .getSubscribeByIndex(0);
                    if (null != subscribe) {
                        String userName = ServiceFacade.getInstance()
                                .getUserName();
                        BookLayout tmpBookLayout = BookDao.findBookRecord(
                                context, userName, subscribe.getId());
                        // A stored layout with columnCount 1 is reset to 0 and saved before the
                        // reader is launched.
                        if (tmpBookLayout != null
                                && tmpBookLayout.columnCount == 1) {
                            tmpBookLayout.columnCount = 0;
                            BookDao.updateBook(context, userName,
                                    subscribe.getId(), tmpBookLayout);
                        }
                        ReadBookFattenActivity.launch(context, subscribe);
                        EventTracker.trackPoint("",new String[]{});
                    }
                }
                // Runs whether or not reading started, so even the no-content toast clears the dot
                // and the guide.
                markRead();
                break;

            default:
                break;
        }
    }
    
    /**
     * Saves the group's newest update time for the current user, which setMutiInfo compares
     * against, and records the read-button flag so updateGuideVisibility keeps the guide hidden on
     * later binds.
     */
    private void markRead(){
        long maxUpdateTime = group.getMaxUpdateTime();
        AppPrefs.setFattenUpdateTime(ServiceFacade.getInstance()
                .getUserName(), maxUpdateTime);
        AppPrefs.setFattenKanClicked(true);//表示点击过"看"
        guideView.setVisibility(View.GONE);
        newRemindIcon.setVisibility(View.GONE);

    }

    /**
     * Builds the reading list from the bound node's children with one database lookup per book for
     * the current user. Pages read come from the stored startPage plus one when startPage is
     * positive, else from the book's own read count. Example: startPage 4 gives 5 read, and with
     * 12 in total that leaves 7 unread, so the book is kept.
     */
    private List<Subscribe> getsubscribes() {
        List<BookGroupNode> nodeBooks = groupData.getChildNodes();
        List<Subscribe> subscribes = new ArrayList<Subscribe>();
        for (BookGroupNode node2 : nodeBooks) {
            Book book = (Book) node2.getGroupItem();
            BookLayout tmpBookLayout = BookDao.findBookRecord(context,
                    ServiceFacade.getInstance().getUserName(), book.getId());
            int readCont = 0;
            if (tmpBookLayout != null) {
                if (tmpBookLayout.startPage > 0) {
                    readCont = tmpBookLayout.startPage + 1;
                } else {
                    readCont = book.getmReadCount();
                }
            } else {
                readCont = book.getmReadCount();
            }
            int unReadCount = book.getmTotalCount() - readCont;
            // fully read books with no new updates and no unread chapters are skipped
            if (tmpBookLayout != null
                    && (tmpBookLayout.spacing * 100 == 100)
                    && (book.getUpdateTime() <= book.getLocalUpdateTime() || book
                            .getmUpdateCount() <= 0) && unReadCount <= 0) {
                continue;
            }
            subscribes.add(book.getSubscribe());
        }
        return subscribes;
    }

    @Override
    public boolean onLongClick(View v) {
          return false;
    }
    /**
     * Re-reads every color and drawable from SkinManager, so calling it after a skin change
     * repaints the card; it needs the views from onFinishInflate.
     */
    public void applyTheme(){
        rootView.setBackgroundColor(SkinManager.getInstance(context).getSkinColor(R.color.color_ffffff));
        guideView.setImageDrawable(SkinManager.getInstance(context).getSkinDrawable(R.drawable.pic_fatten_tips));
        container.setBackgroundColor(SkinManager.getInstance(context).getSkinColor(R.color.color_fff5ea));
        groupItem.setBackgroundColor(SkinManager.getInstance(context).getSkinColor(R.color.color_ffecd7));
        titleText.setTextColor(SkinManager.getInstance(context).getSkinColor(R.color.color_6c6358));
        newRemindIcon.setImageDrawable(SkinManager.getInstance(context).getSkinDrawable(R.drawable.message_newcount_bg));
        authorText.setTextColor(SkinManager.getInstance(context).getSkinColor(R.color.color_aba59a));
        progressText.setTextColor(SkinManager.getInstance(context).getSkinColor(R.color.color_807a73));
        readButton.setBackgroundDrawable(SkinManager.getInstance(context).getSkinDrawable(R.drawable.btn_fatten_read_normal));
    }

}
