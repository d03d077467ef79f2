/*
 * Binds IAPService through a CallingApp, which talks to a local StoreServer and AccountApp, then
 * drives init, getItemList, getItemsInbox and the callback calls over the binder and checks both
 * the reply Bundles and the requests the store recorded. Each test makes its own CallingApp and
 * calls stop() in a finally block, so a failed assertion does not leave the service bound. The
 * purchase test uses the Store subclass to turn payments on, and the upgrade test changes the
 * shared token map and restores it before it ends.
 */
package com.sec.android.iap.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.webkit.WebView;

import com.sec.android.iap.CallingApp;
import com.sec.android.iap.IAPServiceCallbackStub;
import com.sec.android.iap.IapTestRunner;
import com.sec.android.iap.R;
import com.sec.android.iap.activity.PaymentMethodListActivity;
import com.sec.android.iap.activity.mobilemicro.PaymentActivity;
import com.sec.android.iap.stubs.AccountApp;
import com.sec.android.iap.stubs.StoreServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A calling app binds IAPService and runs init, getItemList, getItemsInbox and the callbacks through the binder. */
@RunWith(IapTestRunner.class)
public class BoundServiceTest {
	/**
	 * These match the group ids in StoreServer.ITEMS: GROUP1 holds item101 to item103 and GROUP2
	 * holds item201 and item202.
	 */
	static final String GROUP1 = "100000000001", GROUP2 = "100000000002";

	/** A calling app's callback binder. */
	static class Callback extends IAPServiceCallbackStub {
		/**
		 * Null until onResult runs; after that it holds the most recent Bundle.
		 */
		Bundle last;

		public void onResult(Bundle bundle) {
			last = bundle;
		}

		public IBinder asBinder() {
			// The test passes this object straight to writeStrongBinder, so asBinder returns
			// itself.
			return this;
		}
	}

	/** The store stand-in, answering paid once the test says so. */
	static class Store extends StoreServer {
		/**
		 * Set on the test thread but read from the server's executor threads through paid(), hence
		 * volatile.
		 */
		volatile boolean paying;

		/**
		 * Ignores the request name and params, so once paying is true every purchase request that
		 * reaches settle or confirmSms goes through.
		 */
		protected boolean paid(String name, Map<String, String> params) {
			return paying;
		}
	}

	/**
	 * Collects the named param of every recorded request with that name, in arrival order, and
	 * adds null where the param is absent. The lock is needed because requests is a synchronized
	 * list that server threads keep appending to while the test iterates.
	 */
	static List<String> requested(CallingApp app, String name, String param) {
		List<String> values = new ArrayList<String>();
		synchronized (app.store.requests) {
			for (StoreServer.Request r : app.store.requests) {
				if (r.name.equals(name)) {
					values.add(r.params.get(param));
				}
			}
		}
		return values;
	}

	/**
	 * Builds the error text in the form the service reports it, for example text(id, -1000) gives
	 * the string's text followed by "(-1000)".
	 */
	static String text(int id, int code) {
		return RuntimeEnvironment.getApplication().getString(id) + "(" + code + ")";
	}

	@Test
	public void initAuthorizesWithTokenFromAccountApp() throws Exception {
		CallingApp app = new CallingApp();
		try {
			app.bind();
			// The cast works only while the binder bind() returns is a ServiceStub, and it exposes
			// the running IAPService.
			IAPService service = ((ServiceStub) app.binder).service;
			assertNotNull(shadowOf(service).getLastForegroundNotification());
			NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
			assertNotNull(shadowOf(manager).getNotification(R.id.iap_service_notification_id));

			Bundle init = app.init(0);
			assertEquals(0, init.getInt("STATUS_CODE"));
			assertEquals("", init.getString("ERROR_STRING"));
			// Requests arrive in order: updateCheck first, then getClientConfig; the size check
			// below makes every later request an authorize.
			assertEquals("updateCheck", app.store.requests.get(0).name);
			assertEquals("getClientConfig", app.store.requests.get(1).name);
			// no token at first: 4012, then the account app's token
			List<String> tokens = requested(app, "authorize", "token");
			assertEquals(app.store.requests.size() - 2, tokens.size());
			// The first try has an empty token, which is not a key in TOKENS, so the store answers
			// 4012. The last try carries the current token, because accessToken(null) hands back
			// the existing token unchanged.
			assertEquals("", tokens.get(0));
			assertEquals(AccountApp.accessToken(null), tokens.get(tokens.size() - 1));
		} finally {
			app.stop();
		}
	}

