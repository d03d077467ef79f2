/*
 * Holds per-process state shared by the purchase screens: the caller's identity, the account email
 * and country, the last error code, the current purchase item, the account sign-in result and
 * prepaid card data. The fields are public and can be changed by anyone; activities reach them
 * through the application object, as AccountActivity does when it writes the token, email and API
 * server URL into accountResult. Values start empty or zero and last until the process ends.
 */
package com.sec.android.iap;

import android.app.Application;

import com.sec.android.iap.model.PurchaseItemInfo;
import com.sec.android.iap.model.SamsungAccountResult;
import com.sec.android.iap.support.DeviceInfo;
import com.sec.android.iap.util.IapLogger;

import java.util.ArrayList;

/**
 * Application 클래스
 */
public class IAPApplication extends Application {
	private final static String TAG = IAPApplication.class.getSimpleName();

	/**
	 * userId
	 */
	public String userId                   = "";

	/**
	 * callerPackageName
	 */
	public String callerPackageName        = "";

	/**
	 * emailId
	 */
	public String emailId                  = "";
	
	public String countryCode              = "";

	/**
	 * error code
	 */
	public int errorCode                   = 0;

	/**
	 * purchaseItemInfo
	 */
	public PurchaseItemInfo purchaseItemInfo = new PurchaseItemInfo();

	/**
	 * accountResult
	 */
	public SamsungAccountResult accountResult = new SamsungAccountResult();
	

	/**
	 * 선불카드 종류들
	 */
	public ArrayList prepaidCardTypes      = null;

	/**
	 * 선불카드 잔액
	 */
	public Double prepaidBalance           = 0.0;
	
	/* (non-Javadoc)
	 * @see android.app.Application#onCreate()
	 */
	@Override
	public void onCreate() {
		// Calls DeviceInfo.load with the application context once per process, before any
		// activity, service or receiver of the app is created.
		super.onCreate();
		IapLogger.debug(TAG, "ApplicationInit onCreate()");
		// Load device infos
		DeviceInfo.load(this);
	}


	/* (non-Javadoc)
	 * @see android.app.Application#onTerminate()
	 */
	@Override
	public void onTerminate() {
		super.onTerminate();
	}

}
