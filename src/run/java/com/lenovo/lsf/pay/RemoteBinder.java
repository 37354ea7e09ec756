package com.lenovo.lsf.pay;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The binder that a client in another process gets for a service: no local interface, so that
 * {@code asInterface} gives the Proxy, and every call is a transaction that the service's Stub
 * unpacks in {@code onTransact}. On the Robolectric host it stands where the binder driver would.
 */
public class RemoteBinder extends Binder {
    private final IBinder service;

    public RemoteBinder(IBinder service) {
        this.service = service;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        return service.transact(code, data, reply, flags);
    }
}
