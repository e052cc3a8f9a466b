package com.netease.pris.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.netease.b.subscribe.OpenBookController;
import com.netease.b.subscribe.ShareTextHelper;
import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.ResultHandler;
import com.netease.pris.activity.ReadBookActivity;
import com.netease.pris.activity.adapter.BookShelfAdapter;
import com.netease.pris.activity.adapter.BookShelfGridAdapter;
import com.netease.pris.activity.view.BookAddMenu;
import com.netease.pris.activity.view.BookGroupDialog;
import com.netease.pris.activity.view.GroupPopupWindow;
import com.netease.pris.activity.view.OperatePopupWindow;
import com.netease.pris.activity.view.ShelfModelListener;
import com.netease.pris.atom.data.Book;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.model.BookLayout;
import com.netease.pris.cache.BookDao;
import com.netease.pris.cache.ReadHistoryStore;
import com.netease.pris.fragments.widgets.BookGroupNode;
import com.netease.pris.imageview.BookShelfHelper;
import com.netease.pris.offline.ProcessListener;
import com.netease.pris.stat.EventTracker;
import com.netease.service.request.ResultHolder;
import com.netease.service.task.ServiceFacade;
import com.netease.settings.AppPrefs;

import java.util.LinkedList;
import java.util.List;

/**
 * The shelf node of the main screen: the books and groups that ShelfManager builds, in the order
 * of their zones, as a list (shelf model 1) or as a grid of covers (model 2), reloaded when the
 * shelf changes. A tapped book opens in its reader (downloaded first when its file isn't there), a
 * tapped group in its group dialog.
 */
