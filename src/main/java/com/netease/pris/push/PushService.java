/*
 * Operations the push service exposes over binder: start, stop, poll interval, feature settings
 * and registration of PushCallback listeners, dispatched by PushServiceStub and implemented in
 * PushManagerService.
 */
package com.netease.pris.push;

import android.os.IInterface;
import android.os.RemoteException;

public interface PushService extends IInterface {

    void startPush() throws RemoteException;

    void stopPush() throws RemoteException;

    void setPushInterval(long interval) throws RemoteException;

    void setFeature(String featureName, String action) throws RemoteException;

    void resetClientFeature() throws RemoteException;

    void registerCallback(PushCallback callback) throws RemoteException;

    void unregisterCallback(PushCallback callback) throws RemoteException;
}
