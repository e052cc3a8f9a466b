package com.netease.pris.app;

import android.app.Application;
import android.content.ComponentName;
import android.os.AsyncTask;
import android.os.IBinder;

import com.netease.pris.atom.data.DataCenter;
import com.netease.pris.protocol.UrlConstants;
import com.netease.pris.provider.PrisDatabaseHelper;
import com.netease.pris.push.PushManagerService;
import com.netease.service.task.ServiceFacade;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * The application of the tests (robolectric.properties): PrisApp, started as in the main process of a
 * device, where the application info names the package as the process (Robolectric leaves it null, so
 * PrisApp would skip its main-process start). Each test's application starts as a new process would:
 * no user data loaded yet, and the server setting at its default, here a loopback server of this JVM
 * that answers 503 (service unavailable) to everything. The push service, whose client dials fixed
 * push hosts, is not bindable. onCreate returns once the start's background task has run and the
 * requests it queued have had their answers, and forgets the services the start started.
 */
public class TestPrisApp extends PrisApp {

    /** Paths the loopback server was asked for since the application was created. */
    public static final List<String> asked = new CopyOnWriteArrayList<String>();
    private static HttpServer server;

    @Override
    public void onCreate() {
        asked.clear();
        String url = "http://127.0.0.1:" + startServer().getAddress().getPort();
        UrlConstants.EASYREAD_URL = url;
        UrlConstants.EASYREAD_HTTPS_URL = url;
        getApplicationInfo().processName = getPackageName();
        shadowOf(this).declareComponentUnbindable(new ComponentName(this, PushManagerService.class));
        DataCenter.destory();
        // a new process opens its own database
        ReflectionHelpers.setStaticField(PrisDatabaseHelper.class, "instance", null);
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
