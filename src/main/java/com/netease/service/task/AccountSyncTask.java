/*
 * Synchronizes account login records with the server as a composite task: the query variant (id
 * 700) sends a profile request, and the upload variant (id 701) sends a list of LoginResult.
 * execute picks the request from the task id and sends it, finishing at once for guests.
 * onBackgroundMessage turns a non-empty ArrayList into a new upload sub-task and otherwise reports
 * success with no data. onMessage and any sub-task failure both end the task with notifyFailure.
 */
package com.netease.service.task;

import com.netease.service.mblog.base.LoginResult;
import com.netease.pris.protocol.ProtocolRequestFactory;
import com.netease.framework.http.PrisRequest;
import com.netease.framework.task.DeliveryTask;

import java.util.ArrayList;
import java.util.List;

public class AccountSyncTask extends CompositeTask {

    /**
     * Accounts for an upload pass; null for a query pass made by createQuery.
     */
    List<LoginResult> loginResults = null;

    protected AccountSyncTask(int taskid, List<LoginResult> l) {
        super(taskid);
        loginResults = l;
    }

    /**
     * Id 701 selects the login-sync request in execute and is what getTaskType reports for an
     * upload.
     */
    public static AccountSyncTask createUpload(List<LoginResult> loginResults) {
        return new AccountSyncTask(701, loginResults);
    }

    public static AccountSyncTask createQuery() {
        return new AccountSyncTask(700, null);
    }

    @Override
    public void execute() {
        // For a guest, the task finishes without notifying success or failure.
        if (!ServiceFacade.getInstance().isGuest()) {
            PrisRequest request = null;
            switch (getTaskId()) {
            case 700: {
                request = ProtocolRequestFactory.createProfileRequest();
            }
                break;
            case 701: {
                request = ProtocolRequestFactory.createLoginSyncRequest(loginResults);
            }
                break;
            }
            // An id other than 700 or 701 leaves request null, so the task finishes without
            // sending or notifying.
            if (request == null) {
                finish();
            }
            else {
                this.sendRequest(request);
            }
        }
        else {
            finish();
        }
    }

    /**
     * Lets AccountSyncDelivery tell a query pass from an upload pass.
     */
    public int getTaskType() {
        return getTaskId();
    }

    /**
     * Keeps an entry only if it is non-null with status 1 or higher; a status of 0 is dropped.
     */
    void addIfValid(ArrayList<LoginResult> rets, LoginResult info) {
        if (info != null && info.getStatus() >= 1) {
            rets.add(info);
        }
    }

    @Override
    public DeliveryTask createDelivery(Object data, int error, int httpcode) {
        // Only responses with error 0 are parsed by AccountSyncDelivery; other responses use the default
        // delivery.
        if (error == 0) {
            return new AccountSyncDelivery(this, this, data, error, httpcode);
        }
        return super.createDelivery(data, error, httpcode);
    }

    @Override
    protected void onBackgroundMessage(int error, Object data) {

        ArrayList<LoginResult> accounts = null;

        switch (getTaskId()) {
        case 700:
        case 701: {

            if (data != null) {
                if (data instanceof ArrayList) {
                    // Unchecked cast: the elements are taken to be LoginResult, the type
                    // createUpload requires.
                    accounts = (ArrayList<LoginResult>) data;
                    if (accounts.size() > 0) {
                        // The returned accounts become the payload of a new upload sub-task
                        // started by this task.
                        this.startTask(AccountSyncTask.createUpload(accounts));
                    }
                    else {
                        // An empty list, non-list data or null data all count as success with
                        // nothing to upload.
                        this.notifySuccess(error, null);
                    }
                }
                else {
                    this.notifySuccess(error, null);
                }
            }
            else {
                this.notifySuccess(error, null);
            }
        }
            break;
        }
    }

    @Override
    protected void onMessage(int error, Object data) {
        // Any message here reports failure with the given error code.
        this.notifyFailure(error, null);
    }

    @Override
    public void onSubTaskSuccess(int skey, int sumReceivedSize, int sumTotalSize, Object data) {
        // Sub-task success sends no notification for either task id.
        switch (getTaskId()) {
        case 700:
        case 701: {
        }
            break;
        }
    }

    @Override
    public void onSubTaskFailure(int skey, int sumReceivedSize, int sumTotalSize, Object data) {
        // The sub-task key is passed as the failure's error code.
        this.notifyFailure(skey, null);
    }
}
