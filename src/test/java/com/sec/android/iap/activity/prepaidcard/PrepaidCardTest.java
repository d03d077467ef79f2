/*
 * Robolectric tests drive a prepaid-card payment (method "30") from the purchase screen through
 * card registration to the caller's result bundle. The pay helper binds and inits the CallingApp,
 * opens the purchase screen and starts the payment screen; it stores the purchase screen in a
 * field that purchase later needs to hand the result back. The registration screen is built from
 * the intent the payment screen started for result, and its outcome goes back through
 * receiveResult. After that, the tests press buttons on whichever dialog is latest. last reads
 * what the store recorded, and every test stops the app in a finally block.
 */
package com.sec.android.iap.activity.prepaidcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sec.android.iap.CallingApp;
import com.sec.android.iap.IapTestRunner;
import com.sec.android.iap.R;
import com.sec.android.iap.activity.PaymentMethodListActivity;
import com.sec.android.iap.stubs.StoreServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Prepaid card payment (method 30) and card registration, from the purchase screen's start. */
@RunWith(IapTestRunner.class)
public class PrepaidCardTest {
	/**
	 * Item group ids for openPurchaseScreen; in these tests GROUP1 holds item101 ("Gold coins")
	 * and item103, and GROUP2 holds item201 ("Extra life").
	 */
	static final String GROUP1 = "100000000001", GROUP2 = "100000000002";

	/** A store whose purchases go through; the client's purchasePrepaidCard may be held back past its time-out. */
	static class PayingStore extends StoreServer {
		/**
		 * Milliseconds to hold back only the purchasePrepaidCard answer; 0 answers at once, and
		 * timeoutChecksPurchasedItem passes 11000.
		 */
		final long purchaseDelay;

		PayingStore(long purchaseDelay) {
			this.purchaseDelay = purchaseDelay;
		}

		/**
		 * Every request counts as paid, so purchases end with STATUS_CODE 0 rather than the -1002
		 * the default store yields in the other tests.
		 */
		@Override
		protected boolean paid(String name, Map<String, String> params) {
			return true;
		}

		@Override
		protected long delayMillis(String name) {
			// Every other request name gets a delay of 0.
			return "purchasePrepaidCard".equals(name) ? purchaseDelay : 0;
		}
	}

	CallingApp app;
	PaymentMethodListActivity screen;

	/**
	 * The order is bind, then init(0), then open the screen; the recorded params show mode=0 as a
	 * result. screen is kept for purchase, which returns the result through it.
	 */
	PaymentActivity pay(String group, String item) throws Exception {
		app.bind();
		app.init(0);
		screen = CallingApp.openPurchaseScreen(group, item);
		return CallingApp.startPayment(screen, "30");
	}

	/** The registration screen the payment screen started for result (request 5). */
	static RegisterActivity registration(Activity pay) {
		// Takes the next started-for-result intent and checks its request code, then builds the
		// screen with create, start and resume so it sees that intent's extras.
		ShadowActivity.IntentForResult started = shadowOf(pay).getNextStartedActivityForResult();
		assertEquals(5, started.requestCode);
		return Robolectric.buildActivity(RegisterActivity.class, started.intent).setup().get();
	}

	/** Picks the card type through the spinner's list dialog and types the fields as a person does. */
	static void fill(RegisterActivity reg, int type, String value, String number, String pin) {
		// Clicking the spinner opens a list dialog, and the row at position type is clicked: 0 is
		// "Store gift card" and 1 is "Game cash card", as the first test asserts.
		reg.findViewById(R.id.spinner_prepaid_card_type).performClick();
		ListView types = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
		types.performItemClick(null, type, type);
		((EditText) reg.findViewById(R.id.text_card_value)).setText(value);
		((EditText) reg.findViewById(R.id.text_card_number)).setText(number);
		((EditText) reg.findViewById(R.id.text_security_code)).setText(pin);
	}

