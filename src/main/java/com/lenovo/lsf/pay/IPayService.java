/*
 * Binder interface with a single pay call taking a query string and an IPayObserver callback.
 * Stub.onTransact reads the token, string and observer binder in the order Proxy.pay writes them
 * and calls the implementation. asInterface picks the local object or a Proxy.
 */
package com.lenovo.lsf.pay;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPayService extends IInterface {

    public void pay(String queryString, IPayObserver payObserver) throws RemoteException;

    public static abstract class Stub extends Binder implements IPayService {
        private static final String DESCRIPTOR = "com.lenovo.lsf.pay.IPayService";
        /**
         * Shares the number 1 with other interfaces' first calls; the descriptor written as
         * interface token is what tells them apart.
         */
        static final int TRANSACTION_pay = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPayService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if ((iin != null) && (iin instanceof IPayService))
                return (IPayService) iin;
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
                case TRANSACTION_pay: {
                    data.enforceInterface(DESCRIPTOR);
                    String queryString = data.readString();
                    // The observer binder is wrapped via IPayObserver.Stub.asInterface, so a null
                    // binder becomes a null observer.
                    IPayObserver payObserver = IPayObserver.Stub.asInterface(data.readStrongBinder());
                    pay(queryString, payObserver);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes other than the two above go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IPayService {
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

            public void pay(String queryString, IPayObserver payObserver) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(queryString);
                    // A null observer is sent as a null binder rather than failing.
                    _data.writeStrongBinder(payObserver != null ? payObserver.asBinder() : null);
                    // Blocks until the remote pay returns; readException rethrows an exception
                    // reported by the remote side, and the Parcels are recycled even when it
                    // throws.
                    this.mRemote.transact(TRANSACTION_pay, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