public class ShelfFragment extends BaseMessageFragment implements ShelfModelListener, View.OnClickListener,
        BookClickListener, PlayClickListener {
    /** True while the shelf is being refreshed from the server; the rows and the add menu wait for it. */
    public static boolean isRefreshing = false;

    ListView listView;
    GridView gridView;
    BookShelfAdapter listAdapter;
    BookShelfGridAdapter gridAdapter;
    List<BookGroupNode> items;
    /** The menu the title bar's "add more" button drops (import, wifi, manage, model). */
    BookAddMenu addMenu;
    /** The groups a book of the shelf can be moved into: the "choose group" entry of its menu. */
    GroupPopupWindow groupPopup;
    /** Downloads a tapped book whose file isn't there, its progress in a popup over the shelf, then opens it. */
    OpenBookController openController;

    private final ResultHandler shelfListener = new ResultHandler() {
        @Override
        public void notifyServiceCallback(int id, ResultHolder result) {
            // 48 update, 49 refresh and 23 sort are posted by ShelfManager when the shelf changes
            if (result != null && (result.code == 48 || result.code == 49 || result.code == 23)) {
                reload();
            }
        }

        /** A download the shelf started marks its book's record done, as the book page does. */
        @Override
        public void notifyData(int id, Object obj) {
            BookLayout record = downloadIds.remove(Integer.valueOf(id)) ? findRecord(obj) : null;
            if (record != null) {
                record.marginTop = 1;
                BookDao.updateBook(ShareTextHelper.getContext(), ServiceFacade.getInstance().getUserName(), (String) obj, record);
            }
        }

        /** A failed one keeps its progress as a negative weight: the bar shows it at the next try. */
        @Override
        public void notifyDataError(int id, int code, Object obj) {
            BookLayout record = downloadIds.remove(Integer.valueOf(id)) ? findRecord(obj) : null;
            if (record != null && record.weight > 0.0f) {
                record.weight = -1.0f * record.weight;
                BookDao.updateBook(ShareTextHelper.getContext(), ServiceFacade.getInstance().getUserName(), (String) obj, record);
            }
        }
    };

    /** The downloads the rows' and cells' menus started. */
    private final LinkedList<Integer> downloadIds = new LinkedList<Integer>();

    private static BookLayout findRecord(Object bookId) {
        return bookId instanceof String ? BookDao.findBookRecord(ShareTextHelper.getContext(),
                ServiceFacade.getInstance().getUserName(), (String) bookId) : null;
    }

    private final Handler handler = new Handler();

    /**
     * A book's download moves its bar in the rows and cells shown: its progress comes as text
     * "bookId|percent|chapterId|catalogOnly", its end (7 success, 2 failure) as its Subscribe and
     * hides the bar, fading on success. Reports come off the UI thread.
     */
    private final ProcessListener offlineListener = new ProcessListener() {
        @Override
        public int onStatusChanged(final int status, final Object data) {
            if (!(data instanceof String) && !(data instanceof Subscribe)) {
                return 0;
            }
            final String[] ss = data instanceof String ? ((String) data).split("\\|") : null;
            final String bookId = ss != null ? ss[0] : ((Subscribe) data).getId();
            final int percent = ss != null ? Integer.parseInt(ss[1]) : 0;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; listView != null && i < listView.getChildCount(); i++) {
                        if (ss != null) {
                            listAdapter.setProgress(listView.getChildAt(i), bookId, percent);
                        } else {
                            listAdapter.resetProgress(listView.getChildAt(i), bookId, status == 7);
                        }
                    }
                    for (int i = 0; gridView != null && i < gridView.getChildCount(); i++) {
                        if (ss != null) {
                            gridAdapter.showProgress(gridView.getChildAt(i), bookId, percent);
                        } else {
                            gridAdapter.hideProgress(gridView.getChildAt(i), bookId, status == 7);
                        }
                    }
                }
            });
            return 0;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PrisTaskManager.getInstance().addListener(shelfListener);
        PrisTaskManager.getInstance().addOfflineCallback(offlineListener);
        openController = new OpenBookController(getActivity(), null, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getActivity());
        listView.setDivider(null);
        listView.setCacheColorHint(0);
        OperatePopupWindow menu = new OperatePopupWindow(listView, getActivity().getWindow());
        listAdapter = new BookShelfAdapter(getActivity(), menu, this);
        gridAdapter = new BookShelfGridAdapter(getActivity(), menu, this);
        listAdapter.setClickListener(this);
        listAdapter.setSpeechClickListener(this);
        listAdapter.setPendingDownloadIds(downloadIds);
        gridAdapter.setDownloadIds(downloadIds);
        gridAdapter.setClickListener(this);
        gridAdapter.setPlayListener(this);
        BookGroupDialog groupDialog = new BookGroupDialog(getActivity(), R.style.full_screem_dialog);
        groupDialog.setBookListener(this);
        groupDialog.setSelectionListener(this);
        listAdapter.setActionPopup(groupDialog);
        gridAdapter.setDialog(groupDialog);
        groupPopup = new GroupPopupWindow(listView, getActivity().getWindow());
        // onResume reads the shelf into them
        listView.setAdapter(listAdapter);
        gridView = new GridView(getActivity());
        gridView.setNumColumns(3); // the cover width BookShelfGridAdapter computes is a third of the screen
        gridView.setAdapter(gridAdapter);
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        ImageView moreButton = new ImageView(getActivity()); // the title bar's "add more" button
        moreButton.setImageResource(android.R.drawable.ic_input_add);
        moreButton.setOnClickListener(this);
        root.addView(moreButton);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(gridView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        showModel(AppPrefs.getCurrentShelfModel());
        return root;
    }

    /** The "add more" button drops the add menu, whose model entry comes back to onShelfModelChanged. */
    @Override
    public void onClick(View v) {
        EventTracker.trackMbAddMoreClick();
        if (addMenu == null) {
            addMenu = new BookAddMenu(getActivity());
            addMenu.setShelfModelListener(this);
            addMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    addMenu.restoreWindow();
                }
            });
        }
        addMenu.show(v);
    }

    @Override
    public void onResume() {
        super.onResume();
        reload();
    }

    @Override
    public void onDestroy() {
        PrisTaskManager.getInstance().removeListener(shelfListener);
        PrisTaskManager.getInstance().removeOfflineCallback(offlineListener);
        openController.destroy();
        super.onDestroy();
    }

    @Override
    public void onShelfModelChanged(int model) {
        if (listView == null) {
            return;
        }
        showModel(model);
        reload();
    }

    /** Model 1 shows the list, model 2 the grid of covers. */
    private void showModel(int model) {
        listView.setVisibility(model == 1 ? View.VISIBLE : View.GONE);
        gridView.setVisibility(model == 1 ? View.GONE : View.VISIBLE);
    }

    /** Reads the shelf again, sorts it into its zones and shows it in both adapters. */
    public void reload() {
        if (listView == null) {
            return;
        }
        // applyZones keeps the zones' order in ShelfManager.shelfItems, which the manager
        // (BookManagerActivity) lists; the row menu's zone moves find the shelf's own nodes in the zones
        items = ShelfManager.applyZones(ShelfManager.reloadZones(ShelfManager.buildBookViews()));
        listAdapter.setItems(items);
        gridAdapter.setItems(items);
        listAdapter.notifyDataSetChanged();
        gridAdapter.notifyDataSetChanged();
    }

    /** A tapped book opens in its reader without reading aloud. */
    @Override
    public void onBookClick(BookGroupNode node, View view) {
        open(node, view, null);
    }

    /** The play control of a book closed while read aloud opens it reading aloud on from where it stopped. */
    @Override
    public void onPlayClick(BookGroupNode node, View view) {
        open(node, view, new Intent().putExtra(ReadBookActivity.EXTRA_SPEECH, true));
    }

    /** Opens the book in its reader, through the intent if given; one whose file isn't there yet is downloaded first. */
    private void open(BookGroupNode node, View view, Intent intent) {
        Subscribe book = ((Book) node.getGroupItem()).getSubscribe();
        if (book.getBookStatusAndCheckBookFile() == 8) {
            openController.setAnchorView(view);
            openController.setBook(book);
            return;
        }
        if (intent == null) {
            BookShelfHelper.openBook(getActivity(), book);
        } else {
            ReadHistoryStore.recordSubscribe(book); // as openBook does
            BookShelfHelper.openBookReaderWithIntent(getActivity(), book, intent);
        }
    }

    /** The "choose group" entry (index 2) of a row's menu: the groups the book can move into. */
    public void onItemOperated(BookGroupNode node) {
        groupPopup.setGroups(ShelfManager.getMovableGroups(ShelfManager.getAllZoneItems(), node),
                ShelfManager.getChildrenForSelection(node, node.isChecked()));
        groupPopup.show(false);
    }
}
