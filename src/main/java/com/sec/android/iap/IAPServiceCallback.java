/*
 * Binder interface that delivers a result Bundle to the callback.
 */
package com.sec.android.iap;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface IAPServiceCallback extends IInterface{
	public void onResult(Bundle bundle) throws RemoteException;
}
