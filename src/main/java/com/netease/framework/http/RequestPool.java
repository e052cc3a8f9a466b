/*
 * Runs BaseRequest tasks on WorkerThread objects that take them from a shared TaskQueue and send
 * them through one lazily created HttpClient. Workers fill pendingByKey so that cancelable
 * requests with the same full URL and suffix hit the network once; removePending later hands back
 * the waiting group and completeBatch re-queues it when needed. enqueue and setGroupPriority may
 * start one TemporaryWorker when the low priority byte is 4 and no worker is idle. shutdown sets
 * stopped, which worker loops and shouldAbort check, then closes the client and clears the
 * workers, groups and queue.
 */
package com.netease.framework.http;

import com.netease.Log.Logger;
import com.netease.b.subscribe.ShareTextHelper;
import com.netease.pris.image.DensityUtil;
import com.netease.pris.image.DeviceUtils;
import com.netease.pris.image.WirelessType;
import com.netease.request.LoadRequest;
import com.netease.request.ProxyConfigManager;
import com.netease.util.TaskQueue;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import org.apache.http.HttpHost;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class RequestPool
{
	
	/**
	 * 补充开启临时线程的线程池线程数。
	 */
	private static int spareThreadLimit = 1;

    /**
     * One static store is given to every client createClient builds, so cookies survive
     * closeClient and are shared by all pools until clearCookies.
     */
    static CookieStore cookieStore = new BasicCookieStore();

    static SchemeRegistry schemeRegistry = new SchemeRegistry();
    static
    {
        schemeRegistry.register(new Scheme("http", PlainSocketFactory
                .getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory
                .getSocketFactory(), 443));
    }

    TaskQueue<BaseRequest> taskQueue;

    /**
     * Maps getFullUrl() plus getSuffix() to the cancelable tasks waiting on one network request;
     * the first element is the task that actually runs it.
     */
    HashMap<String, Vector<BaseRequest>> pendingByKey;
    LinkedList<WorkerThread> workers;
    private int threadCount = 4;
    private int threadPriority;

	static int counter = 0;

	/**
	 * Set by WorkerThread.openRequest each time a request starts; spawnWorkerIfNeeded measures its
	 * waiting interval from it.
	 */
	long lastRetryTime;

	// shared HTTP client
	HttpClient client;

	boolean stopped = false;

    /**
     * All threadCount workers are started here at threadPriority, so the pool takes tasks as soon
     * as it is built.
     */
    public RequestPool(int threadCount, int threadPriority)
    {
        super();
        this.threadCount = threadCount;
        this.threadPriority = threadPriority;

        taskQueue = new TaskQueue<BaseRequest>();
        pendingByKey = new HashMap<String, Vector<BaseRequest>>();
        workers = new LinkedList<WorkerThread>();

        for (int i = 0; i < this.threadCount; i++)
        {
            WorkerThread t = new WorkerThread(this);
            t.setPriority(this.threadPriority);
            workers.add(t);
            t.start();
        }
    }

    public RequestPool(int threadCount)
    {
        this(4, 3);
    }

    public RequestPool()
    {
        this(4, 3);
    }

    /**
     * Gives a 20 s connect and 60 s read timeout, 16 pooled connections with 8 per route, followed
     * redirects and the shared cookie store. A proxy is set from ProxyConfigManager only when its
     * key is non-empty, with key as host and flags as port. Any exception there leaves the client
     * without a proxy.
     */
    final HttpClient createClient()
    {
        HttpParams params = new BasicHttpParams();

        // Connection timeout of 20 seconds, socket timeout of 60 seconds.
        HttpConnectionParams.setConnectionTimeout(params, 20 * 1000);
        HttpConnectionParams.setSoTimeout(params, 60 * 1000);
        HttpConnectionParams.setSocketBufferSize(params, 8192);

		HttpProtocolParams.setUseExpectContinue(params, false);

        // 设置连接池的大小
        try
		{
			ConnManagerParams.setMaxTotalConnections(params, 16);
			ConnManagerParams.setMaxConnectionsPerRoute(params,
					new ConnPerRouteBean(8));
		} catch (Exception e)
		{
			e.printStackTrace();
		}

        ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(
                params, schemeRegistry);
		DefaultHttpClient client = new DefaultHttpClient(cm, params);
		client.getParams().setParameter(
				ClientPNames.HANDLE_REDIRECTS, true);

        //设置代理
        try
        {
            LoadRequest reqInfo = ProxyConfigManager.getInstance(ShareTextHelper.getContext())
                    .getProxy();

            if (reqInfo == null || DensityUtil.isEmpty(reqInfo.key))
            {
                Logger.d("HttpE", "proxy is empty");
            }
            else
            {
                Logger.d("HttpE", "proxy: " + reqInfo.key);
                HttpHost proxy = new HttpHost(reqInfo.key, reqInfo.flags);
                client.getParams().setParameter(
                        ConnRoutePNames.DEFAULT_PROXY, proxy);
            }
        }
        catch (Exception e)
        {
            //ignore, do not set proxy for client
        }

		// add cookie per client
		client.setCookieStore(cookieStore);

		return client;
	}

    /**
     * Removes and returns the whole group for the task's key, the task itself included, so a later
     * identical request starts a new group; a null or non-cancelable task gives null.
     */
    public Vector<BaseRequest> removePending(BaseRequest task)
    {
        Vector<BaseRequest> list = null;
        if (task != null && task.isCancelable())
        {
            synchronized (pendingByKey)
            {
                list = pendingByKey.remove(task.getFullUrl() + task.getSuffix());
            }
        }

        return list;
    }

    /**
     * Each waiting task goes back into the queue with getTimeout() as its queue priority, so it
     * will later be executed on its own.
     */
    protected void completeBatch(Vector<BaseRequest> list)
    {
        if (list != null && list.size() > 0)
        {
            for (BaseRequest task : list)
            {
                taskQueue.put(task, task.getTimeout());
            }
        }
    }

	/**
	 * 是否有空闲工作线程
	 */
	private boolean hasIdleWorker() {
		for (WorkerThread t : workers) {
			if (t.isWorking() == false)
				return true;
		}

		return false;
	}

	/**
	 * 当工作线程数达到threadCount且没有空闲线程时，按网络类型的间隔开启一个临时线程。
	 */
	private void spawnWorkerIfNeeded() {
		// With spareThreadLimit at 1 this passes only when the list holds exactly threadCount
		// entries, so at most one temporary worker exists at a time; it removes itself from the
		// list when done.
		if (workers.size() >= threadCount && workers.size() < threadCount + spareThreadLimit) {
			if (hasIdleWorker())
				return;

			WirelessType n = DeviceUtils
					.getWirelessType(ShareTextHelper.getContext());
			boolean result = true;

			// The required gap since the last request start is 8 s on these two wireless types and
			// 2 s otherwise; for example on EWirelessWAP with a request started 5 s ago, 5000 <
			// 8000 and no thread is added.
			if (n == WirelessType.EWirelessNET
					|| n == WirelessType.EWirelessWAP) {
				result = System.currentTimeMillis() - lastRetryTime >= 8 * 1000;
			} else {
				result = System.currentTimeMillis() - lastRetryTime >= 2 * 1000;
			}

			if (result) {
				TemporaryWorker t = new TemporaryWorker(this);
				synchronized (workers) {
					workers.add(t);
				}
				t.start();
			}
		}
	}

    /**
     * transfer moves the group's queued tasks to the new priority; only a low byte of 4 can
     * trigger an extra worker.
     */
    public void setGroupPriority(int group, int priority)
    {
        taskQueue.transfer(group, priority);

        if ((priority & 0xFF) == 4)
        {
            spawnWorkerIfNeeded();
        }
    }

    /**
     * Matching queued tasks are marked by setCancelled but stay in the queue. shouldAbort makes
     * workers fail them with 10005 when they are taken.
     */
    public void cancelByClass(Class cls)
    {
        Vector<BaseRequest> tasks = taskQueue.getAllOf(cls);

        if (tasks != null && tasks.size() > 0)
        {
            Iterator<BaseRequest> itr = tasks.iterator();

            while (itr.hasNext())
            {
                BaseRequest task = itr.next();
                task.setCancelled();
            }
        }
    }

    public void enqueue(BaseRequest task, int priority)
    {
        taskQueue.put(task, priority);

        if ((priority & 0xFF) == 4)
        {
            spawnWorkerIfNeeded();
        }
    }

    void logError(Exception e)
    {
    }

    /**
     * 关闭HttpClient，释放它打开的连接。
     */
    public void closeClient()
    {
        // The field is cleared before shutdown, so the next execute or openRequest builds a new
        // client instead of reusing the closed one.
        HttpClient c = this.client;
        this.client = null;

        if (c != null)
        {
            try
            {
                c.getConnectionManager().shutdown();
            }
            catch (Exception e)
            {
                logError(e);
            }
        }
    }

    public static void clearCookies()
    {
        cookieStore.clear();
    }


    public void shutdown()
    {
        // Set first, so worker loops end and notifySuccess and notifyFailure stop calling
        // listeners while the rest is torn down.
        stopped = true;

        try
        {

            closeClient();

            for (WorkerThread t : workers)
            {
                try
                {
                    t.interrupt();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            workers.clear();

            pendingByKey.clear();

            taskQueue.clear();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * A stopped pool or a task marked by setCancelled both count as abort.
     */
    final boolean shouldAbort(BaseRequest task)
    {
        return (stopped || task.isCancelled());
    }

}
