/*
 * Pool thread that takes BaseRequest tasks from the RequestPool queue and runs each through
 * execute, doRequest and openRequest against the pool's shared HttpClient. execute groups
 * cancelable requests with the same URL key in pendingByKey, retries, and picks the final failure
 * code. doRequest classifies one attempt, calls notifySuccess or notifyFailure, and returns -1 for
 * a retryable failure, -2 when the failure was already reported, or -3 to put the group back in
 * the queue. The notify methods deliver through the task's TaskListener, as a batch when several
 * coalesced tasks wait on one result.
 */
package com.netease.framework.http;

import java.io.IOException;
import java.util.Vector;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;

import com.netease.b.subscribe.NotificationHelper;
import com.netease.storage.CacheStorageException;
import com.netease.net.cache.CacheAbortException;
import com.netease.http.ApacheHttpSession;
import com.netease.http.HttpSession;
import com.netease.pris.app.AppConfig;
import com.netease.request.NoWifiException;
import com.netease.Log.Logger;

class WorkerThread extends Thread
{
	final RequestPool owner;

	/**
	 * Checked by both run loops alongside the pool's stopped flag.
	 */
	protected boolean stopRequested = false;

	/**
	 * Read by RequestPool.hasIdleWorker to decide whether a temporary worker is needed.
	 */
	private boolean working;

	private BaseRequest currentTask;

	private HttpSession currentRequest;

	private boolean aborted;

	WorkerThread(RequestPool pool)
	{
		super();
		this.owner = pool;
	}

	protected boolean isWorking()
	{
		return working;
	}

	/**
	 * Closes and clears the session stored by openRequest; doRequest calls this in finally so each
	 * attempt releases its connection.
	 */
	protected void closeRequest()
	{
		if (this.currentRequest != null)
		{
			try
			{

				this.currentRequest.close();
			}
			catch (Exception e)
			{
				owner.logError(e);
			}

			this.currentRequest = null;
		}
	}

	@Override
	public void run()
	{
        // Runs until the pool stops or a stop is requested; a null from take() just loops again.
        while (owner.stopped == false && this.stopRequested == false)
        {
                BaseRequest task = owner.taskQueue.take();

                if (task != null)
                {
                    if ((task.getTimeout() & 0xff) == 4)
                    {
                        this.execute(task);
                    }
                    else
                    {
                        this.execute(task);
                    }
                }
        }
    }

    protected void execute(BaseRequest task)
    {
        if (task == null)
        {
            return;
        }

        // The client is null before the first request and after closeClient; it is rebuilt here.
        if (owner.client == null)
        {
            owner.client = owner.createClient();
        }

        working = true;

        aborted = false;

        currentTask = task;

        // A task whose key already has a group only joins it and returns at once; it gets its
        // result when the first task's notifySuccess or notifyFailure removes the group.
        if (task.isCancelable())
        {
            synchronized (owner.pendingByKey)
            {
                Vector<BaseRequest> list = owner.pendingByKey.get(task.getFullUrl()
                        + task.getSuffix());

                if (list != null)
                {
                    list.add(task);
                    working = false;
                    currentTask = null;
                    return;
                }

                list = new Vector<BaseRequest>();
                list.add(task);
                owner.pendingByKey.put(task.getFullUrl() + task.getSuffix(), list);
            }
        }

        int statusCode = -1;
        int counter = 0;

        try
        {
            // With isUseCache false, a -1 adds 2 to counter and ends the loop after one attempt;
            // with it true, a -1 adds 1, so one retry follows. Any other result breaks out, since
            // doRequest has then reported or decided the outcome.
            while (owner.stopped == false && counter < 2 && task.isCancelled() == false)
            {
                statusCode = doRequest(task);
                if (statusCode != -1)
                {
                    break;
                }
                else if (task.isUseCache() == false)
                {
                    counter++;
                }
                counter++;
            }

            working = false;

            // For -3 the whole group, this task included, is re-queued and no listener is called.
            if (statusCode == -3)
            {
                Vector<BaseRequest> batch = owner.removePending(task);
                owner.completeBatch(batch);

                currentTask = null;
                return;
            }

            currentTask = null;

            // Covers a stopped pool and a task cancelled before or during the attempts, including
            // one never attempted because it was already cancelled.
            if (owner.shouldAbort(task))
            {
                notifyFailure(task, 10005, null);
                return;
            }

            // Reached only when every attempt returned -1.
            if (counter >= 2)
            {
                notifyFailure(task, 10003, null);
            }

        }
        catch (Exception e)
        {
            working = false;
            owner.logError(e);

            // An exception on a task marked by setCancelled is reported as 10005; otherwise it is
            // 10007.
            if (task != null)
            {
                if (task.isCancelled() == false)
                {
                    notifyFailure(task, 10007, null);
                }
                else
                {
                    notifyFailure(task, 10005, null);
                }
            }
        }
    }

