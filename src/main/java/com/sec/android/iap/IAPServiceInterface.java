/*
 * Server side of the IAP binder protocol. onTransact matches each incoming code to one of the
 * abstract methods, checks the interface token, reads the arguments and writes the reply.
 * Subclasses supply the five operations. The two callback operations first turn the passed binder
 * into an IAPServiceCallback through IAPServiceCallbackStub.asInterface. The order of arguments in
 * each case is part of the wire contract with callers.
 */
package com.sec.android.iap;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The binder a calling app gets from bindService: it reads each call's arguments from the Parcel,
 * calls the method and writes the Bundle or boolean reply.
 */
public abstract class IAPServiceInterface extends Binder implements IInterface {

	/**
	 * Every caller writes this token first. enforceInterface throws a SecurityException when a
	 * Parcel carries a different one, so a call meant for another interface is rejected before any
	 * argument is read.
	 */
	static final String DESCRIPTOR = "com.sec.android.iap.IAPServiceInterface";
	/**
	 * The codes run on from FIRST_CALL_TRANSACTION and a caller must send these exact numbers. For
	 * example, getItemsInbox is FIRST_CALL_TRANSACTION + 3, so renumbering them breaks callers
	 * that were built against the current values.
	 */
	static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION;
	static final int TRANSACTION_init2 = IBinder.FIRST_CALL_TRANSACTION + 1;
	static final int TRANSACTION_getItemList2 = IBinder.FIRST_CALL_TRANSACTION + 2;
	static final int TRANSACTION_getItemsInbox = IBinder.FIRST_CALL_TRANSACTION + 3;
	static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 4;

	public IAPServiceInterface() {
		// attachInterface lets queryLocalInterface in the same process return this object itself
		// rather than a proxy.
		this.attachInterface(this, DESCRIPTOR);
	}

	public abstract boolean registerCallback(IAPServiceCallback callback, Bundle bundle);

	public abstract Bundle init2(int developerFlag);

	public abstract Bundle getItemList2(int developerFlag, String thirdPartyName, String itemGroupId, int startNum, int endNum, String itemType);

	public abstract Bundle getItemsInbox(String thirdPartyName, String itemGroupId, int startNum, int endNum, String startDate, String endDate);

	public abstract boolean unregisterCallback(IAPServiceCallback callback);

	@Override
	public IBinder asBinder() {
		return this;
	}

	/**
	 * This is the reply layout for a Bundle result. It starts with the no-exception header, then
	 * writes a 1 followed by the bundle, or a lone 0 for null. The reader must check that flag
	 * before it unparcels anything.
	 */
	private static void writeBundle(Parcel reply, Bundle bundle) {
		reply.writeNoException();
		if (bundle != null) {
			reply.writeInt(1);
			bundle.writeToParcel(reply, 0);
		} else {
			reply.writeInt(0);
		}
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		switch (code) {
		case TRANSACTION_registerCallback: {
			data.enforceInterface(DESCRIPTOR);
			IAPServiceCallback _arg0 = IAPServiceCallbackStub.asInterface(data.readStrongBinder());
			// An optional Bundle argument uses the same 1/0 presence flag that writeBundle writes
			// for replies.
			Bundle _arg1 = (0 != data.readInt()) ? Bundle.CREATOR.createFromParcel(data) : null;
			boolean _result = this.registerCallback(_arg0, _arg1);
			reply.writeNoException();
			reply.writeInt(_result ? 1 : 0);
			return true;
		}

		case TRANSACTION_init2: {
			data.enforceInterface(DESCRIPTOR);
			writeBundle(reply, this.init2(data.readInt()));
			return true;
		}

		case TRANSACTION_getItemList2: {
			data.enforceInterface(DESCRIPTOR);
			// The reads are developerFlag, app name, group id, start, end and item type. Each read
			// takes the next value in the Parcel, so swapping two reads shifts every later
			// argument.
			writeBundle(reply, this.getItemList2(data.readInt(), data.readString(), data.readString(),
					data.readInt(), data.readInt(), data.readString()));
			return true;
		}

		case TRANSACTION_getItemsInbox: {
			data.enforceInterface(DESCRIPTOR);
			// Unlike getItemList2 there is no leading int here: two strings, two ints, then two
			// date strings.
			writeBundle(reply, this.getItemsInbox(data.readString(), data.readString(), data.readInt(),
					data.readInt(), data.readString(), data.readString()));
			return true;
		}

		case TRANSACTION_unregisterCallback: {
			data.enforceInterface(DESCRIPTOR);
			boolean _result = this.unregisterCallback(IAPServiceCallbackStub.asInterface(data.readStrongBinder()));
			reply.writeNoException();
			reply.writeInt(_result ? 1 : 0);
			return true;
		}

		// A descriptor query is answered with DESCRIPTOR alone, without a no-exception header and
		// without a token check.
		case IBinder.INTERFACE_TRANSACTION: {
			reply.writeString(DESCRIPTOR);
			return true;
		}
		}

		// Any other code falls back to Binder's own handling.
		return super.onTransact(code, data, reply, flags);
	}
}
