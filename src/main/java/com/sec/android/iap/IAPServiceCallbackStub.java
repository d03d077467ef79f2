/*
 * Receiving side of the IAPServiceCallback binder interface. Incoming transactions are unpacked
 * into a Bundle and passed to the subclass's onResult. asInterface turns a binder into a callback:
 * it returns the local object when one is in the same process, and otherwise wraps the binder in a
 * proxy.
 */
package com.sec.android.iap;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IAPServiceCallbackStub extends Binder implements IAPServiceCallback{

	static final String DESCRIPTOR = "com.sec.android.iap.IAPServiceCallback";
	static final int TRANSACTION_onResult = IBinder.FIRST_CALL_TRANSACTION;

	/**
	 * Cast an IBinder object into an IAPServiceCallback interface,
	 * generating a proxy if needed.
	 */
	public static IAPServiceCallback asInterface(android.os.IBinder obj) {
		if (obj == null) {
			return null;
		}

		// A local object is found only for a binder created in this process under the same
		// descriptor.
		IInterface ii = obj.queryLocalInterface(DESCRIPTOR);
		if (ii != null && ii instanceof IAPServiceCallback) {
			return (IAPServiceCallback)ii;
		}

		return new IAPServiceCallbackProxy(obj);
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		switch (code) {
		case TRANSACTION_onResult: {
			data.enforceInterface(DESCRIPTOR);
			Bundle _arg0;
			// A leading int says whether a Bundle follows; a value of 0 gives onResult null.
			if ((0 != data.readInt())) {
				_arg0 = android.os.Bundle.CREATOR.createFromParcel(data);
			} else {
				_arg0 = null;
			}

			this.onResult(_arg0);

			return true;
		}

		case IBinder.INTERFACE_TRANSACTION: {
			reply.writeString(DESCRIPTOR);
			return true;
		}
		}

		// Unknown codes fall through to Binder's default handling.
		return super.onTransact(code, data, reply, flags);
	}

}
