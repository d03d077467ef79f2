/*
 * Drives each payment through a chain of helpers. purchaseScreen sets the static DeviceInfo
 * fields, binds a CallingApp backed by a StoreServer, and opens the purchase screen. startPayment
 * or startInDeveloperMode then yields the payment activity. postedForm waits for the gateway form
 * and stores it in the form field, which callback reads for P_NEXT_URL, so postedForm must run
 * before callback. callerResult hands the finished payment back to the purchase screen. last
 * inspects the store's request log to check what the app sent, and tearDown restores the MCC and
 * stops the app.
 */
package com.sec.android.iap.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.sec.android.iap.CallingApp;
import com.sec.android.iap.IapTestRunner;
import com.sec.android.iap.R;
import com.sec.android.iap.network.response.vo.PaymentMethodVO;
import com.sec.android.iap.stubs.StoreServer;
import com.sec.android.iap.support.DeviceInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;

/**
 * The payment-gateway screens from the purchase screen's start to the caller's result bundle:
 * Korean card payment (creditcard.PaymentForKoreaActivity, method 10 on a device on a Korean
 * network, MCC 450) and mobile micro-payment (mobilemicro.PaymentActivity, method 22). The test
 * does the gateway page's part by handing its callback URL to the WebView's client, and reads the
 * posted form from the screen's log: the test turns on DeviceInfo.isDebugMode after the app has
 * loaded, so IapLogger.debugIfEnabled logs it.
 */
@RunWith(IapTestRunner.class)
public class GatewayPaymentTest {
	static final String GROUP = "100000000001";
	/**
	 * The simple class names of the two payment screens, used as the log tags their forms are read
	 * from.
	 */
	static final String KOREA = "PaymentForKoreaActivity", MICRO = "PaymentActivity";
	/**
	 * Captured when the test instance is created so tearDown can restore the static DeviceInfo.mcc
	 * that purchaseScreen overwrites.
	 */
	final String deviceMcc = DeviceInfo.mcc;
	/**
	 * Set by purchaseScreen; still null if a test fails before that, which is why tearDown checks
	 * it.
	 */
	CallingApp app;
	/** The form the payment screen posted to the gateway page, as it logs it. */
	String form;

	@After
	public void tearDown() {
		DeviceInfo.mcc = deviceMcc;
		if (app != null) {
			app.stop();
		}
	}

	/**
	 * Starts the service (init with the developer flag) and the purchase screen on a phone on a
	 * Korean network: DeviceInfo.mcc is what DeviceInfo.load reads from the SIM at start, and the
	 * store's client config answers that network's shop.
	 */
	PaymentMethodListActivity purchaseScreen(StoreServer store, int developerFlag, String group, String item) throws Exception {
		DeviceInfo.mcc = "450";
		DeviceInfo.isDebugMode = "true";
		app = new CallingApp(store);
		app.bind();
		// init must report STATUS_CODE 0 before the purchase screen is opened.
		assertEquals(0, app.init(developerFlag).getInt("STATUS_CODE"));
		return CallingApp.openPurchaseScreen(group, item);
	}

	PaymentMethodListActivity purchaseScreen(StoreServer store, String item) throws Exception {
		return purchaseScreen(store, 0, GROUP, item);
	}

	/**
	 * A store whose paid check returns true for every request, delaying only requests whose names
	 * start with "complete". For example, paidStore(12000) delays completeInicisItemPurchase by
	 * 12000 while every other call answers at once.
	 */
	static StoreServer paidStore(final long delayMillis) {
		return new StoreServer() {
			@Override
			protected boolean paid(String name, Map<String, String> params) {
				return true;
			}

			@Override
			protected long delayMillis(String name) {
				return name.startsWith("complete") ? delayMillis : 0;
			}
		};
	}

	/** Developer mode: picks the method, taps Pay, OK on the developer-mode dialog, signs in. */
	static Activity startInDeveloperMode(PaymentMethodListActivity screen, String methodId) throws Exception {
		// Selects the row with the given method id, starting from position 1.
		ListView list = (ListView) screen.findViewById(R.id.paymentMethodList);
		for (int i = 1; i < list.getCount(); i++) {
			if (methodId.equals(((PaymentMethodVO) list.getItemAtPosition(i)).getPaymentMethodId())) {
				list.performItemClick(list.getChildAt(i), i, i);
			}
		}
		screen.findViewById(R.id.softkey_ok_button_id).performClick();
		// OK on the developer-mode dialog that Pay brings up.
		ShadowDialog.getLatestDialog().findViewById(R.id.softkey_ok_button_id).performClick();
		// Answers the sign-in activity started by Pay with RESULT_OK, after which the screen
		// starts the payment activity.
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
		Intent payment = shadowOf(screen).getNextStartedActivity();
		// The payment activity's class is loaded from the intent's component name, so either
		// gateway screen can be built from the same helper.
		return Robolectric.buildActivity(Class.forName(payment.getComponent().getClassName()).asSubclass(Activity.class), payment)
				.setup().get();
	}

