package com.netease.pris.app;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.os.IBinder;
import android.view.View;

import com.netease.framework.ActivityStack;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.atom.data.DataCenter;
import com.netease.pris.book.manager.PluginManager;
import com.netease.pris.config.PrisConfig;
import com.netease.pris.image.ClickGuard;
import com.netease.pris.msgcenter.MsgCenterManager;
import com.netease.pris.protocol.UrlConstants;
import com.netease.pris.provider.BookDatabaseHelper;
import com.netease.pris.provider.PrisDatabaseHelper;
import com.netease.pris.provider.offline.OfflineDatabaseHelper;
import com.netease.pris.provider.tmp.TmpDatabaseHelper;
import com.netease.pris.push.PushManagerService;
import com.netease.pris.social.SocialTaskManager;
import com.netease.pris.wxapi.WXEntryActivity;
import com.netease.pris.wxapi.WXSendCallback;
import com.netease.service.sync.BookCloudSyncTask;
import com.netease.service.task.ServiceFacade;
import com.netease.settings.AppPrefs;
import com.privilin.hmcp.AppConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;

import static org.robolectric.Shadows.shadowOf;

/**
 * The application of the tests (robolectric.properties): PrisApp, started as in the main process of a
 * device, where the application info names the package as the process (Robolectric leaves it null, so
 * PrisApp would skip its main-process start). Each test's application starts as a new process would:
 * no user data loaded yet, nobody signed in, none of the databases, activities or task listeners of
 * an earlier test's application (the process singletons that hold them are forgotten before the
 * application attaches), and the server setting at its default, here a loopback server of this JVM
 * that answers 503 (service unavailable) to everything. The push service, whose client dials fixed
 * push hosts, is not bindable. onCreate returns once the start's background task has run and the
 * requests it queued have had their answers, and forgets the services the start started.
 */
public class TestPrisApp extends PrisApp {

    /** Paths the loopback server was asked for since the application was created. */
    public static final List<String> asked = new CopyOnWriteArrayList<String>();
    private static HttpServer server;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        try {
            forgetEarlierApplication();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Forgets what the JVM's statics keep of an earlier test's application, as a new process has none
     * of it: the service facade with its signed-in user and request queues (released: its workers
     * stop, and the next one reads the stored sign-in of this application, none), the server
     * addresses and settings read once and cached, the open database helpers (closed), the live
     * activities, the task managers with their listeners, the plug-in list, the screens waiting for
     * WeChat's answer, the last tap the fast-tap guard saw and the book cloud sync's running flag.
     */
    private static void forgetEarlierApplication() throws Exception {
        ServiceFacade facade = (ServiceFacade) forget(ServiceFacade.class, "instance");
        if (facade != null) {
            facade.release();
        }
        set(PrisConfig.class, "cache", new HashMap<String, String>());
        set(PrisConfig.class, "loaded", false);
        forget(AppConfig.class, "serverUrl");
        for (String name : new String[] {"bookCapability", "easyEyeText", "easyEyeHint"}) {
            forget(AppPrefs.class, name);
        }
        for (String name : new String[] {"cachedTime", "serviceUrlUpdated", "newPushCount", "newMsgCount",
                "newCmtCount", "newFlwCount"}) {
            set(AppPrefs.class, name, -1);
        }
        set(AppPrefs.class, "countLimits", new HashMap<String, Integer>());
        forget(PrisDatabaseHelper.class, "instance");
        forget(BookDatabaseHelper.class, "sInstance");
        forget(TmpDatabaseHelper.class, "instance");
        forget(OfflineDatabaseHelper.class, "instance");
        forget(ActivityStack.class, "instance");
        forget(PrisTaskManager.class, "instance");
        forget(SocialTaskManager.class, "instance");
        forget(MsgCenterManager.class, "instance");
        forget(PluginManager.class, "instance");
        set(WXEntryActivity.class, "callbacks", new HashSet<WXSendCallback>());
        set(ClickGuard.class, "lastClickTime", 0L);
        set(ClickGuard.class, "lastViewId", View.NO_ID);
        set(BookCloudSyncTask.class, "syncing", false);
    }

    /** Sets a static field to null and returns what it held; a database helper it held is closed. */
    private static Object forget(Class<?> c, String name) throws Exception {
        Object held = set(c, name, null);
        if (held instanceof SQLiteOpenHelper) {
            ((SQLiteOpenHelper) held).close();
        }
        return held;
    }

    /** Sets a static field and returns what it held. */
    private static Object set(Class<?> c, String name, Object value) throws Exception {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        Object held = field.get(null);
        field.set(null, value);
        return held;
    }

    @Override
    public void onCreate() {
        asked.clear();
        String url = "http://127.0.0.1:" + startServer().getAddress().getPort();
        UrlConstants.EASYREAD_URL = url;
        UrlConstants.EASYREAD_HTTPS_URL = url;
        getApplicationInfo().processName = getPackageName();
        shadowOf(this).declareComponentUnbindable(new ComponentName(this, PushManagerService.class));
        DataCenter.destory();
        super.onCreate();
        try {
            CountDownLatch started = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(started::countDown);
            if (!started.await(30, TimeUnit.SECONDS)) {
                throw new IllegalStateException("the start's background task did not end");
            }
            for (int i = 0, idle = 0; i < 3000 && idle < 5; i++, idle = requestsIdle() ? idle + 1 : 0) {
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        shadowOf(this).clearStartedServices();
    }

    /** Whether the service's task queue and its HTTP workers are all idle. */
    private static boolean requestsIdle() throws Exception {
        ServiceFacade facade = ServiceFacade.getInstance();
        ThreadPoolExecutor executor = (ThreadPoolExecutor) field(field(facade, "mainQueue"), "executor");
        if (executor.getActiveCount() > 0 || !executor.getQueue().isEmpty()) {
            return false;
        }
        List<?> workers = (List<?>) field(field(facade, "mainPool"), "workers");
        synchronized (workers) {
            for (Object worker : workers) {
                if ((Boolean) field(worker, "working")) {
                    return false;
                }
            }
        }
        return true;
    }

    private static Object field(Object object, String name) throws Exception {
        for (Class<?> c = object.getClass(); ; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }

    /** For a test that serves the push client itself: binding the push service hands in the binder. */
    public static void servePushService(Application app, IBinder binder) throws Exception {
        ComponentName push = new ComponentName(app, PushManagerService.class);
        Method unbindable = ShadowInstrumentation.class.getDeclaredMethod("getUnbindableComponents");
        unbindable.setAccessible(true);
        ((List<?>) unbindable.invoke(Shadow.extract(ShadowInstrumentation.getInstrumentation()))).remove(push);
        shadowOf(app).setComponentNameAndServiceForBindService(push, binder);
    }

    private static synchronized HttpServer startServer() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    asked.add(exchange.getRequestURI().getPath());
                    exchange.sendResponseHeaders(503, -1);
                    exchange.close();
                }
            });
            server.start();
        }
        return server;
    }
}
