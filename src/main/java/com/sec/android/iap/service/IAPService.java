/*
 * An Android bound service that runs the in-app purchase server requests. ServiceStub is the
 * binder that clients call, and it runs loadClientConfig, authorize, getItemList and getItemsInbox
 * on worker threads through small Callable tasks. Shared state lives on the application object
 * (request fields, country code, user id, access token) and in static DeviceInfo fields. InitTask
 * calls loadClientConfig before authorize because authorize sends the country code that config
 * stores. Token refresh pairs registerAccountReceiver, a request broadcast and waitForSignal with
 * AccessTokenReceiver calling notifyWaiters on this object's monitor.
 */
package com.sec.android.iap.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.text.TextUtils;

import com.sec.android.iap.IAPApplication;
import com.sec.android.iap.IAPServiceInterface;
import com.sec.android.iap.R;
import com.sec.android.iap.model.PurchaseItemInfo;
import com.sec.android.iap.network.XmlRequestClient;
import com.sec.android.iap.network.message.XmlRequestBuilder;
import com.sec.android.iap.network.response.ResponseVoMapper;
import com.sec.android.iap.network.response.vo.CodeMessageVO;
import com.sec.android.iap.network.response.vo.CommonVO;
import com.sec.android.iap.network.response.vo.NameIndexVO;
import com.sec.android.iap.network.response.vo.ShopInfoVO;
import com.sec.android.iap.support.DeviceInfo;
import com.sec.android.iap.support.ErrorMessages;
import com.sec.android.iap.support.ResultBundle;
import com.sec.android.iap.util.IapLogger;

import java.util.ArrayList;

public class IAPService extends Service {

	static final String logTag = IAPService.class.getSimpleName();
	/**
	 * Set from the application context at the start of each ServiceStub entry point and null until
	 * then, so the request methods depend on a client call having run first.
	 */
	IAPApplication app = null;
	private BroadcastReceiver accountReceiver = null;
	/**
	 * Holds the client callbacks added and removed through ServiceStub.registerCallback and
	 * unregisterCallback.
	 */
	final RemoteCallbackList callbacks = new RemoteCallbackList();
	/**
	 * Status reported by init2. It is reset to -1000 at each init, set to 0 on success, or set to
	 * -1001 by a task when UpdateChecker reports an update. ErrorMessages.toErrorResult turns it
	 * into the returned code and message.
	 */
	int resultCode = -1000;
	/**
	 * Handed out by onBind; the stub reaches back into this service through its service field.
	 */
	IAPServiceInterface binder = new ServiceStub(this);

	// In debug mode a developer flag from the device settings overrides the requested one
	int resolveDeveloperFlag(int requestedFlag) {
		// Example: with DeviceInfo.developerFlag "1" and isDebugMode "true", the result is 1
		// whatever the caller asked for. A non-numeric setting throws in Integer.valueOf and
		// yields 0, not the requested flag.
		int developerFlag = requestedFlag;
		try {
			if (!"none".equals(DeviceInfo.developerFlag)
					&& "true".equals(DeviceInfo.isDebugMode)) {
				developerFlag = Integer.valueOf(DeviceInfo.developerFlag);
			}
		} catch (Exception e) {
			developerFlag = 0;
		}

		return developerFlag;
	}