	/**
	 * Storage and abort exceptions are swallowed unless bit 0 of getErrorCode() is set, and the
	 * session is still returned. Any other failure closes the session and, unless the task is
	 * marked by setCancelled, drops the shared client.
	 */
	private HttpSession openRequest(BaseRequest task)
            throws Exception
    {
        HttpClient client = owner.client;

        if (client == null)
        {
            client = owner.createClient();
            owner.client = client;
        }

        currentRequest = ApacheHttpSession.create(client, task);

		currentRequest.setMode(30000);

        // Recording the start time here lets spawnWorkerIfNeeded space out temporary workers.
        owner.lastRetryTime = System.currentTimeMillis();

        try
        {
            currentRequest.execute();
        }
        catch (CacheStorageException e)
        {
            if ((task.getErrorCode() & 1) != 0)
            {
                throw e;
            }
        }
        catch (CacheAbortException e)
        {
            NotificationHelper.showLowSpaceNotification();
            if ((task.getErrorCode() & 1) != 0)
            {
                throw e;
            }
        }
        catch (Exception e)
        {
            owner.logError(e);
            if (currentRequest != null)
            {
                currentRequest.close();
            }
            currentRequest = null;

            if (!task.isCancelled())
            {
                owner.closeClient();
            }

            throw e;
        }

        return currentRequest;
    }

