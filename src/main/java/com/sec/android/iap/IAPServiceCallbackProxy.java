package com.sec.android.iap;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * What IAPServiceCallbackStub.asInterface hands back for a callback binder of another process:
 * onResult is sent as the TRANSACTION_onResult call that IAPServiceCallbackStub.onTransact reads.
 */
class IAPServiceCallbackProxy implements IAPServiceCallback {

	private final IBinder remote;

	IAPServiceCallbackProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public IBinder asBinder() {
		return remote;
	}

	@Override
	public void onResult(Bundle bundle) throws RemoteException {
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken(IAPServiceCallbackStub.DESCRIPTOR);
			if (bundle != null) {
				_data.writeInt(1);
				bundle.writeToParcel(_data, 0);
			} else {
				_data.writeInt(0);
			}
			remote.transact(IAPServiceCallbackStub.TRANSACTION_onResult, _data, null, IBinder.FLAG_ONEWAY);
		} finally {
			_data.recycle();
		}
	}
}
