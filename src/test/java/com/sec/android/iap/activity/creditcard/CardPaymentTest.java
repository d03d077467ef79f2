/*
 * Tests card payment end to end from the purchase screen. pay() reuses CardRegistrationTest to
 * bind and init the CallingApp with a chosen MCC, open the purchase screen and register a Visa
 * through the form. It then starts the card payment activity, optionally types a security code
 * into its dialog, waits for it to finish and passes its result back to the purchase screen. The
 * tests check the bundle the caller receives and the easybuyPurchaseItem and checkPurchasedItem
 * requests the store recorded. With the default StoreServer the payment fails; PayingStore makes
 * it succeed.
 */
package com.sec.android.iap.activity.creditcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import com.sec.android.iap.CallingApp;
import com.sec.android.iap.IapTestRunner;
import com.sec.android.iap.R;
import com.sec.android.iap.activity.PaymentMethodListActivity;
import com.sec.android.iap.stubs.StoreServer;
import com.sec.android.iap.support.DeviceInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** Job 7: card payment from the purchase screen, with a card registered first. */
@RunWith(IapTestRunner.class)
public class CardPaymentTest {

	/** A store that takes the payment. */
	static class PayingStore extends StoreServer {
		@Override
		protected boolean paid(String requestName, Map<String, String> params) {
			return true;
		}
	}

	@After
	public void clearMcc() {
		// DeviceInfo.mcc is static; purchaseScreen sets it, so clearing it here stops one test's
		// MCC from reaching the next.
		DeviceInfo.mcc = "";
	}

	/** Registers a card, pays with it on the item and returns what the caller gets. */
	static Bundle pay(CallingApp app, String mcc, String item, String securityCode) throws Exception {
		PaymentMethodListActivity screen = CardRegistrationTest.purchaseScreen(app, mcc, item);
		CardRegistrationTest.registerVisa(screen);
		final PaymentActivity payment = CallingApp.startPayment(screen, "10");
		// A null code means this MCC is expected not to ask for one; otherwise the payment
		// screen's latest dialog is the security-code prompt.
		if (securityCode != null) {
			Dialog dialog = ShadowDialog.getLatestDialog();
			EditText code = (EditText) dialog.findViewById(R.id.security_code_edittext);
			assertTrue(code.getTransformationMethod() instanceof PasswordTransformationMethod);
			View ok = dialog.findViewById(R.id.softkey_ok_button_id);
			// OK tracks whether the field holds text: off when empty, on after typing, off again
			// once cleared.
			assertFalse(ok.isEnabled());
			code.setText(securityCode);
			assertTrue(ok.isEnabled());
			code.setText("");
			assertFalse(ok.isEnabled());
			code.setText(securityCode);
			// No getPurchaseID request yet, showing the purchase does not start before OK.
			assertNull(CardRegistrationTest.lastRequest(app, "getPurchaseID"));
			ok.performClick();
		}
		// The 60 s limit covers timeoutEndsThroughThePurchasedItemCheck, whose purchase request is
		// delayed 11 s before the check follows.
		CallingApp.waitFor(payment::isFinishing, 60000);
		CallingApp.returnResult(screen, payment);
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		Bundle result = shadowOf(screen).getResultIntent().getExtras();
		// Success or failure, the answer carries the calling app's name, transaction id 1 and the
		// item id.
		assertEquals("com.example.game", result.getString("THIRD_PARTY_NAME"));
		assertEquals(1, result.getInt("TRANSACTION_ID"));
		assertEquals(item, result.getString("ITEM_ID"));
		return result;
	}

	static String purchaseId(CallingApp app) {
		// lastRequest gives the newest params, so this is the id the last purchase request sent;
		// if none was recorded, the get throws NullPointerException.
		return CardRegistrationTest.lastRequest(app, "easybuyPurchaseItem").get("purchaseID");
	}

	@Test
	public void unpaidCardPaymentEndsWithTheFailure() throws Exception {
		CallingApp app = new CallingApp();
		try {
			Bundle result = pay(app, "234", "item101", null);
			assertEquals(-1002, result.getInt("STATUS_CODE"));
			assertEquals("Unknown error occurred.(-1002)", result.getString("ERROR_STRING"));
			Map<String, String> p = CardRegistrationTest.lastRequest(app, "easybuyPurchaseItem");
			assertEquals("item101", p.get("itemID"));
			assertEquals("100000000001", p.get("itemGroupID"));
			assertEquals("user0001", p.get("userID"));
			// With MCC 234 no code is asked, so cvs is sent empty.
			assertEquals("", p.get("cvs"));
			assertEquals("0", p.get("mode"));
		} finally {
			app.stop();
		}
	}

	@Test
	public void paidCardPaymentReturnsThePayment() throws Exception {
		CallingApp app = new CallingApp(new PayingStore());
		try {
			Bundle result = pay(app, "234", "item102", null);
			assertEquals(0, result.getInt("STATUS_CODE"));
			assertEquals("", result.getString("ERROR_STRING"));
			JSONObject paid = new JSONObject(result.getString("RESULT_OBJECT"));
			assertEquals("item102", paid.getString("mItemId"));
			assertEquals(purchaseId(app), paid.getString("mPurchaseId"));
			// The verify URL carries the same purchase id as a query parameter.
			assertEquals("https://iap.store.example/iap/verify?purchaseID=" + purchaseId(app), paid.getString("mVerifyUrl"));
			assertTrue(paid.getString("mPaymentId").startsWith("PAY"));
		} finally {
			app.stop();
		}
	}

	@Test
	public void mcc255AsksTheSecurityCodeAndSendsIt() throws Exception {
		CallingApp app = new CallingApp(new PayingStore());
		try {
			Bundle result = pay(app, "255", "item101", "4321");
			assertEquals(0, result.getInt("STATUS_CODE"));
			assertEquals("4321", CardRegistrationTest.lastRequest(app, "easybuyPurchaseItem").get("cvs"));
		} finally {
			app.stop();
		}
	}

	@Test
	public void timeoutEndsThroughThePurchasedItemCheck() throws Exception {
		CallingApp app = new CallingApp(new PayingStore() {
			@Override
			protected long delayMillis(String requestName) {
				// past the client's 10 s socket time-out
				return "easybuyPurchaseItem".equals(requestName) ? 11000 : 0;
			}
		});
		try {
			Bundle result = pay(app, "234", "item101", null);
			// After the timeout the app asks checkPurchasedItem with the same purchaseID, and this
			// paying store confirms it, so the caller still gets success.
			Map<String, String> check = CardRegistrationTest.lastRequest(app, "checkPurchasedItem");
			assertEquals(purchaseId(app), check.get("purchaseID"));
			assertEquals(0, result.getInt("STATUS_CODE"));
			JSONObject paid = new JSONObject(result.getString("RESULT_OBJECT"));
			assertEquals(purchaseId(app), paid.getString("mPurchaseId"));
			assertEquals("item101", paid.getString("mItemId"));
		} finally {
			app.stop();
		}
	}
}
