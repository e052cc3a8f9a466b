/*
 * Delivers one success or failure result to a single listener, chosen by the add flag, and prints
 * any exception instead of propagating it.
 */
package com.netease.pris.social;

public class NotifyTask implements Runnable {

	/**
	 * A null listener throws inside run, and that exception is only printed.
	 */
	final SocialResponseHandler listener;
	boolean add;
	int what;
	int arg1;
	int arg2;
	Object obj;

	public NotifyTask(SocialResponseHandler listener, boolean add, int what, int arg1, int arg2,
			Object obj) {
		super();
		this.listener = listener;
		this.add = add;
		this.what = what;
		this.arg1 = arg1;
		this.arg2 = arg2;
		this.obj = obj;
	}

	@Override
	public void run() {
		try {
			if (add) {
				listener.dispatchSuccess(what, arg1, arg2, obj);
			}else {
				listener.dispatchFailure(what, arg1, arg2, obj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