    private int doRequest(BaseRequest task)
    {
        int statusCode = -1;
        // This local holds the same session that openRequest stores in the field, which
        // closeRequest closes in finally.
        HttpSession currentRequest = null;
        try
        {
            System.currentTimeMillis();
            try
            {
                currentRequest = openRequest(task);
            }
            catch (NullPointerException ne)
            {
                // A NullPointerException on the first open gets one more try after 300 ms; a
                // second one falls to the generic handler below.
                Thread.sleep(300);
                currentRequest = openRequest(task);
            }

            statusCode = currentRequest.getStatusCode();

			if (AppConfig.DEBUG)
			{
				Logger.e("HTTPEngine",
						"doHttpRequest  responseCode  is:" + statusCode);
			}

            // An aborted task returns its real status without a callback, so execute breaks the
            // loop and reports 10005.
            if (owner.shouldAbort(task))
            {
                return statusCode;
            }

            if (statusCode == HttpStatus.SC_OK
                    || statusCode == HttpStatus.SC_CREATED
                    || statusCode == HttpStatus.SC_PARTIAL_CONTENT)
            {
                String contentType = currentRequest.getContentType();
                // With isAllowRetry, an HTML body on a success code is reported as 855 and returns
                // -2, so execute does not retry. A WML body returns -1 and may be retried.
                if (task.isAllowRetry() && contentType != null
                        && contentType.indexOf("text/htm") >= 0)
                {
                    notifyFailure(task, 855, null);
                    return -2;
                }
                else if (contentType != null
                        && contentType.indexOf("vnd.wap.wml") >= 0)
                {
                    return -1;
                }

                long contentLength = currentRequest.getContentLength();

                if (owner.shouldAbort(task))
                {
                    return statusCode;
                }

                // An empty body or a POST reports success with a null result; hasStatus decides
                // between passing the real status and 0.
                if (contentLength != 0 && !task.isPost())
                {
                    notifySuccess(task, currentRequest.hasStatus() ? statusCode
                            : 0,
                            currentRequest.getContent());
                }
                else
                {
                    notifySuccess(task, currentRequest.hasStatus() ? statusCode
                            : 0, null);
                }

                // The response is cached only after the listener has been called.
                currentRequest.cacheResponse();
            }
            else if (statusCode == -1)
            {

                // A session status of -1 is reported as is and returned, so execute counts it like
                // any other retryable -1.
                notifyFailure(task, statusCode, null);
                return statusCode;
            }
            else
            {

                notifyFailure(task, statusCode, currentRequest.getContent());
            }
        }
        catch (CacheStorageException e)
        {
            Logger.e("HttpE",
                    " dHR FileCreate is:"
                            + e.toString() + " " + task.getFullUrl());
            // Each recognised exception below maps to its own code and returns -2, so execute
            // stops retrying.
            notifyFailure(task, 10014, null);
            return -2;
        }
        catch (RequestException e)
        {
            Logger.e("HttpE",
                    " dHR WithoutNet is:"
                            + e.toString() + " " + task.getFullUrl());
            notifyFailure(task, 10002, null);
            return -2;
        }
        catch (NoWifiException e)
        {
            Logger.e("HttpE",
                    " dHR NoWifiNet is:"
                            + e.toString() + " " + task.getFullUrl());
            notifyFailure(task, 10013, null);
            return -2;
        }
        catch (CacheAbortException e)
        {
            Logger.e("HttpE",
                    " dHR SpaceAlarm is:"
                            + e.toString() + " " + task.getFullUrl());
            notifyFailure(task, 10011, null);
            return -2;
        }
        catch (IOException e)
        {
            Logger.e("HttpE",
                    " dHR ioexception is:"
                            + e.toString() + " " + task.getFullUrl());
            // Returns -3 to re-queue the group when aborted, otherwise -1 so execute may retry.
            if (aborted)
            {
                return -3;
            }
            else
            {
                return -1;
            }
        }
        catch (IllegalStateException e)
        {
            // An IllegalStateException also drops the shared client, so the next attempt builds a
            // new one.
            owner.closeClient();

            Logger.e("HttpE",
                    " dHR IllegalStateException is:"
                            + e.toString() + " " + task.getFullUrl());
            if (aborted)
            {
                return -3;
            }
            else
            {
                notifyFailure(task, 10009, null);
                return -2;
            }
        }
        catch (Exception e)
        {
            Logger.e("HttpE",
                    " dHR exception is:"
                            + e.toString() + " " + task.getFullUrl());
            if (aborted)
            {
                return -3;
            }
            else
            {
                notifyFailure(task, 10009, null);
                return -2;
            }
        }
        finally
        {
            closeRequest();
        }
        return statusCode;

    }

    private void notifySuccess(BaseRequest task, int statusCode, Object result)
    {
        currentTask = null;

        // Once the pool is stopped, no listener is called for this task.
        if (owner.stopped)
        {
            return;
        }

        Vector<BaseRequest> list = owner.removePending(task);

        // The group holds every coalesced task; with more than one, the whole batch goes to this
        // task's listener, otherwise only this task is reported.
        if (list != null && list.size() > 1)
        {

            if (task.getListener() != null)
            {
                task.getListener().onCompleteBatch(list, statusCode, result);
            }
        }
        else
        {
            if (task.getListener() != null)
            {
                task.getListener().onComplete(task, statusCode, result);
            }
        }
    }

    private void notifyFailure(BaseRequest task, int statusCode, Object obj)
    {
        currentTask = null;

        if (owner.stopped)
        {
            return;
        }

        // For 10005 only this task fails, and the rest of its group is re-queued to run
        // separately; for example with group [A, B, C] and A cancelled, A gets onFailure while B
        // and C return to the queue.
        if (10005 == statusCode)
        {

            Vector<BaseRequest> batch = owner.removePending(task);

            if (batch != null)
            {
                batch.remove(task);
                owner.completeBatch(batch);
            }

            if (task.getListener() != null)
            {
                task.getListener().onFailure(task, statusCode, obj);
            }
        }
        else
        {
            Vector<BaseRequest> list = owner.removePending(task);
            if (task.getListener() != null)
            {
                // For other codes the failure is shared by the whole group; the group includes the
                // task itself, so even a one-member group goes to onFailureBatch.
                if (task.isCancelable() && list != null && list.size() > 0)
                {
                    task.getListener().onFailureBatch(list, statusCode, obj);
                }
                else
                {
                    task.getListener().onFailure(task, statusCode, obj);
                }
            }
        }
    }
}
