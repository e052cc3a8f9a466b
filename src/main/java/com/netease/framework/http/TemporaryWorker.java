/*
 * Extra worker that performs a single take() from the pool's queue and executes that task unless
 * the pool or this thread has been stopped. It then removes itself from the worker list, so
 * spawnWorkerIfNeeded can add another later.
 */
package com.netease.framework.http;

import com.netease.util.Task;

/**
 * 临时WorkerThread，执行一个任务后从线程列表中移除自身。
 */
class TemporaryWorker extends WorkerThread
{
	final RequestPool owner2;

	TemporaryWorker(RequestPool pool)
	{
		super(pool);
		owner2 = pool;
	}

	@Override
	public void run()
	{
		Task task = owner2.taskQueue.take();

		if (!owner2.stopped && this.stopRequested == false)
		{
	        if (task != null)
	        {
	            BaseRequest req = (BaseRequest)task;
	            if ((req.getTimeout() & 0xff) == 4)
	            {
	                this.execute((BaseRequest)task);
	            }
	            else
	            {
	                this.execute((BaseRequest)task);
	            }
	        }
		}

		synchronized (owner2.workers)
		{
			owner2.workers.remove(this);
		}
	}
}
