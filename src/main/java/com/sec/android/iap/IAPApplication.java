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
	 * accessToken
	 */
	public String accessToken              = "";

	/**
	 * callerPackageName
	 */
	public String callerPackageName        = "";

	/**
	 * userId
	 */
	public String userId                   = "";
	
	public String countryCode              = "";

	/**
	 * error code
	 */
	public int errorCode                   = 0;

	/**
	 * accountInfo
	 */
	public PurchaseItemInfo accountInfo    = new PurchaseItemInfo();

	/**
	 * paymentInfo
	 */
	public SamsungAccountResult paymentInfo= new SamsungAccountResult();
	

	/**
	 * 결제방법들
	 */
	public ArrayList paymentMethods        = null;

	/**
	 * 결제금액
	 */
	public Double amount                   = (double)0;
	
	/* (non-Javadoc)
	 * @see android.app.Application#onCreate()
	 */
	@Override
	public void onCreate() {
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
