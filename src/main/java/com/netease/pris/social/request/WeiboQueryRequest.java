/*
 * Answers account and notification queries from local stores, without building a network request.
 * Task 56 delivers a read-marked UserNotificationInfo, task 66 lists third-party info, task 64
 * counts other accounts, and task 65 returns the login for one account type. For type 3 with a
 * login but no user info, task 65 first asks MBlogAccountManager to verify it, with this task as
 * the callback. Both callback outcomes notify success, and a failed verify delivers a
 * WeiboQueryResult with a null login.
 */
package com.netease.pris.social.request;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.framework.task.Task;
import com.netease.framework.task.TaskCallback;
import com.netease.pris.cache.AccountStore;
import com.netease.pris.cache.WeiboAccountStore;
import com.netease.pris.social.data.UserNotificationInfo;
import com.netease.pris.social.data.WeiboQueryResult;
import com.netease.service.mblog.base.LoginResult;
import com.netease.service.mblog.sina.MBlogAccountManager;

public class WeiboQueryRequest extends Task implements TaskCallback {
	/**
	 * Holds the selected notification for task 56 only.
	 */
	private Object queryData;
	private int accountType;

	protected WeiboQueryRequest(int taskId) {
		super(taskId);
	}

	public static Task createOtherAccountCount() {
		return new WeiboQueryRequest(
				64);
	}

	public static Task createThirdInfoList(int source) {
		WeiboQueryRequest request = new WeiboQueryRequest(
				66);
		request.accountType = source;
		return request;
	}

	public static Task createMarkedReadCopy(UserNotificationInfo selInfo) {
		WeiboQueryRequest request = new WeiboQueryRequest(
				56);
		request.queryData = selInfo;
		return request;
	}

	public static Task createWeiboQuery(int source) {
		WeiboQueryRequest request = new WeiboQueryRequest(
				65);
		request.accountType = source;
		return request;
	}

	@Override
    public void execute() {
		switch (getTaskId()) {
		case 56: {
			UserNotificationInfo selInfo = (UserNotificationInfo) queryData;
			// The listener receives the new object built from selInfo, marked read.
			UserNotificationInfo result = new UserNotificationInfo(selInfo);
			result.markRead();
			notifySuccess(0, result);
			break;
		}
		case 66: {
			notifySuccess(0, AccountStore.listThirdInfo(accountType));
			break;
		}
		case 65: {
			LoginResult lr = WeiboAccountStore
					.getLoginAnyState(accountType);
			// Verification runs only for account type 3 when a stored login lacks user info; the
			// result then arrives through onTaskSuccess or onTaskFailure rather than here.
			if (null != lr && 3 == accountType
					&& (null == lr.getUserInfo())) {
				MBlogAccountManager.getInstance().verify(lr, this);
			} else {
				notifySuccess(0, new WeiboQueryResult(accountType, lr));
			}
			break;
		}
		case 64: {
			notifySuccess(0, WeiboAccountStore.countOtherAccounts(ShareTextHelper.getContext()));
			break;
		}
		}
	}

	@Override
	public void onTaskSuccess(int successCode, int failCode, int finishCode,
			Object data) {
		switch (getTaskId()) {
		case 65: {
			notifySuccess(0, new WeiboQueryResult(accountType, (LoginResult) data));
			break;
		}
		}
	}

	@Override
	public void onTaskFailure(int successCode, int failCode, int finishCode,
			Object data) {
		// A failed verify is still reported as success, with a null login, so the caller always
		// gets a WeiboQueryResult.
		switch (getTaskId()) {
		case 65: {
			notifySuccess(0, new WeiboQueryResult(accountType, null));
			break;
		}
		}
	}
}