	/** Fills the form, ticks the terms, taps Register and hands the result back to the payment screen. */
	static RegisterActivity register(PaymentActivity pay, int type, String value, String number) {
		RegisterActivity reg = registration(pay);
		fill(reg, type, value, number, "1234");
		reg.findViewById(R.id.check_box_terms_agree).performClick();
		reg.findViewById(R.id.softkey_ok_button_id).performClick();
		// Registration does not finish inside the click, so waitFor polls until the screen is
		// finishing or 30000 ms pass.
		CallingApp.waitFor(reg::isFinishing, 30000);
		// Robolectric does not deliver a child's result on its own; receiveResult feeds the
		// registration's code and data to the payment screen, and the purchase dialog appears
		// after it.
		shadowOf(pay).receiveResult(reg.getIntent(), shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
		return reg;
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/**
	 * Walks the whole list and keeps the latest match, so after two registrations the second one's
	 * params come back; it returns null if the name was never requested.
	 */
	StoreServer.Request last(String name) {
		StoreServer.Request found = null;
		for (StoreServer.Request r : app.store.requests) {
			found = name.equals(r.name) ? r : found;
		}
		return found;
	}

	/** OK in the purchase dialog; waits for the payment screen's end and returns the caller's bundle. */
	Bundle purchase(PaymentActivity pay, long ms) {
		// By now the latest dialog is the purchase dialog that the payment screen showed after
		// registration.
		ShadowDialog.getLatestDialog().findViewById(R.id.softkey_ok_button_id).performClick();
		CallingApp.waitFor(pay::isFinishing, ms);
		// The payment screen's result passes into the purchase screen, which ends with RESULT_OK
		// even when STATUS_CODE is -1002.
		CallingApp.returnResult(screen, pay);
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		return shadowOf(screen).getResultIntent().getExtras();
	}

	/**
	 * With the default store the card registers and sets a 5.0 balance, but the purchase comes
	 * back unpaid with -1002 and the item id.
	 */
	@Test
	public void noBalanceOpensRegistrationThenPurchaseEndsUnpaid() throws Exception {
		app = new CallingApp();
		try {
			PaymentActivity pay = pay(GROUP1, "item101");
			RegisterActivity reg = register(pay, 0, "5", "12345678");
			Spinner spinner = (Spinner) reg.findViewById(R.id.spinner_prepaid_card_type);
			// Checks both spinner rows through the adapter's own views rather than the dialog
			// list.
			for (int i = 0; i < 2; i++) {
				TextView row = (TextView) spinner.getAdapter().getView(i, null, spinner).findViewById(R.id.txvSpinnerItem);
				assertEquals(i == 0 ? "Store gift card" : "Game cash card", row.getText().toString());
			}
			assertEquals("Card value ($)", ((EditText) reg.findViewById(R.id.text_card_value)).getHint().toString());
			// The type-0 card is sent under cardCorpSEQ PC1 with the PIN "1234" that register
			// types.
			assertEquals("{cardNumber=12345678, cardPassword=1234, cardValue=5, cardCorpSEQ=PC1, userID=user0001, mode=0}",
					last("registerPrepaidCardForIAP").params.toString());
			assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
			assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Prepaid card registered"));
			assertEquals(5.0, pay.application.prepaidBalance, 0);

			Dialog dialog = ShadowDialog.getLatestDialog();
			// The balance shows as dollars with two decimals: card value "5" gives "$5.00".
			assertEquals("$5.00", text(dialog, R.id.text_balance));
			assertEquals("Gold coins", text(dialog, R.id.text_item_price));
			Bundle result = purchase(pay, 60000);
			assertEquals("{imei=Unknown, itemID=item101, itemGroupID=100000000001, paymentTypeId=30, purchaseID=P1, userID=user0001, mode=0}",
					last("purchasePrepaidCard").params.toString());
			assertEquals(-1002, result.getInt("STATUS_CODE"));
			assertEquals("item101", result.getString("ITEM_ID"));
		} finally {
			app.stop();
		}
	}

	/**
	 * Card type 1 registers under PC2, and a value of 10.5 shows as "$10.50"; the paying store
	 * makes the purchase succeed.
	 */
	@Test
	public void secondCardTypeShowsItsBalanceAndPaysWhenStoreSaysSo() throws Exception {
		app = new CallingApp(new PayingStore(0));
		try {
			PaymentActivity pay = pay(GROUP2, "item201");
			RegisterActivity reg = registration(pay);
			fill(reg, 1, "10.5", "99990000", "4321");
			// The terms button opens an ACTION_VIEW page whose name ends in the corp code of the
			// chosen type, PC2.
			reg.findViewById(R.id.button_terms).performClick();
			Intent terms = shadowOf(reg).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, terms.getAction());
			assertEquals("https://iap.store.example/terms/PC2.html", terms.getDataString());
			reg.findViewById(R.id.check_box_terms_agree).performClick();
			reg.findViewById(R.id.softkey_ok_button_id).performClick();
			CallingApp.waitFor(reg::isFinishing, 30000);
			// A null data intent still leads to a $10.50 balance in the dialog, so the balance
			// does not travel in the result intent.
			shadowOf(pay).receiveResult(reg.getIntent(), shadowOf(reg).getResultCode(), null);
			assertEquals("PC2", last("registerPrepaidCardForIAP").params.get("cardCorpSEQ"));
			assertEquals("10.5", last("registerPrepaidCardForIAP").params.get("cardValue"));

			Dialog dialog = ShadowDialog.getLatestDialog();
			assertEquals("$10.50", text(dialog, R.id.text_balance));
			assertEquals("Extra life", text(dialog, R.id.text_item_price));
			Bundle result = purchase(pay, 60000);
			assertEquals(0, result.getInt("STATUS_CODE"));
			// RESULT_OBJECT is JSON text carrying the bought item's id.
			assertTrue(result.getString("RESULT_OBJECT").contains("\"mItemId\":\"item201\""));
		} finally {
			app.stop();
		}
	}

	/**
	 * A $2 card falls short for item103, so the payment screen starts registration again; the
	 * second call to register takes that request, and 2 + 3 shows "$5.00".
	 */
	@Test
	public void shortBalanceRegistersAgainAndStoredBalanceOpensDialog() throws Exception {
		app = new CallingApp();
		try {
			PaymentActivity pay = pay(GROUP1, "item103");
			register(pay, 0, "2", "11110000");
			register(pay, 1, "3", "22220000");
			assertEquals("$5.00", text(ShadowDialog.getLatestDialog(), R.id.text_balance));
			// Cancel in the purchase dialog ends the payment screen with RESULT_CANCELED.
			ShadowDialog.getLatestDialog().findViewById(R.id.softkey_cancel_button_id).performClick();
			assertTrue(pay.isFinishing());
			assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());

			// the purchase screen opened again reads both cards' balances from the store
			pay.application.prepaidBalance = 0D;
			screen = CallingApp.openPurchaseScreen(GROUP1, "item103");
			assertEquals(5.0, pay.application.prepaidBalance, 0);
			pay = CallingApp.startPayment(screen, "30");
			assertEquals("$5.00", text(ShadowDialog.getLatestDialog(), R.id.text_balance));
			// The back key on the dialog cancels the same way the cancel button does.
			ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertTrue(pay.isFinishing());
			assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
		} finally {
			app.stop();
		}
	}

