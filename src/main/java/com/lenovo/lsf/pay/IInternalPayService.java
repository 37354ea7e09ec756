/*
 * Declares a Binder interface with two calls, createOrder and queryPayInfo, each carrying a query
 * string and an IPayObserver callback. Stub receives transactions and dispatches them by code to
 * the implementation. asInterface hands same-process callers the object itself and other callers a
 * Proxy that marshals arguments into Parcels. Proxy writes the interface token, string and
 * observer binder in exactly the order onTransact reads them.
 */
package com.lenovo.lsf.pay;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IInternalPayService extends IInterface {

	public void createOrder(String queryString, IPayObserver resultInfo) throws RemoteException;

	public void queryPayInfo(String queryString, IPayObserver  resultInfo) throws RemoteException;

	public static abstract class Stub extends Binder implements IInternalPayService {
		private static final String DESCRIPTOR = "com.lenovo.lsf.pay.IInternalPayService";
		/**
		 * Codes and descriptor must match on both sides of the connection; changing either breaks
		 * callers built against these values.
		 */
		static final int TRANSACTION_createOrder = 1;
		static final int TRANSACTION_queryPayInfo = 2;

		public Stub() {
			// Registers this object so queryLocalInterface finds it and in-process callers skip
			// marshalling.
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns null for a null binder, the local object when it lives in this process,
		 * otherwise a new Proxy.
		 */
		public static IInternalPayService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if ((iin != null) && (iin instanceof IInternalPayService))
				return (IInternalPayService) iin;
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
			case TRANSACTION_createOrder: {
				// Rejects a Parcel whose interface token is not this descriptor.
				data.enforceInterface(DESCRIPTOR);
				String queryString = data.readString();
				// A null binder from the caller arrives as a null observer.
				IPayObserver resultInfo = IPayObserver.Stub.asInterface(data.readStrongBinder());
				createOrder(queryString, resultInfo);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_queryPayInfo: {
				data.enforceInterface(DESCRIPTOR);
				String queryString = data.readString();
				IPayObserver resultInfo = IPayObserver.Stub.asInterface(data.readStrongBinder());
				queryPayInfo(queryString, resultInfo);
				reply.writeNoException();
				return true;
			}
			}
			// Unknown codes fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IInternalPayService {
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

			public void createOrder(String queryString, IPayObserver resultInfo) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(queryString);
					_data.writeStrongBinder(resultInfo != null ? resultInfo.asBinder() : null);
					// Flag 0 makes the call synchronous, blocking until the remote method returns;
					// readException then rethrows any exception the remote side reported, and both
					// Parcels return to the pool in finally.
					this.mRemote.transact(TRANSACTION_createOrder, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public void queryPayInfo(String queryString, IPayObserver resultInfo) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(queryString);
					_data.writeStrongBinder(resultInfo != null ? resultInfo.asBinder() : null);
					this.mRemote.transact(TRANSACTION_queryPayInfo, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