	/**
	 * Sends getItemList with 10-second timeouts. A null response or any exception in the request
	 * maps to 100001. A nonzero server index is logged under module "6005" and returned with an
	 * empty list. Index 0 parses the items. ErrorMessages then converts the code into the bundle's
	 * code and message.
	 */
	final Bundle getItemList(PurchaseItemInfo item) {
		ArrayList itemList = new ArrayList();
		int resultCode;

		try {
			XmlRequestClient client = new XmlRequestClient(
					getApplicationContext(), null);
			NameIndexVO httpResult = client.sendRequest(
					"getItemList",
					XmlRequestBuilder.buildItemListRequest(
							item.nextSequence(), item.getItemGroupId(),
							item.getStartNum(), item.getEndNum(),
							item.getItemType(), item.getDeveloperFlag()), true,
					10000,
					10000);

			// Error
			if (httpResult == null)
				resultCode = 100001;

			// Normal
			else if (httpResult.index == 0) {

				itemList = new ResponseVoMapper().parseItemList(
						httpResult.name).getItemList();
				resultCode = httpResult.index;
				// Error
			} else {
				resultCode = httpResult.index;
				String errMsg = getErrorMessage(resultCode, "6005");
				IapLogger.error(logTag, "Error : \n" + errMsg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			resultCode = 100001;
		}

		CodeMessageVO result = ErrorMessages.toErrorResult(
				getApplicationContext(), resultCode);
		return ResultBundle.createListBundle(item.getThirdPartyName(),
				item.nextSequence(), result.getCode(), result.getMessage(),
				itemList);
	}

	/**
	 * Posts the access token, country code and API server URL. On index 0 it stores the returned
	 * user and email ids on the application object for later inbox requests. It returns the server
	 * index, or 100001 when the response is null or anything throws. InitTask reacts to 4012 by
	 * refreshing the token and calling this again.
	 */
	final int authorize() {
		int resultCode;

		try {
			XmlRequestClient client = new XmlRequestClient(
					getApplicationContext(), null);

			String apiServerUrl = "";
			String configuredUrl = app.accountResult.getApiServerUrl();
			if (TextUtils.isEmpty(configuredUrl)) {
				apiServerUrl = "";
			} else if (!(configuredUrl.startsWith("http://"))
					&& !(configuredUrl.startsWith("https://"))) {
				apiServerUrl = "http://" + app.accountResult.getApiServerUrl();
			} else {
				apiServerUrl = configuredUrl;
			}

			NameIndexVO httpResult = client.sendRequest(
					"authorize",
					XmlRequestBuilder
							.buildAuthorizeRequest(app.purchaseItemInfo
									.nextSequence(), app.countryCode, app.accountResult.getAccessToken(),
									apiServerUrl), true,
					10000,
					10000);
			// Error
			if (httpResult == null)
				resultCode = 100001;

			// Normal
			else if (httpResult.index == 0) {
				// Check result
				CommonVO commonVO = new ResponseVoMapper().parseUserInfo(httpResult.name);
				app.userId = commonVO.getUserId();
				app.emailId = commonVO.getEmailId();
				resultCode = httpResult.index;
				// Error
			} else {
				resultCode = httpResult.index;
				String errMsg = getErrorMessage(resultCode, "6029");
				IapLogger.error(logTag, "Error : \n" + errMsg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			resultCode = 100001;
		}

		return resultCode;
	}

	/**
	 * Fetches the shop configuration and copies it into shared state: the DeviceInfo server URL
	 * and currency-format flags, plus the application's country code that authorize and
	 * getItemsInbox send later. Returns true only on index 0. A null response, an error index
	 * (logged under "7000") or an exception gives false.
	 */
	final boolean loadClientConfig() {
		boolean success = false;

		try {
			XmlRequestClient client = new XmlRequestClient(
					getApplicationContext(), null);
			NameIndexVO httpResult = client.sendRequest(
					"getClientConfig",
					XmlRequestBuilder.buildClientConfigRequest(app.purchaseItemInfo
							.nextSequence(), app.countryCode,
							app.purchaseItemInfo.getDeveloperFlag()), true,
					10000,
					10000);

			// HTTP Response doesn't exist.
			if (httpResult == null) {
				IapLogger.error(logTag,
						"getClientConfig Fail! Response dose not exist");
				success = false;

			} else if (httpResult.index == 0) {

				ShopInfoVO shopInfo = new ResponseVoMapper()
						.parseShopInfo(httpResult.name)
						.getShopInfo();

				// A device MCC that is already known wins; the shop's MCC fills it only when
				// empty.
				if (TextUtils.isEmpty(DeviceInfo.mcc)) {
					DeviceInfo.mcc = shopInfo.getMcc();
				}

				DeviceInfo.serverUrl = shopInfo.getServerUrl();

				app.countryCode = shopInfo.getShopId();

				DeviceInfo.currencyUnitPrecedes = shopInfo.getCurrencyUnitPrecedes();
				DeviceInfo.currencyUnitHasPenny = shopInfo.getCurrencyUnitHasPenny();
				DeviceInfo.currencyUnitDivision = shopInfo.getCurrencyUnitDivision();

				IapLogger.infoIfEnabled(logTag, shopInfo.describe());

				success = true;
			} else {
				IapLogger.error(
						logTag,
						"Error : \n"
								+ getErrorMessage(httpResult.index,
										"7000"));
				success = false;
			}
		} catch (Exception e) {
			IapLogger.error(logTag, "getClientConfig Fail! exception!!!");
			e.printStackTrace();
			success = false;
		}

		return success;
	}

	/**
	 * Replaces any earlier receiver so only one listens for the token reply. It has to run before
	 * the token request is broadcast.
	 */
	final void registerAccountReceiver() {
		IapLogger.debug(logTag, "regAccountReceiver()");

		if (accountReceiver != null) {
			unregisterAccountReceiver();
		}

		accountReceiver = new AccessTokenReceiver(this);
		IntentFilter accountFilter = new IntentFilter(
				"com.msc.action.ACCESSTOKEN_V02_RESPONSE");
		registerReceiver(accountReceiver, accountFilter);
	}

	final void unregisterAccountReceiver() {
		if (accountReceiver != null) {
			unregisterReceiver(accountReceiver);
		}
		// Cleared even when nothing was registered, so the receiver's success path and failure
		// path can both call this without error.
		accountReceiver = null;
	}

	/**
	 * Works like getItemList but also sends the date range and the user id that authorize stores
	 * on the application. On any failure the raw list stays null instead of becoming an empty
	 * list.
	 */
	protected Bundle getItemsInbox(PurchaseItemInfo item) {
		ArrayList historyList = null;
		int errorCode;
		try {
			XmlRequestClient client = new XmlRequestClient(
					getApplicationContext(), null);
			NameIndexVO httpResult = client.sendRequest(
					"getItemsInbox",
					XmlRequestBuilder.buildItemsInboxRequest(item
							.nextSequence(), app.countryCode, item
							.getItemGroupId(), item.getStartNum(), item
							.getEndNum(), item.getStartDate(), item
							.getEndDate(), app.userId, item
							.getDeveloperFlag()), true,
					10000,
					10000);

			// Error
			if (httpResult == null)
				errorCode = 100001;

			// Normal
			else if (httpResult.index == 0) {
				// Check result
				historyList = new ResponseVoMapper()
						.parseHistoryPayments(httpResult.name)
						.getPurchaseHistory();

				errorCode = httpResult.index;

				// Error
			} else {
				errorCode = httpResult.index;
				String errMsg = getErrorMessage(errorCode, "6003");
				IapLogger.error(logTag, "Error : \n" + errMsg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			errorCode = 100001;
		}
		CodeMessageVO result = ErrorMessages.toErrorResult(
				getApplicationContext(), errorCode);
		return ResultBundle.createRawListBundle(item.getThirdPartyName(),
				item.nextSequence(), result.getCode(), result.getMessage(),
				historyList);

	}

	public String getErrorMessage(int resultCode, String moduleId) {
		return ErrorMessages.getErrorMessage(getApplicationContext(),
				resultCode, moduleId);
	}

	/**
	 * Blocks on this service's monitor until notifyWaiters runs or 5 seconds pass, and the caller
	 * can't tell which happened, so InitTask calls authorize again either way. An interrupt is
	 * printed and the method returns as if woken.
	 */
	public synchronized void waitForSignal() {
		try {
			IapLogger.debug(logTag, "wait()");
			// Do not wait forever
			wait(5000L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public synchronized void notifyWaiters() {
		IapLogger.debug(logTag, "notifyAll()");
		notifyAll();
	}

	@Override
	public IBinder onBind(Intent intent) {
		IapLogger.debug(logTag, "onBind()");

		String description = getString(R.string.IDS_SAPPS_HEADER_IN_APP_PURCHASE);
		// Each bind moves the service to the foreground with a notification. Tapping it opens the
		// binding intent as an activity. The stub is then returned.
		Notification notification = new Notification(R.drawable.isa_samsungapps_icon, description, System
				.currentTimeMillis());
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
		notification.setLatestEventInfo(this, description, description, contentIntent);
		startForeground(R.id.iap_service_notification_id, notification);
		return this.binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		IapLogger.debug(logTag, "onCreate()");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		IapLogger.debug(logTag, "onDestroy()");
	    // Removes the foreground state and the notification that onBind set up.
	    stopForeground(true);
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		IapLogger.debugIfEnabled(logTag, "onStartCommand(): " + intent);
		// A sticky restart delivers a null intent
		IapLogger.debugIfEnabled(logTag, "onStartCommand() package : " + (intent != null ? intent.getPackage() : null));
		// START_STICKY asks the system to restart the service after it is killed, which is why a
		// null intent can arrive above.
		return START_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
}