	@Test
	public void emptyPinKeepsRegisterOffAndStoreErrorKeepsForm() throws Exception {
		app = new CallingApp();
		try {
			RegisterActivity reg = registration(pay(GROUP1, "item101"));
			// The PIN is empty, so Register stays disabled even with the terms ticked; it turns on
			// only with the PIN and the tick together.
			fill(reg, 0, "5", "123", "");
			CheckBox terms = (CheckBox) reg.findViewById(R.id.check_box_terms_agree);
			terms.performClick();
			assertFalse(reg.findViewById(R.id.softkey_ok_button_id).isEnabled());
			((EditText) reg.findViewById(R.id.text_security_code)).setText("1234");
			assertTrue(reg.findViewById(R.id.softkey_ok_button_id).isEnabled());
			terms.performClick();
			assertFalse(reg.findViewById(R.id.softkey_ok_button_id).isEnabled());
			// Ticks the terms again before submitting.
			terms.performClick();

			reg.findViewById(R.id.softkey_ok_button_id).performClick();
			// The default store refuses this registration, so the wait is for the progress dialog
			// to close, not for the screen to finish.
			CallingApp.waitFor(() -> !reg.progressDialog.isShowing(), 60000);
			Dialog error = ShadowDialog.getLatestDialog();
			assertEquals("Check the information entered and try again.\n(E9998/6015)", text(error, R.id.base_dialog_message));
			error.findViewById(R.id.softkey_ok_button_id).performClick();
			// Runs the dialog dismissal that is queued on the main looper before its state is
			// checked.
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(error.isShowing());
			assertFalse(reg.isFinishing());
			// A failed registration keeps the form open and leaves the balance at 0.
			assertEquals(0.0, reg.application.prepaidBalance, 0);
		} finally {
			app.stop();
		}
	}

