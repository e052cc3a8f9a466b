/*
 * Receiving side of the callback binder: a subclass supplies onResult and onError, and onTransact
 * decodes incoming parcels and calls them. asInterface turns a raw IBinder into a PushCallback,
 * returning the local object when caller and stub share a process and a PushCallbackProxy
 * otherwise.
 */
package com.netease.pris.push;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class PushCallbackStub extends Binder implements PushCallback {

    /**
     * The proxy passes these codes to transact, so both sides must agree on them, and each must
     * differ from the system-reserved INTERFACE_TRANSACTION.
     */
    static final int TRANSACTION_onResult = 1;
    static final int TRANSACTION_onError = 2;

    public PushCallbackStub() {
        // Registering the descriptor here lets queryLocalInterface in asInterface find this object
        // within the same process.
        this.attachInterface(this, "com.netease.pris.push.IPushCallBack");
    }

    public static PushCallback asInterface(IBinder obj) {
        // A null binder, such as a null callback written by the sending side, yields a null
        // PushCallback.
        if ((obj == null)) {
            return null;
        }
        IInterface iface = obj.queryLocalInterface("com.netease.pris.push.IPushCallBack");
        if ((iface != null) && (iface instanceof PushCallback)) {
            return (PushCallback) iface;
        }
        return new PushCallbackProxy(obj);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            // Answers the system's descriptor query; codes not listed below fall through to
            // Binder's default handling.
            case INTERFACE_TRANSACTION: {
                reply.writeString("com.netease.pris.push.IPushCallBack");
                return true;
            }
            case TRANSACTION_onResult: {
                data.enforceInterface("com.netease.pris.push.IPushCallBack");
                int _arg0;
                _arg0 = data.readInt();
                int _arg1;
                _arg1 = data.readInt();
                int _arg2;
                _arg2 = data.readInt();
                String _arg3;
                _arg3 = data.readString();
                this.onResult(_arg0, _arg1, _arg2, _arg3);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onError: {
                data.enforceInterface("com.netease.pris.push.IPushCallBack");
                int _arg0;
                _arg0 = data.readInt();
                int _arg1;
                _arg1 = data.readInt();
                int _arg2;
                _arg2 = data.readInt();
                String _arg3;
                _arg3 = data.readString();
                this.onError(_arg0, _arg1, _arg2, _arg3);
                reply.writeNoException();
                return true;
            }
            default: {
                return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
