/*
 * Receiving side of the push service binder: onTransact reads each request's arguments from the
 * Parcel in a fixed order and calls the matching PushService method, which PushManagerService's
 * anonymous subclass implements. asInterface gives same-process callers the stub itself and wraps
 * binders from other processes in PushServiceProxy.
 */
package com.netease.pris.push;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class PushServiceStub extends Binder implements PushService {

    /**
     * Transaction codes 1 to 7; every sender must use the same numbering, since onTransact picks
     * the method only by this value.
     */
    static final int TRANSACTION_startPush = 1;
    static final int TRANSACTION_stopPush = 2;
    static final int TRANSACTION_setPushInterval = 3;
    static final int TRANSACTION_setFeature = 4;
    static final int TRANSACTION_resetClientFeature = 5;
    static final int TRANSACTION_registerCallback = 6;
    static final int TRANSACTION_unregisterCallback = 7;

    public PushServiceStub() {
        // This is the descriptor that asInterface queries and that every case below enforces.
        this.attachInterface(this, "com.netease.pris.push.IPushService");
    }

    public static PushService asInterface(IBinder obj) {
        if ((obj == null)) {
            return null;
        }
        IInterface iface = obj.queryLocalInterface("com.netease.pris.push.IPushService");
        if ((iface != null) && (iface instanceof PushService)) {
            return (PushService) iface;
        }
        return new PushServiceProxy(obj);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString("com.netease.pris.push.IPushService");
                return true;
            }
            case TRANSACTION_startPush: {
                // enforceInterface throws SecurityException when the parcel's leading token
                // differs, so a request built for another interface is rejected before any
                // argument is read.
                data.enforceInterface("com.netease.pris.push.IPushService");
                this.startPush();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_stopPush: {
                data.enforceInterface("com.netease.pris.push.IPushService");
                this.stopPush();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_setPushInterval: {
                data.enforceInterface("com.netease.pris.push.IPushService");
                long _arg0;
                // The interval travels as a long, so the sender must write it with writeLong
                // rather than writeInt.
                _arg0 = data.readLong();
                this.setPushInterval(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_setFeature: {
                data.enforceInterface("com.netease.pris.push.IPushService");
                String _arg0;
                // The feature name is read before the action; writing them in the other order on
                // the sending side would swap the two values.
                _arg0 = data.readString();
                String _arg1;
                _arg1 = data.readString();
                this.setFeature(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_resetClientFeature: {
                data.enforceInterface("com.netease.pris.push.IPushService");
                this.resetClientFeature();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_registerCallback: {
                data.enforceInterface("com.netease.pris.push.IPushService");
                PushCallback _arg0;
                // The callback arrives as a binder and is converted with
                // PushCallbackStub.asInterface, so a callback from another process is wrapped in a
                // PushCallbackProxy and a null binder becomes null.
                _arg0 = PushCallbackStub.asInterface(data.readStrongBinder());
                this.registerCallback(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_unregisterCallback: {
                data.enforceInterface("com.netease.pris.push.IPushService");
                PushCallback _arg0;
                // Converted the same way; RemoteCallbackList matches entries by the underlying
                // binder, so a new proxy for the same binder still removes the registered
                // callback.
                _arg0 = PushCallbackStub.asInterface(data.readStrongBinder());
                this.unregisterCallback(_arg0);
                reply.writeNoException();
                return true;
            }
            default: {
                return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
