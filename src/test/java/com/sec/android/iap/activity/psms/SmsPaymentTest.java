/*
 * Robolectric tests drive an SMS phone-bill payment (method "21") from the purchase screen to the
 * caller's bundle. Each test signs in, sets the static DeviceInfo.mcc to pick the first step, and
 * opens the payment screen. child and back then walk the screens the payment screen starts, sent
 * fires the radio's answer for the last SMS, and requests reads what the store recorded. The app,
 * screen and pay fields are shared across helpers, and helpers other than signIn need pay from
 * open first. Because mcc is static, the @After method restores it after every test.
 */
package com.sec.android.iap.activity.psms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sec.android.iap.CallingApp;
import com.sec.android.iap.IapTestRunner;
import com.sec.android.iap.R;
import com.sec.android.iap.activity.PaymentMethodListActivity;
import com.sec.android.iap.dialog.BaseDialog;
import com.sec.android.iap.network.response.vo.PaymentMethodVO;
import com.sec.android.iap.stubs.StoreServer;
import com.sec.android.iap.support.DeviceInfo;
import com.sec.android.iap.util.IapUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Phone bill by SMS (method 21) from the purchase screen's start. The stand-in picks the first
 * step from the mcc in the request envelope, which XmlRequestBuilder writes from DeviceInfo.mcc:
 * 286 random key, 466 terms then confirm screen, others the confirm dialog.
 */
@RunWith(IapTestRunner.class)
public class SmsPaymentTest {
	/**
	 * Item group ids; G1 holds item101 and item103, and G2 holds item201.
	 */
	static final String G1 = "100000000001", G2 = "100000000002";

	CallingApp app;
	PaymentMethodListActivity screen;
	PaymentActivity pay;
	/**
	 * Captured when the test instance is built, before any test changes the static, so stop can
	 * put it back.
	 */
	final String mcc = DeviceInfo.mcc;

	@After
	public void stop() {
		// Restored even when a test fails. app stays null in a test that never signs in, such as
		// the split test.
		DeviceInfo.mcc = mcc;
		if (app != null) {
			app.stop();
		}
	}

	void signIn(StoreServer store) throws Exception {
		app = new CallingApp(store);
		app.bind();
		// Sign-in must answer status 0 before any purchase screen opens.
		assertEquals(0, app.init(0).getInt("STATUS_CODE"));
	}

	/** Picks phone bill for the item on the purchase screen and waits for the first SMS step. */
	void open(String mcc, String group, String item) {
		DeviceInfo.mcc = mcc;
		screen = CallingApp.openPurchaseScreen(group, item);
		pay = CallingApp.startPayment(screen, "21");
		// Waits up to 30000 ms for any of the three first steps: the screen ended, a child screen
		// started, or a dialog shows. peek leaves the started intent in place for child to take.
		CallingApp.waitFor(() -> pay.isFinishing() || shadowOf(pay).peekNextStartedActivity() != null || dialog() != null, 30000);
	}

