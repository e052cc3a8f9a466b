/*
 * Starts a minimum-priority thread that runs an Android message loop. The constructor blocks until
 * that thread has published its Looper, so getLooper works as soon as the constructor returns, and
 * quit ends the loop.
 */
package com.netease.pris.mall.view.adapter2;

import android.os.Looper;

public class LooperThread implements Runnable {

	private final Object lock = new Object();
	private Looper looper;

	public LooperThread(String threadName) {
		Thread t = new Thread(null, this, threadName);
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
		synchronized (lock) {
			// A loop rather than a single wait guards against spurious wakeups; an interrupt is
			// ignored and waiting goes on.
			while (looper == null) {
				try {
					lock.wait();
				} catch (InterruptedException ex) {
				}
			}
		}
	}

	public Looper getLooper() {
		return looper;
	}

	@Override
	public void run() {
		synchronized (lock) {
			// The Looper is prepared and published inside the lock so the waiting constructor sees
			// the field set. loop() runs outside the lock and blocks until quit.
			Looper.prepare();
			looper = Looper.myLooper();
			lock.notifyAll();
		}
		Looper.loop();
	}

	public void quit() {
		looper.quit();
	}
}
