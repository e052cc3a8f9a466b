/*
 * Client-side half of the callback binder: each call packs its arguments into a Parcel and sends
 * them through the remote IBinder, where PushCallbackStub unpacks them in the same order.
 */
package com.netease.pris.push;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class PushCallbackProxy implements PushCallback {

    private IBinder remote;

    PushCallbackProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void onResult(int type, int arg1, int arg2, String result) throws RemoteException {
        // Both parcels come from the shared pool and go back in the finally block, even when
        // transact or readException throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The token, then type, arg1, arg2 and the string must match the read order in
            // PushCallbackStub.onTransact; a mismatch makes enforceInterface fail or shifts every
            // field.
            data.writeInterfaceToken("com.netease.pris.push.IPushCallBack");
            data.writeInt(type);
            data.writeInt(arg1);
            data.writeInt(arg2);
            data.writeString(result);
            // Flag 0 makes this a blocking two-way call, and readException then rethrows any
            // exception the receiving side wrote into the reply.
            remote.transact(PushCallbackStub.TRANSACTION_onResult, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onError(int type, int arg1, int arg2, String errormsg) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.netease.pris.push.IPushCallBack");
            data.writeInt(type);
            data.writeInt(arg1);
            data.writeInt(arg2);
            data.writeString(errormsg);
            remote.transact(PushCallbackStub.TRANSACTION_onError, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

}
