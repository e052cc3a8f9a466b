/*
 * Callback contract for a BaseRequest's listener, with single and batch forms so coalesced
 * requests sharing one result are reported together.
 */
package com.netease.framework.http;

import java.util.Vector;

public interface TaskListener
{
    public void onComplete(BaseRequest task, int status, Object obj);
    public void onFailure(BaseRequest task, int status, Object obj);
    public void onCompleteBatch(Vector<BaseRequest> tasks, int status, Object obj);
    public void onFailureBatch(Vector<BaseRequest> tasks, int status, Object obj);
}