	@Test
	public void initAfterSuccessAnswersFailureThenUpgrade() throws Exception {
		CallingApp app = new CallingApp();
		try {
			app.bind();
			assertEquals(0, app.init(0).getInt("STATUS_CODE"));

			// the store no longer accepts any token, not even the account app's new ones
			StoreServer.TOKENS.clear();
			RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
				public void onReceive(Context context, Intent intent) {
					StoreServer.TOKENS.clear();
				}
			}, new IntentFilter(AccountApp.REQUEST), Context.RECEIVER_EXPORTED);
			// Cleared so that the authorize count below covers only this init.
			app.store.requests.clear();
			Bundle failed = app.init(0);
			// latestVersion is still "1.0", so updateCheck answers upgrade 0 and there is no
			// upgrade URL.
			assertEquals(-1000, failed.getInt("STATUS_CODE"));
			assertEquals(text(R.string.IDS_SAPPS_POP_IAP_INITIALIZATION_FAIL, -1000), failed.getString("ERROR_STRING"));
			assertFalse(failed.containsKey("IAP_UPGRADE_URL"));
			// the first try and three token refreshes
			assertEquals(4, requested(app, "authorize", "token").size());

			// The store now answers updateCheck with upgrade "1" for any app whose version
			// compares lower than 99.0, so init gives -1001 and the update URL.
			app.store.latestVersion = "99.0";
			Bundle upgrade = app.init(0);
			assertEquals(-1001, upgrade.getInt("STATUS_CODE"));
			assertEquals(text(R.string.IDS_SAPPS_POP_A_NEW_VERSION_OF_SAMSUNG_IN_APP_PURCHASE_IS_AVAILABLE_UPDATE_Q, -1001),
					upgrade.getString("ERROR_STRING"));
			assertEquals("samsungapps://ProductDetail/com.sec.android.iap", upgrade.getString("IAP_UPGRADE_URL"));
		} finally {
			// the account app hands out a token the store knows again
			AccountApp.accessToken(AccountApp.accessToken(null));
			app.stop();
		}
	}

	@Test
	public void getItemListAnswersCatalogueItems() throws Exception {
		CallingApp app = new CallingApp();
		try {
			app.bind();
			app.init(0);

			// Asks for positions 2 to 3 of GROUP1 with no type filter; of item101 to item103, the
			// store's page keeps item102 and item103.
			Bundle first = app.getItemList(0, GROUP1, 2, 3, "");
			assertEquals(0, first.getInt("STATUS_CODE"));
			assertEquals("com.example.game", first.getString("THIRD_PARTY_NAME"));
			assertTrue(first.containsKey("TRANSACTION_ID"));
			ArrayList<String> items = first.getStringArrayList("RESULT_LIST");
			assertEquals(2, items.size());
			JSONObject sword = new JSONObject(items.get(0));
			assertEquals("item102", sword.getString("mItemId"));
			assertEquals("Magic sword", sword.getString("mItemName"));
			assertEquals(1.99, sword.getDouble("mItemPrice"), 0.001);
			assertEquals("$1.99", sword.getString("mItemPriceString"));
			assertEquals("$", sword.getString("mCurrencyUnit"));
			assertEquals("A sword that never breaks", sword.getString("mItemDesc"));
			assertEquals("https://iap.store.example/images/item102.png", sword.getString("mItemImageUrl"));
			assertEquals("01", sword.getString("mType"));
			assertEquals("item103", new JSONObject(items.get(1)).getString("mItemId"));

			// Type "01" leaves only item202 in GROUP2, and the range 1 to 5 is cut down to the one
			// match.
			Bundle second = app.getItemList(0, GROUP2, 1, 5, "01");
			assertEquals(0, second.getInt("STATUS_CODE"));
			assertEquals(1, second.getStringArrayList("RESULT_LIST").size());
			JSONObject adFree = new JSONObject(second.getStringArrayList("RESULT_LIST").get(0));
			assertEquals("item202", adFree.getString("mItemId"));
			assertEquals("$9.99", adFree.getString("mItemPriceString"));

			// The store fails an unknown group with 9202, and the service turns that into -1005
			// with an empty RESULT_LIST.
			Bundle unknown = app.getItemList(0, "100000000009", 1, 5, "");
			assertEquals(-1005, unknown.getInt("STATUS_CODE"));
			assertEquals(text(R.string.IDS_SAPPS_POP_PRODUCT_DOES_NOT_EXIST_IN_THIS_STORE, -1005), unknown.getString("ERROR_STRING"));
			assertEquals(0, unknown.getStringArrayList("RESULT_LIST").size());
		} finally {
			app.stop();
		}
	}

	@Test
	public void getItemsInboxListsPaidPurchases() throws Exception {
		Store store = new Store();
		CallingApp app = new CallingApp(store);
		try {
			app.bind();
			app.init(0);
			// No purchase exists yet, so the date range, which covers every realistic date, still
			// yields nothing.
			Bundle empty = app.getItemsInbox(GROUP1, 1, 10, "20000101", "20991231");
			assertEquals(0, empty.getInt("STATUS_CODE"));
			assertEquals("com.example.game", empty.getString("THIRD_PARTY_NAME"));
			assertEquals(0, empty.getStringArrayList("RESULT_LIST").size());

			// a person buys the sword by mobile micro-payment; the gateway page answers paid
			store.paying = true;
			PaymentMethodListActivity screen = CallingApp.openPurchaseScreen(GROUP1, "item102");
			// Payment type "22" is one of the methods item102 offers ("10" and "22").
			final PaymentActivity payment = CallingApp.startPayment(screen, "22");
			final WebView page = (WebView) payment.findViewById(R.id.inicis_webview);
			// The WebViewClient is set asynchronously, so the test polls for up to 30 seconds and
			// stops early if the activity is already finishing.
			CallingApp.waitFor(() -> shadowOf(page).getWebViewClient() != null || payment.isFinishing(), 30000);
			shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "iapapps://?P_STATUS=00&P_TID=T100");
			CallingApp.waitFor(payment::isFinishing, 30000);
			assertEquals(Activity.RESULT_OK, shadowOf(payment).getResultCode());
			// Kept so the inbox entry can be matched to this exact payment.
			String paymentId = new JSONObject(shadowOf(payment).getResultIntent().getStringExtra("RESULT_OBJECT")).getString("mPaymentId");

			Bundle inbox = app.getItemsInbox(GROUP1, 1, 10, "20000101", "20991231");
			assertEquals(0, inbox.getInt("STATUS_CODE"));
			assertEquals(1, inbox.getStringArrayList("RESULT_LIST").size());
			JSONObject bought = new JSONObject(inbox.getStringArrayList("RESULT_LIST").get(0));
			assertEquals(paymentId, bought.getString("mPaymentId"));
			assertEquals("item102", bought.getString("mItemId"));
			assertTrue(bought.getLong("mPurchaseDate") > 0);
			// The purchase belongs to a GROUP1 item, so the GROUP2 inbox stays empty.
			assertEquals(0, app.getItemsInbox(GROUP2, 1, 10, "20000101", "20991231").getStringArrayList("RESULT_LIST").size());
		} finally {
			app.stop();
		}
	}

	@Test
	public void callbackRegistersAndUnregisters() throws Exception {
		CallingApp app = new CallingApp();
		try {
			app.bind();
			IAPService service = ((ServiceStub) app.binder).service;
			Callback callback = new Callback();
			// Unregistering a callback that was never registered returns false.
			assertFalse(callback(app, callback, false));

			assertTrue(callback(app, callback, true));
			// beginBroadcast returns the count, and it must be paired with finishBroadcast before
			// another broadcast can begin.
			assertEquals(1, service.callbacks.beginBroadcast());
			Bundle result = new Bundle();
			result.putInt("STATUS_CODE", 0);
			((com.sec.android.iap.IAPServiceCallback) service.callbacks.getBroadcastItem(0)).onResult(result);
			service.callbacks.finishBroadcast();
			// The default of -1 makes the assertion fail if onResult never delivered the Bundle.
			assertEquals(0, callback.last.getInt("STATUS_CODE", -1));

			assertTrue(callback(app, callback, false));
			// A second unregister finds nothing and returns false; the count check confirms the
			// list is empty.
			assertFalse(callback(app, callback, false));
			assertEquals(0, service.callbacks.getRegisteredCallbackCount());
		} finally {
			app.stop();
		}
	}

	/** registerCallback (with its Bundle) or unregisterCallback through the binder. */
	static boolean callback(CallingApp app, Callback callback, boolean register) throws Exception {
		// Writes the arguments in AIDL order: interface token, callback binder, and for register
		// an int 0, which AIDL reads as a null Bundle.
		Parcel data = Parcel.obtain();
		data.writeInterfaceToken(CallingApp.DESCRIPTOR);
		data.writeStrongBinder(callback);
		if (register) {
			data.writeInt(0);
		}
		// The offsets 0 and 4 must match the positions of registerCallback and unregisterCallback
		// in the service's AIDL interface.
		Parcel reply = app.transact(IBinder.FIRST_CALL_TRANSACTION + (register ? 0 : 4), data);
		// Rethrows any exception the service wrote into the reply before the boolean is read.
		reply.readException();
		return reply.readInt() != 0;
	}
}
