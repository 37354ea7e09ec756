package com.lenovo.lsf.pay;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IInternalPayService extends IInterface {

	public void createOrder(String paramString, IPayObserver resultInfo) throws RemoteException;

	public void queryPayInfo(String paramString, IPayObserver  resultInfo) throws RemoteException;

	public static abstract class Stub extends Binder implements IInternalPayService {
		private static final String DESCRIPTOR = "com.lenovo.lsf.pay.IInternalPayService";
		static final int TRANSACTION_createOrder = 1;
		static final int TRANSACTION_queryPayInfo = 2;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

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
			case 1598968902:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_createOrder: {
				data.enforceInterface(DESCRIPTOR);
				String paramString = data.readString();
				IPayObserver resultInfo = IPayObserver.Stub.asInterface(data.readStrongBinder());
				createOrder(paramString, resultInfo);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_queryPayInfo: {
				data.enforceInterface(DESCRIPTOR);
				String paramString = data.readString();
				IPayObserver resultInfo = IPayObserver.Stub.asInterface(data.readStrongBinder());
				queryPayInfo(paramString, resultInfo);
				reply.writeNoException();
				return true;
			}
			}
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
				return "com.lenovo.lsf.pay.IInternalPayService";
			}

			public void createOrder(String paramString, IPayObserver resultInfo) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("com.lenovo.lsf.pay.IInternalPayService");
					_data.writeString(paramString);
					_data.writeStrongBinder(resultInfo != null ? resultInfo.asBinder() : null);
					this.mRemote.transact(1, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public void queryPayInfo(String paramString, IPayObserver resultInfo) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("com.lenovo.lsf.pay.IInternalPayService");
					_data.writeString(paramString);
					_data.writeStrongBinder(resultInfo != null ? resultInfo.asBinder() : null);
					this.mRemote.transact(2, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