	static BaseDialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Returns null once the latest dialog is dismissed, which is how assertCancelled checks
		// that nothing is left open.
		return d instanceof BaseDialog && d.isShowing() ? (BaseDialog) d : null;
	}

	/**
	 * Looks the view up in a dialog or an activity alike.
	 */
	static String text(Object in, int id) {
		TextView v = (TextView) (in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((Activity) in).findViewById(id));
		return v.getText().toString();
	}

	static void click(Object in, int id) {
		(in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((Activity) in).findViewById(id)).performClick();
		// Runs the work the click posted, so the next step is visible as soon as click returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Builds the screen the payment screen started, checking its class. */
	<T extends Activity> T child(Class<T> type) {
		// Consumes the started intent, so a later child call gets the next one.
		Intent intent = shadowOf(pay).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Hands a finished child screen's result back to the payment screen. */
	void back(Activity child) {
		assertTrue(child.isFinishing());
		// Passes the child's code and data to the payment screen as its onActivityResult, then
		// idles so the payment screen can react, for example by sending an SMS or starting the
		// next screen.
		shadowOf(pay).receiveResult(new Intent(child.getIntent()), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The radio's answer to the last SMS handed over: fires its sent intent with this result. */
	static ShadowSmsManager.TextMultipartParams sent(int result) throws Exception {
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		ShadowSmsManager.TextMultipartParams last = sms.getLastSentMultipartTextMessageParams();
		// Cleared so the next call cannot fire a message that was already answered.
		sms.clearLastSentMultipartTextMessageParams();
		// Only the first part's sent intent is fired, with result as its result code; RESULT_OK
		// means sent, and any error code takes the failure path.
		last.getSentIntents().get(0).send(result);
		shadowOf(Looper.getMainLooper()).idle();
		return last;
	}

	List<StoreServer.Request> requests(String name) {
		List<StoreServer.Request> found = new ArrayList<StoreServer.Request>();
		// Holds the list's lock while copying matches, since this is the list the store appends
		// to.
		synchronized (app.store.requests) {
			for (StoreServer.Request r : app.store.requests) {
				if (r.name.equals(name)) {
					found.add(r);
				}
			}
		}
		return found;
	}

	/** The last SMS went to the short code with the message the initiate answer gave for this order. */
	void assertSms(ShadowSmsManager.TextMultipartParams sms, String to, String word) {
		assertEquals(to, sms.getDestinationAddress());
		assertEquals(1, sms.getParts().size());
		// Exactly one part, made of the word, a space, "O" and digits; for example "BUY O42"
		// matches word BUY.
		assertTrue(sms.getParts().get(0), sms.getParts().get(0).matches(word + " O[0-9]+"));
	}

	/** Waits for the payment screen to end, hands its result to the purchase screen and returns the caller's bundle. */
	Bundle callerResult() {
		CallingApp.waitFor(pay::isFinishing, 60000);
		assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
		CallingApp.returnResult(screen, pay);
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		return shadowOf(screen).getResultIntent().getExtras();
	}

	/** Unpaid at the stand-in: confirm asked 1 + retryCount (3) times, the last with lastReqYn Y, then 100001. */
	void assertUnpaid(String item, String orderSms) {
		// Each confirm request must carry as its orderID the SMS text after the first space, so
		// "BUY O42" gives "O42". There are four confirms, marked N, N, N, Y.
		Bundle result = callerResult();
		assertEquals(item, result.getString("ITEM_ID"));
		assertEquals(-1002, result.getInt("STATUS_CODE"));
		assertEquals("Unknown error occurred.(-1002)", result.getString("ERROR_STRING"));
		List<StoreServer.Request> confirms = requests("confirmSMSPurchaseNSItem");
		List<String> last = new ArrayList<String>();
		for (StoreServer.Request r : confirms) {
			last.add(r.params.get("lastReqYn"));
			assertEquals(orderSms.substring(orderSms.indexOf(' ') + 1), r.params.get("orderID"));
		}
		assertEquals(Arrays.asList("N", "N", "N", "Y"), last);
		// Clearing lets the next loop round count only its own requests.
		app.store.requests.clear();
	}

	@Test
	public void shortCodesAndPricesSplitOnTheWholeDelimiter() {
		// ";;" is matched whole: two delimiters in a row leave an empty piece, so "1234;;;;0.99"
		// splits into "1234", "" and "0.99".
		assertEquals(Arrays.asList("1234", "", "0.99"), IapUtils.splitString("1234;;;;0.99", ";;"));
	}

	@Test
	public void randomKeyStepPaysAfterTheRightKey() throws Exception {
		signIn(new StoreServer());
		for (String[] item : new String[][] {{G1, "item101", "Gold coins application is 0.99 TL."}, {G2, "item201", "Extra life application is 2.99 TL."}}) {
			// mcc 286 starts the random-key screen. A wrong entry ("x" plus the key) shows E999,
			// clears the field and turns OK off again; the right key lets one BUY message go to
			// 55501.
			open("286", item[0], item[1]);
			RandomKeyActivity screen = child(RandomKeyActivity.class);
			String key = text(screen, R.id.randomKey);
			assertTrue(key, key.matches("[0-9]{4}"));
			assertEquals(item[2], text(screen, R.id.informSecond));
			EditText field = (EditText) screen.findViewById(R.id.randomkeyEditText);
			assertFalse(screen.findViewById(R.id.softkey_ok_button_id).isEnabled());
			field.setText("x" + key);
			assertTrue(screen.findViewById(R.id.softkey_ok_button_id).isEnabled());
			click(screen, R.id.softkey_ok_button_id);
			assertEquals("Invalid password.\n(E999)", text(dialog(), R.id.base_dialog_message));
			assertEquals("", field.getText().toString());
			assertFalse(screen.findViewById(R.id.softkey_ok_button_id).isEnabled());
			click(dialog(), R.id.softkey_ok_button_id);
			assertFalse(screen.isFinishing());
			field.setText(key);
			click(screen, R.id.softkey_ok_button_id);
			back(screen);
			ShadowSmsManager.TextMultipartParams sms = sent(Activity.RESULT_OK);
			assertSms(sms, "55501", "BUY");
			assertUnpaid(item[1], sms.getParts().get(0));
		}
	}

	@Test
	public void termsThenConfirmScreenSendBothMessages() throws Exception {
		signIn(new StoreServer());
		for (String[] item : new String[][] {{G1, "item103", "Monthly pass", "$4.99"}, {G2, "item201", "Extra life", "$2.99"}}) {
			// mcc 466 starts the terms screen, whose OK sends BUY to 55501; the confirm screen
			// then sends YES to 55502, and the unpaid check uses the order id from that second
			// message.
			open("466", item[0], item[1]);
			TncMessageActivity terms = child(TncMessageActivity.class);
			assertEquals(item[2], text(terms, R.id.itemName));
			assertEquals(item[3], text(terms, R.id.itemPriceString));
			assertTrue(text(terms, R.id.contents).startsWith("The price of " + item[2]));
			click(terms, R.id.softkey_ok_button_id);
			back(terms);
			ShadowSmsManager.TextMultipartParams first = sent(Activity.RESULT_OK);
			assertSms(first, "55501", "BUY");
			ConfirmMessageActivity confirm = child(ConfirmMessageActivity.class);
			assertEquals(item[2], text(confirm, R.id.itemName));
			assertTrue(text(confirm, R.id.contents).endsWith("will be charged to your phone bill. Continue?"));
			click(confirm, R.id.softkey_ok_button_id);
			back(confirm);
			ShadowSmsManager.TextMultipartParams second = sent(Activity.RESULT_OK);
			assertSms(second, "55502", "YES");
			assertUnpaid(item[1], second.getParts().get(0));
		}
	}

	@Test
	public void confirmDialogYesSendsAndPollsUnpaid() throws Exception {
		signIn(new StoreServer());
		for (String[] item : new String[][] {{G1, "item101", "Gold coins ($0.99)"}, {G1, "item103", "Monthly pass ($4.99)"}}) {
			// Any mcc other than 286 or 466 (310 here) shows a confirm dialog naming the item and
			// price, and its OK sends BUY to 55501.
			open("310", item[0], item[1]);
			assertEquals(item[2] + " will be charged to your phone bill. Continue?", text(dialog(), R.id.base_dialog_message));
			click(dialog(), R.id.softkey_ok_button_id);
			ShadowSmsManager.TextMultipartParams sms = sent(Activity.RESULT_OK);
			assertSms(sms, "55501", "BUY");
			assertUnpaid(item[1], sms.getParts().get(0));
		}
	}

	@Test
	public void paidOnTheSecondPollEndsWithThePayment() throws Exception {
		signIn(new StoreServer() {
			// Counts calls to paid, so the first check reports unpaid and the second reports paid.
			int polls;

			@Override
			protected boolean paid(String name, Map<String, String> params) {
				return ++polls >= 2;
			}
		});
		open("310", G2, "item201");
		click(dialog(), R.id.softkey_ok_button_id);
		sent(Activity.RESULT_OK);
		Bundle result = callerResult();
		assertEquals(0, result.getInt("STATUS_CODE"));
		assertEquals("", result.getString("ERROR_STRING"));
		String payment = result.getString("RESULT_OBJECT");
		String paymentId = requests("MODeliveryResult").get(0).params.get("paymentID");
		// The result must carry the item, this screen's purchaseId, the paymentID sent in
		// MODeliveryResult, and a non-zero purchase date.
		assertTrue(payment, payment.contains("\"mItemId\":\"item201\"") && payment.contains("\"mPurchaseId\":\"" + pay.purchaseId + "\"")
				&& payment.contains("\"mPaymentId\":\"" + paymentId + "\"") && !payment.contains("\"mPurchaseDate\":0,"));
		List<StoreServer.Request> confirms = requests("confirmSMSPurchaseNSItem");
		// Polling stops at the second confirm, still marked N, because the payment went through
		// before the retries ran out.
		assertEquals(2, confirms.size());
		assertEquals("N", confirms.get(1).params.get("lastReqYn"));
	}

	@Test
	public void developerModeSendsNoSmsAndGoesOnAfterThreeSeconds() throws Exception {
		app = new CallingApp();
		app.bind();
		// init(1) signs in with mode 1, and later requests carry mode "1".
		assertEquals(0, app.init(1).getInt("STATUS_CODE"));
		DeviceInfo.mcc = "310";
		screen = CallingApp.openPurchaseScreen(G1, "item101");
		ListView list = (ListView) screen.findViewById(R.id.paymentMethodList);
		// The method row is picked by hand instead of through startPayment; the scan starts at
		// position 1 and clicks every row whose id is "21".
		for (int i = 1; i < list.getCount(); i++) {
			if ("21".equals(((PaymentMethodVO) list.getItemAtPosition(i)).getPaymentMethodId())) {
				list.performItemClick(list.getChildAt(i), i, i);
			}
		}
		click(screen, R.id.softkey_ok_button_id);
		click(dialog(), R.id.softkey_ok_button_id);
		// Answers the screen the purchase screen started with RESULT_OK and an empty intent; the
		// intent it starts next is the payment screen.
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
		pay = Robolectric.buildActivity(PaymentActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		CallingApp.waitFor(() -> dialog() != null, 30000);
		shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
		click(dialog(), R.id.softkey_ok_button_id);
		// In this mode OK in the confirm dialog sends no SMS.
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());
		// After 2900 ms nothing has been sent; 100 ms more (3000 ms in all) brings
		// MODeliveryResult and the unpaid end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertTrue(requests("MODeliveryResult").isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(-1002, callerResult().getInt("STATUS_CODE"));
		assertEquals("1", requests("MODeliveryResult").get(0).params.get("mode"));
		assertEquals("1", requests("confirmSMSPurchaseNSItem").get(0).params.get("mode"));
	}

	@Test
	public void failedSendShowsItsError() throws Exception {
		signIn(new StoreServer());
		open("310", G1, "item101");
		click(dialog(), R.id.softkey_ok_button_id);
		// A generic send failure shows E9000, OK ends the payment screen, and no delivery result
		// is sent.
		sent(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		assertEquals("Failed to send message.\n(E9000)", text(dialog(), R.id.base_dialog_message));
		click(dialog(), R.id.softkey_ok_button_id);
		assertTrue(pay.isFinishing());
		assertTrue(requests("MODeliveryResult").isEmpty());
	}

	/**
	 * Each open replaces screen and pay, so the five cancelled exits are checked one after another
	 * in a single test.
	 */
	@Test
	public void declineNoCancelAndBackEndCancelled() throws Exception {
		signIn(new StoreServer());
		open("466", G1, "item103");
		TncMessageActivity terms = child(TncMessageActivity.class);
		// Declining the terms cancels before any SMS goes out.
		click(terms, R.id.softkey_cancel_button_id);
		back(terms);
		assertCancelled();

		open("466", G2, "item201");
		terms = child(TncMessageActivity.class);
		click(terms, R.id.softkey_ok_button_id);
		back(terms);
		sent(Activity.RESULT_OK);
		// Declining the confirm screen after the first SMS still ends cancelled.
		ConfirmMessageActivity confirm = child(ConfirmMessageActivity.class);
		click(confirm, R.id.softkey_cancel_button_id);
		back(confirm);
		assertCancelled();

		open("286", G1, "item101");
		RandomKeyActivity key = child(RandomKeyActivity.class);
		click(key, R.id.softkey_cancel_button_id);
		back(key);
		assertCancelled();

		open("310", G1, "item101");
		click(dialog(), R.id.softkey_cancel_button_id);
		assertCancelled();

		open("310", G1, "item103");
		// Back on the confirm dialog cancels like its cancel button; no exit ever sends
		// MODeliveryResult.
		dialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertCancelled();
		assertTrue(requests("MODeliveryResult").isEmpty());
	}

	void assertCancelled() {
		// The payment screen must end with RESULT_CANCELED and leave no dialog showing.
		assertTrue(pay.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
		assertEquals(null, dialog());
	}
}
