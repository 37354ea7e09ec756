/*
 * Binder callback interface with one method, payResult, that delivers a result string; IPayService
 * and IInternalPayService take it as their observer argument. Stub.onTransact unpacks the string
 * and calls the implementation, while Proxy packs it for an observer in another process.
 */
package com.lenovo.lsf.pay;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPayObserver extends IInterface {

    public void payResult(String resultString) throws RemoteException;

    public static abstract class Stub extends Binder implements IPayObserver {
        private static final String DESCRIPTOR = "com.lenovo.lsf.pay.IPayObserver";
        /**
         * This code 1 is independent of other interfaces' code 1; the descriptor check in
         * onTransact keeps them apart.
         */
        static final int TRANSACTION_payResult = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local object when the observer lives in this
         * process, otherwise a Proxy.
         */
        public static IPayObserver asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if ((iin != null) && (iin instanceof IPayObserver))
                return (IPayObserver) iin;
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_payResult: {
                    // Throws if the token written by Proxy does not match this descriptor.
                    data.enforceInterface(DESCRIPTOR);
                    String resultString = data.readString();
                    payResult(resultString);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IPayObserver {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void payResult(String resultString) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(resultString);
                    // Synchronous transaction: the caller waits until payResult returns on the
                    // observer's side, and readException rethrows anything it reported.
                    this.mRemote.transact(TRANSACTION_payResult, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