	/** Waits until the screen posts the gateway form (or finishes without it); the form as logged, or null. */
	String postedForm(final Activity payment, String tag) {
		final WebView web = (WebView) payment.findViewById(R.id.inicis_webview);
		// The payment screen has posted its form once a WebViewClient is set; a screen that
		// completes without the page finishes instead.
		CallingApp.waitFor(() -> shadowOf(web).getWebViewClient() != null || payment.isFinishing(), 30000);
		// Reset first so a form from an earlier call cannot leak into this one.
		form = null;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			// Keeps the last log message of the tag that starts with "P_MID="; stays null when
			// none was logged, as the developer-mode and freemode micro tests expect.
			form = item.msg.startsWith("P_MID=") ? item.msg : form;
		}
		return form;
	}

	/** The gateway page calls back with this status, as it does by loading the form's P_NEXT_URL. */
	boolean callback(Activity payment, String status, String tid, String message) throws Exception {
		WebView web = (WebView) payment.findViewById(R.id.inicis_webview);
		String next = URLDecoder.decode(form.replaceAll(".*&P_NEXT_URL=([^&]*).*", "$1"), "EUC-KR");
		// The return value is the client's answer to whether it handled the URL; every test
		// expects true.
		return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next + "?P_STATUS=" + status
				+ "&P_TID=" + tid + "&P_RMESG1=" + URLEncoder.encode(message, "EUC-KR"));
	}

	StoreServer.Request last(String name) {
		// Later matches overwrite earlier ones, so this returns the most recent request of that
		// name, or null if the app never sent one.
		StoreServer.Request found = null;
		for (StoreServer.Request r : app.store.requests) {
			found = r.name.equals(name) ? r : found;
		}
		return found;
	}

	/** Hands the finished payment screen's result to the purchase screen; the caller's result bundle. */
	static Bundle callerResult(PaymentMethodListActivity screen, Activity payment) {
		// The payment screen must finish with RESULT_OK before its result is forwarded, and then
		// the purchase screen must also finish with RESULT_OK.
		CallingApp.waitFor(payment::isFinishing, 60000);
		assertEquals(Activity.RESULT_OK, shadowOf(payment).getResultCode());
		CallingApp.returnResult(screen, payment);
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		return shadowOf(screen).getResultIntent().getExtras();
	}

	/**
	 * The outcome when the default StoreServer, not paidStore, answers the completion: STATUS_CODE
	 * -1002 with a fixed error string.
	 */
	static void assertUnpaid(Bundle result, String item) {
		assertEquals(item, result.getString("ITEM_ID"));
		assertEquals(-1002, result.getInt("STATUS_CODE"));
		assertEquals("Unknown error occurred.(-1002)", result.getString("ERROR_STRING"));
	}

	/**
	 * A paid result carries a JSON RESULT_OBJECT whose verify URL ends with its own purchase id.
	 */
	void assertPaid(Bundle result, String item) throws Exception {
		assertEquals(0, result.getInt("STATUS_CODE"));
		JSONObject payment = new JSONObject(result.getString("RESULT_OBJECT"));
		assertEquals(item, payment.getString("mItemId"));
		assertTrue(payment.getString("mPaymentId").startsWith("PAY"));
		assertTrue(payment.getLong("mPurchaseDate") > 0);
		assertTrue(payment.getString("mVerifyUrl").endsWith("purchaseID=" + payment.getString("mPurchaseId")));
	}

	/** The page redirects: two page starts, then one finish. */
	static void assertRedirectsLeaveNoWaitingDialog(WebView web) {
		// Two page starts and one finish must not leave a ProgressDialog showing, so the waiting
		// dialogs from the two starts must not stack.
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.onPageStarted(web, "https://pay.example/a", null);
		client.onPageStarted(web, "https://pay.example/b", null);
		client.onPageFinished(web, "https://pay.example/b");
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
		}
	}

	static String messageShown() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.base_dialog_message)).getText().toString();
	}

	@Test
	public void koreanCardPostsFormAndCompletesUnpaid() throws Exception {
		// Checks the posted form's fields. The init request carries purchaseID P1, and the
		// completion carries orderID O2 and paymentID PAY3.
		PaymentMethodListActivity screen = purchaseScreen(new StoreServer(), "item102");
		Activity payment = CallingApp.startPayment(screen, "10");
		assertEquals("PaymentForKoreaActivity", payment.getClass().getSimpleName());
		postedForm(payment, KOREA);
		assertTrue(form, form.startsWith("P_MID=STOREMID01&P_OID=O2&P_GOODS=Magic+sword&P_AMT=1&P_UNAME=tester%40account.example&"));
		assertTrue(form, form.contains("&P_EMAIL=tester%40account.example&")
				&& form.contains("&P_NOTI_URL=https%3A%2F%2Fiap.store.example%2Fiap%2Fnoti&"));
		assertEquals("P1", last("initInicisItemPurchase").params.get("purchaseID"));

		// Status "00" on the callback leads to a completion request; the default store then
		// reports the item unpaid.
		assertTrue(callback(payment, "00", "INIMX0001", "OK"));
		assertUnpaid(callerResult(screen, payment), "item102");
		Map<String, String> complete = last("completeInicisItemPurchase").params;
		assertEquals("O2", complete.get("orderID"));
		assertEquals("PAY3", complete.get("paymentID"));
	}

	@Test
	public void koreanCardCompletesPaid() throws Exception {
		PaymentMethodListActivity screen = purchaseScreen(paidStore(0), "item103");
		Activity payment = CallingApp.startPayment(screen, "10");
		postedForm(payment, KOREA);
		// item103 posts as "Monthly pass" for amount 4.
		assertTrue(form, form.contains("&P_GOODS=Monthly+pass&P_AMT=4&"));
		assertTrue(callback(payment, "00", "INIMX0002", "OK"));
		assertPaid(callerResult(screen, payment), "item103");
	}

	@Test
	public void koreanCardShowsGatewayMessage() throws Exception {
		PaymentMethodListActivity screen = purchaseScreen(new StoreServer(), "item102");
		Activity payment = CallingApp.startPayment(screen, "10");
		postedForm(payment, KOREA);
		// the page first hands over to the card company's app
		WebView web = (WebView) payment.findViewById(R.id.inicis_webview);
		// An ispmobile: URL is handed to an ACTION_VIEW intent for another app instead of loading
		// in the WebView.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "ispmobile://TID=INIMX0003"));
		Intent bankApp = shadowOf(payment).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, bankApp.getAction());
		assertEquals(Uri.parse("ispmobile://TID=INIMX0003"), bankApp.getData());
		// a link on the page is loaded by the client alone
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://pay.example/card"));
		assertEquals("https://pay.example/card", shadowOf(web).getLastLoadedUrl());
		assertRedirectsLeaveNoWaitingDialog(web);

		// Status "01" shows the gateway's message in a dialog, and the screen waits for OK before
		// cancelling; no completion request is sent.
		assertTrue(callback(payment, "01", "INIMX0003", "한도 초과 (limit exceeded)"));
		assertEquals("한도 초과 (limit exceeded)", messageShown());
		assertFalse(payment.isFinishing());
		ShadowDialog.getLatestDialog().findViewById(R.id.softkey_ok_button_id).performClick();
		assertTrue(payment.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(payment).getResultCode());
		assertNull(last("completeInicisItemPurchase"));
	}

	@Test
	public void koreanCardDeveloperModePostsTestMerchant() throws Exception {
		// Developer flag 1 posts the test merchant id INIpayTest and sends mode "1" with the init
		// request.
		PaymentMethodListActivity screen = purchaseScreen(new StoreServer(), 1, GROUP, "item102");
		Activity payment = startInDeveloperMode(screen, "10");
		postedForm(payment, KOREA);
		assertTrue(form, form.startsWith("P_MID=INIpayTest&P_OID=O2&P_GOODS=Magic+sword&P_AMT=1&"));
		assertEquals("1", last("initInicisItemPurchase").params.get("mode"));
	}

	@Test
	public void koreanCardTimeoutChecksPurchasedItem() throws Exception {
		// With the completion delayed by 12000, the app is expected to fall back to
		// checkPurchasedItem with the init request's purchaseID, and still report the item paid.
		PaymentMethodListActivity screen = purchaseScreen(paidStore(12000), "item102");
		Activity payment = CallingApp.startPayment(screen, "10");
		postedForm(payment, KOREA);
		assertTrue(callback(payment, "00", "INIMX0004", "OK"));
		Bundle result = callerResult(screen, payment);
		assertEquals(last("initInicisItemPurchase").params.get("purchaseID"), last("checkPurchasedItem").params.get("purchaseID"));
		assertPaid(result, "item102");
	}

	@Test
	public void microPostsFormAndCompletesUnpaid() throws Exception {
		PaymentMethodListActivity screen = purchaseScreen(new StoreServer(), "item102");
		// Method 22 opens the micro-payment screen. Its form also carries the item image URL, and
		// its completion sends the callback's P_TID (INIMX0005) as the token.
		Activity payment = CallingApp.startPayment(screen, "22");
		assertEquals("com.sec.android.iap.activity.mobilemicro.PaymentActivity", payment.getClass().getName());
		postedForm(payment, MICRO);
		assertTrue(form, form.startsWith("P_MID=STOREMID01&P_OID=O2&P_GOODS=Magic+sword&P_AMT=1&P_UNAME=tester%40account.example&"));
		assertTrue(form, form.contains("&P_GOOD_IMAGE=https%3A%2F%2Fiap.store.example%2Fimages%2Fitem102.png&"));
		assertEquals("P1", last("purchaseAppsItemMicro").params.get("purchaseID"));

		assertTrue(callback(payment, "00", "INIMX0005", "OK"));
		assertUnpaid(callerResult(screen, payment), "item102");
		Map<String, String> complete = last("completeMicroPurchaseItem").params;
		assertEquals("O2", complete.get("orderID"));
		assertEquals("PAY3", complete.get("paymentID"));
		assertEquals("INIMX0005", complete.get("token"));
	}

	@Test
	public void microCompletesPaid() throws Exception {
		PaymentMethodListActivity screen = purchaseScreen(paidStore(0), "item103");
		Activity payment = CallingApp.startPayment(screen, "22");
		postedForm(payment, MICRO);
		assertTrue(form, form.contains("&P_GOODS=Monthly+pass&P_AMT=4&"));
		assertTrue(callback(payment, "00", "INIMX0006", "OK"));
		assertPaid(callerResult(screen, payment), "item103");
	}

	@Test
	public void microCancelOnThePage() throws Exception {
		PaymentMethodListActivity screen = purchaseScreen(new StoreServer(), "item103");
		Activity payment = CallingApp.startPayment(screen, "22");
		postedForm(payment, MICRO);
		// For this screen, status "01" finishes at once with RESULT_CANCELED, with no dialog. The
		// purchase screen stays open when handed that result.
		assertTrue(callback(payment, "01", "INIMX0008", "cancelled"));
		assertTrue(payment.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(payment).getResultCode());
		CallingApp.returnResult(screen, payment);
		assertFalse(screen.isFinishing());
		assertNull(last("completeMicroPurchaseItem"));
	}

	@Test
	public void microShowsGatewayMessage() throws Exception {
		PaymentMethodListActivity screen = purchaseScreen(new StoreServer(), "item102");
		Activity payment = CallingApp.startPayment(screen, "22");
		postedForm(payment, MICRO);
		WebView web = (WebView) payment.findViewById(R.id.inicis_webview);
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://pay.example/phone"));
		assertEquals("https://pay.example/phone", shadowOf(web).getLastLoadedUrl());
		assertRedirectsLeaveNoWaitingDialog(web);
		// Status "02" shows the gateway's message, and OK then cancels the screen without a
		// completion request.
		assertTrue(callback(payment, "02", "INIMX0007", "휴대폰 인증 실패"));
		assertEquals("휴대폰 인증 실패", messageShown());
		ShadowDialog.getLatestDialog().findViewById(R.id.softkey_ok_button_id).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(payment).getResultCode());
		assertNull(last("completeMicroPurchaseItem"));
	}

	@Test
	public void microDeveloperModeCompletesWithoutThePage() throws Exception {
		// In developer mode no form is posted; completion goes straight out with token "devmode"
		// and mode "1".
		PaymentMethodListActivity screen = purchaseScreen(new StoreServer(), 1, GROUP, "item103");
		Activity payment = startInDeveloperMode(screen, "22");
		assertNull(postedForm(payment, MICRO));
		assertUnpaid(callerResult(screen, payment), "item103");
		Map<String, String> complete = last("completeMicroPurchaseItem").params;
		assertEquals("devmode", complete.get("token"));
		assertEquals("1", complete.get("mode"));
	}

	@Test
	public void microFreeItemCompletesWithoutThePage() throws Exception {
		// item301 in group 100000000003 posts no form and completes with token "freemode".
		PaymentMethodListActivity screen = purchaseScreen(new StoreServer(), 0, "100000000003", "item301");
		Activity payment = CallingApp.startPayment(screen, "22");
		assertNull(postedForm(payment, MICRO));
		assertUnpaid(callerResult(screen, payment), "item301");
		assertEquals("freemode", last("completeMicroPurchaseItem").params.get("token"));
	}
}
