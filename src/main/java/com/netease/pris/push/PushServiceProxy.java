/*
 * Sends each PushService call across a binder. begin gets a parcel holding the interface token,
 * and the method writes its arguments in order. call then runs a synchronous transaction with the
 * matching code, rethrows any exception the service wrote into the reply, and recycles both
 * parcels. Each method's write order must match what the receiving side reads for that code.
 */
package com.netease.pris.push;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Calling side of PushService for a PushManagerService in another process: each call is written
 * to the binder with the transaction codes of PushServiceStub.
 */
class PushServiceProxy implements PushService {

    /**
     * Written first in every request so the receiving side can check that the call is meant for
     * this interface.
     */
    private static final String DESCRIPTOR = "com.netease.pris.push.IPushService";

    private final IBinder remote;

    PushServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    /**
     * Takes ownership of data and recycles it here, so callers must not touch the parcel after the
     * call.
     */
    private void call(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            // Flag 0 makes this a blocking two-way call that waits for the reply.
            remote.transact(code, data, reply, 0);
            // Rethrows on this side an exception the service recorded in the reply.
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    private Parcel begin() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        return data;
    }

    @Override
    public void startPush() throws RemoteException {
        call(PushServiceStub.TRANSACTION_startPush, begin());
    }

    @Override
    public void stopPush() throws RemoteException {
        call(PushServiceStub.TRANSACTION_stopPush, begin());
    }

    @Override
    public void setPushInterval(long interval) throws RemoteException {
        Parcel data = begin();
        data.writeLong(interval);
        call(PushServiceStub.TRANSACTION_setPushInterval, data);
    }

    @Override
    public void setFeature(String featureName, String action) throws RemoteException {
        Parcel data = begin();
        data.writeString(featureName);
        data.writeString(action);
        call(PushServiceStub.TRANSACTION_setFeature, data);
    }

    @Override
    public void resetClientFeature() throws RemoteException {
        call(PushServiceStub.TRANSACTION_resetClientFeature, begin());
    }

    @Override
    public void registerCallback(PushCallback callback) throws RemoteException {
        Parcel data = begin();
        // A null callback is sent as a null binder.
        data.writeStrongBinder(callback != null ? callback.asBinder() : null);
        call(PushServiceStub.TRANSACTION_registerCallback, data);
    }

    @Override
    public void unregisterCallback(PushCallback callback) throws RemoteException {
        Parcel data = begin();
        data.writeStrongBinder(callback != null ? callback.asBinder() : null);
        call(PushServiceStub.TRANSACTION_unregisterCallback, data);
    }
}