	@Test
	public void cancelHeaderAndBackAskToConfirm() throws Exception {
		app = new CallingApp();
		try {
			PaymentActivity pay = pay(GROUP1, "item101");
			RegisterActivity reg = registration(pay);
			// Both the cancel softkey and the header raise the same warning, and cancel in that
			// warning keeps the form open.
			for (Runnable leave : new Runnable[] {
					() -> reg.findViewById(R.id.softkey_cancel_button_id).performClick(),
					() -> reg.findViewById(R.id.commonHeader).performClick() }) {
				leave.run();
				Dialog confirm = ShadowDialog.getLatestDialog();
				assertEquals("The information entered will not be saved.", text(confirm, R.id.base_dialog_message));
				confirm.findViewById(R.id.softkey_cancel_button_id).performClick();
				assertFalse(reg.isFinishing());
			}
			// Back followed by OK in the warning finishes the form; the payment screen then ends
			// cancelled.
			reg.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			ShadowDialog.getLatestDialog().findViewById(R.id.softkey_ok_button_id).performClick();
			assertTrue(reg.isFinishing());
			shadowOf(pay).receiveResult(reg.getIntent(), shadowOf(reg).getResultCode(), null);
			assertTrue(pay.isFinishing());
			assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
		} finally {
			app.stop();
		}
	}

	@Test
	public void timeoutChecksPurchasedItem() throws Exception {
		// purchasePrepaidCard is held 11000 ms, and purchase waits up to 60000 ms. The payment
		// still ends with status 0 after a checkPurchasedItem request for purchase P1.
		app = new CallingApp(new PayingStore(11000));
		try {
			PaymentActivity pay = pay(GROUP1, "item101");
			register(pay, 0, "5", "12345678");
			Bundle result = purchase(pay, 60000);
			assertEquals("P1", last("checkPurchasedItem").params.get("purchaseID"));
			assertEquals(0, result.getInt("STATUS_CODE"));
		} finally {
			app.stop();
		}
	}

	/** The stand-in never answers 9210/9214/9215, so the screen's error dialog is raised with them directly. */
	@Test
	public void cardErrorsOpenRegistrationAfterErrorDialog() throws Exception {
		app = new CallingApp();
		try {
			// Run only to sign the app in; for each code a fresh payment screen with no intent
			// raises the error directly.
			pay(GROUP1, "item101");
			for (int code : new int[] { 9210, 9214, 9215, 9204 }) {
				PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class).setup().get();
				// Drops anything started during setup, so the check below sees only what OK
				// starts.
				shadowOf(pay).clearNextStartedActivities();
				pay.showError(pay, code);
				Dialog error = ShadowDialog.getLatestDialog();
				assertEquals("Unknown error occurred.\n(E" + code + ")", text(error, R.id.base_dialog_message));
				error.findViewById(R.id.softkey_ok_button_id).performClick();
				shadowOf(Looper.getMainLooper()).idle();
				assertTrue(pay.isFinishing());
				Intent next = shadowOf(pay).getNextStartedActivity();
				// 9210, 9214 and 9215 go on to the registration screen after OK, while 9204 starts
				// nothing.
				assertEquals(code == 9204 ? null : RegisterActivity.class.getName(), next == null ? null : next.getComponent().getClassName());
			}
		} finally {
			app.stop();
		}
	}
}
