/*
 * Binder callback interface the push service uses to report results and errors, each as three ints
 * plus a string.
 */
package com.netease.pris.push;

import android.os.IInterface;
import android.os.RemoteException;

public interface PushCallback extends IInterface {

    void onResult(int type, int arg1, int arg2, String result) throws RemoteException;

    void onError(int type, int arg1, int arg2, String errormsg) throws RemoteException;
}
