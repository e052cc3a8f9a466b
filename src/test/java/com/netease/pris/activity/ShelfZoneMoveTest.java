package com.netease.pris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.atom.data.Book;
import com.netease.pris.atom.data.DataCenter;
import com.netease.pris.book.manager.TocCache;
import com.netease.pris.cache.SubscribeDbManager;
import com.netease.pris.fragments.ShelfManager;
import com.netease.pris.fragments.widgets.BookGroupNode;
import com.netease.service.task.ServiceFacade;
import com.netease.settings.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * A shelf row's long-press menu moves an old book into the recent zone. The main screen's store
 * asks the loopback server, which finds nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ShelfZoneMoveTest extends LoopbackScreenTest {

    private static int rowOf(ListAdapter adapter, String title) {
        List<BookGroupNode> nodes = new ArrayList<BookGroupNode>();
        for (int row = 0; row < adapter.getCount(); row++) {
            nodes.add((BookGroupNode) adapter.getItem(row));
        }
        return indexOf(nodes, title);
    }

    private static int indexOf(List<BookGroupNode> nodes, String title) {
        for (int i = 0; i < nodes.size(); i++) {
            if (nodes.get(i).getGroupItem().getTitle().equals(title)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void theRowMenuMovesABookIntoTheRecentZone() throws Exception {
        DataCenter.init(ServiceFacade.getInstance().getUserName());
        for (final String name : new String[] {"zoned0", "zoned1"}) {
            final File file = new File(Environment.getExternalStorageDirectory(), name + ".txt");
            FileWriter writer = new FileWriter(file);
            writer.write("Text of " + name);
            writer.close();
            PrisTaskManager.getInstance().getTaskForKey(file.getPath());
            LocalBookImportTest.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return SubscribeDbManager.findLocalBook(TocCache.fileHash(file.getPath())) != null;
                }
            });
        }
        AppPrefs.setCurrentShelfModel(1); // rows
        ActivityController<MainGridActivity> screen = Robolectric.buildActivity(MainGridActivity.class,
                MainGridActivity.createIntent(RuntimeEnvironment.getApplication())).setup();
        MainGridActivity main = screen.get();
        main.getActionBar().selectTab(main.getActionBar().getTabAt(1));
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = (ListView) ((ViewGroup) main.pagerAdapter.getFragment(1).getView()).getChildAt(1);
        int row = rowOf(rows.getAdapter(), "zoned1");
        BookGroupNode node = (BookGroupNode) rows.getAdapter().getItem(row);
        assertEquals(0, node.getZoneType2());

        rows.getAdapter().getView(row, null, rows).performLongClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        ListView entries = (ListView) menu.getContentView().findViewById(R.id.operate_listv);
        View top = entries.getAdapter().getView(0, null, entries); // 置顶, index 1
        top.performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the refresh event reloads the shelf

        assertEquals(1, ((Book) node.getGroupItem()).getZoneType());
        List<BookGroupNode> zones = ShelfManager.getAllZoneItems(); // recent zone, then old zone
        int moved = indexOf(zones, "zoned1");
        int stayed = indexOf(zones, "zoned0");
        assertEquals(1, zones.get(moved).getZoneType2());
        assertTrue(moved < stayed);
        assertEquals(0, zones.get(stayed).getZoneType2());
        screen.pause().stop().destroy(); // off the activity stack, which later tests read
    }
}
