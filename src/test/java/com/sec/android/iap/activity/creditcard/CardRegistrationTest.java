/*
 * Tests ModifyActivity, the card form reached from the purchase screen's card row. purchaseScreen
 * binds and inits the CallingApp after setting DeviceInfo.mcc, then opens the purchase screen.
 * startForm taps the row's button and builds the form from the recorded intent, and openForm also
 * waits for the store's list of accepted brands. fill and type set the fields, register taps
 * Register and waits for the answer, and returnToList hands the form's result back and returns the
 * reloaded card row. lastRequest reads the store's recorded params, and CardPaymentTest reuses
 * these helpers.
 */
package com.sec.android.iap.activity.creditcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sec.android.iap.CallingApp;
import com.sec.android.iap.IapTestRunner;
import com.sec.android.iap.R;
import com.sec.android.iap.activity.PaymentMethodListActivity;
import com.sec.android.iap.network.response.vo.PaymentMethodVO;
import com.sec.android.iap.stubs.StoreServer;
import com.sec.android.iap.support.DeviceInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Map;

/** Job 8: registering and changing a credit card from the purchase screen's card row. */
@RunWith(IapTestRunner.class)
public class CardRegistrationTest {
	/**
	 * Same group id as G1 in PurchaseScreenTest.
	 */
	static final String GROUP = "100000000001";

	@After
	public void clearMcc() {
		DeviceInfo.mcc = "";
	}

	/** Starts the stand-ins, sets the network's MCC as the SIM would, inits and opens the purchase screen. */
	static PaymentMethodListActivity purchaseScreen(CallingApp app, String mcc, String item) throws Exception {
		// The MCC must be set before bind and init so the app picks it up as it starts.
		DeviceInfo.mcc = mcc;
		app.bind();
		assertEquals(0, app.init(0).getInt("STATUS_CODE"));
		return CallingApp.openPurchaseScreen(GROUP, item);
	}

	static int cardRow(ListView list) {
		// Starts at 1 to skip the item header; "10" is the card method's id.
		for (int i = 1; i < list.getCount(); i++) {
			if ("10".equals(((PaymentMethodVO) list.getItemAtPosition(i)).getPaymentMethodId())) {
				return i;
			}
		}
		throw new AssertionError("no card row");
	}

	/** Taps the card row's register/change button and builds the form it starts. */
	static ModifyActivity startForm(PaymentMethodListActivity screen) {
		ListView list = (ListView) screen.findViewById(R.id.paymentMethodList);
		list.getChildAt(cardRow(list)).findViewById(R.id.creditCardMoveImage).performClick();
		// The shadow only records the started intent, so the form is built from it by hand, as the
		// screen would have started it.
		Intent started = shadowOf(screen).getNextStartedActivity();
		return Robolectric.buildActivity(ModifyActivity.class, started).setup().get();
	}

	/** The form once the store has said which card brands it accepts. */
	static ModifyActivity openForm(PaymentMethodListActivity screen) {
		final ModifyActivity form = startForm(screen);
		// The form shows progressDialog while it asks the store which card brands it accepts; this
		// polls up to 30 s until it hides.
		CallingApp.waitFor(() -> !form.progressDialog.isShowing(), 30000);
		return form;
	}

	static void type(Activity form, int id, String text) {
		((EditText) form.findViewById(id)).setText(text);
	}

	/**
	 * setText fires the form's text watchers, so each field's validation runs as it is filled, in
	 * this order.
	 */
	static void fill(ModifyActivity form, String number, String month, String year, String code) {
		type(form, R.id.cardNumberEditText, number);
		type(form, R.id.monthEditText, month);
		type(form, R.id.yearEditText, year);
		type(form, R.id.securityCodeEditText, code);
	}

	/** Taps Register and waits for the store's answer. */
	static void register(final ModifyActivity form) {
		// The form shows progressDialog while the register request runs, so its hiding marks the
		// store's answer.
		form.findViewById(R.id.softkey_ok_button_id).performClick();
		CallingApp.waitFor(() -> !form.progressDialog.isShowing(), 30000);
	}

	/** Hands the form's result to the purchase screen and waits for the reloaded card row. */
	static PaymentMethodVO returnToList(PaymentMethodListActivity screen, ModifyActivity form) {
		// A result from the form makes the screen reload its methods; the list is hidden while
		// loading and VISIBLE once done.
		CallingApp.returnResult(screen, form);
		final ListView list = (ListView) screen.findViewById(R.id.paymentMethodList);
		CallingApp.waitFor(() -> list.getVisibility() == View.VISIBLE, 30000);
		return (PaymentMethodVO) list.getItemAtPosition(cardRow(list));
	}

	/** Registers a Visa card as a person does; the screen then lists it. */
	static void registerVisa(PaymentMethodListActivity screen) {
		ModifyActivity form = openForm(screen);
		fill(form, "4111111111111111", "05", "30", "123");
		register(form);
		returnToList(screen, form);
	}

	static Map<String, String> lastRequest(CallingApp app, String name) {
		// Keeps overwriting found as it walks the requests in order, so the newest match wins;
		// null when no request had that name.
		Map<String, String> found = null;
		for (StoreServer.Request r : app.store.requests) {
			if (r.name.equals(name)) {
				found = r.params;
			}
		}
		return found;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void registersVisaWithSecurityCodeAndListsIt() throws Exception {
		// Delaying searchCard by 2 s keeps the form waiting long enough for the hidden brand
		// images to be checked.
		CallingApp app = new CallingApp(new StoreServer() {
			@Override
			protected long delayMillis(String requestName) {
				return "searchCard".equals(requestName) ? 2000 : 0;
			}
		});
		try {
			PaymentMethodListActivity screen = purchaseScreen(app, "234", "item101");
			final ModifyActivity form = startForm(screen);
			int[] brands = { R.id.visaImage, R.id.masterImage, R.id.amaxImage, R.id.discoverImage };
			for (int brand : brands) {
				assertEquals(View.GONE, form.findViewById(brand).getVisibility());
			}
			CallingApp.waitFor(() -> !form.progressDialog.isShowing(), 30000);
			for (int brand : brands) {
				assertEquals(View.VISIBLE, form.findViewById(brand).getVisibility());
			}
			assertEquals("Register credit card", text(form, R.id.txt_page_title));
			assertEquals("tester@account.example", text(form, R.id.emailId));
			View register = form.findViewById(R.id.softkey_ok_button_id);
			// A two-digit code keeps Register off; typing a third digit enables it.
			fill(form, "4111111111111111", "05", "30", "12");
			assertFalse(register.isEnabled());
			type(form, R.id.securityCodeEditText, "123");
			assertTrue(register.isEnabled());
			// A number starting with 4 selects type 001; its brand image has no colour filter
			// while the other brands carry one.
			assertEquals("001", form.formData.cardType);
			assertNull(((ImageView) form.findViewById(R.id.visaImage)).getColorFilter());
			assertNotNull(((ImageView) form.findViewById(R.id.masterImage)).getColorFilter());

			register(form);
			assertEquals("Credit card registered.", ShadowToast.getTextOfLatestToast());
			assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
			assertTrue(form.isFinishing());
			Map<String, String> p = lastRequest(app, "creditCardRegisterForIAP");
			assertEquals("001", p.get("cardType"));
			assertEquals("4111111111111111", p.get("cardNum"));
			// The two-digit year "30" is sent as "2030".
			assertEquals("2030", p.get("expirationYear"));
			assertEquals("05", p.get("expirationMonth"));
			assertEquals("123", p.get("cvs"));
			assertEquals("user0001", p.get("userID"));
			// No state was chosen, so state is sent empty.
			assertEquals("", p.get("state"));

			PaymentMethodVO card = returnToList(screen, form);
			assertEquals("1111", card.getCardNumber());
			assertEquals("001", card.getCardCompany());
		} finally {
			app.stop();
		}
	}

	@Test
	public void registersAmexWithStateAndChangesIt() throws Exception {
		CallingApp app = new CallingApp();
		try {
			PaymentMethodListActivity screen = purchaseScreen(app, "310", "item103");
			ModifyActivity form = openForm(screen);
			// With MCC 310 the security-code field is hidden, and the name, address and state
			// fields are filled instead.
			assertEquals(View.GONE, form.findViewById(R.id.securityCodeLayout).getVisibility());
			fill(form, "378282246310005", "11", "29", "");
			type(form, R.id.firstNameEditText, "Ann");
			type(form, R.id.lastNameEditText, "Lee");
			type(form, R.id.addressEditText, "1 Main St");
			type(form, R.id.cityEditText, "Albany");
			type(form, R.id.postCodeEditText, "12207");
			Spinner states = (Spinner) form.findViewById(R.id.stateSpinner);
			states.performClick();
			// The spinner opens a dialog list; item 5 is "New York;NY", and only the part after
			// ";" is sent as state.
			ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
			shadowOf(choices).performItemClick(5);
			assertEquals("New York;NY", states.getSelectedItem());
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			// A number starting with 3 selects type 003.
			assertEquals("003", form.formData.cardType);

			register(form);
			assertEquals("Credit card registered.", ShadowToast.getTextOfLatestToast());
			Map<String, String> p = lastRequest(app, "creditCardRegisterForIAP");
			assertEquals("003", p.get("cardType"));
			assertEquals("378282246310005", p.get("cardNum"));
			assertEquals("2029", p.get("expirationYear"));
			assertEquals("11", p.get("expirationMonth"));
			// With no code field, cvs is sent as "000".
			assertEquals("000", p.get("cvs"));
			assertEquals("Ann", p.get("firstName"));
			assertEquals("Lee", p.get("lastName"));
			assertEquals("1 Main St", p.get("street"));
			assertEquals("Albany", p.get("city"));
			assertEquals("12207", p.get("zip"));
			assertEquals("NY", p.get("state"));
			PaymentMethodVO card = returnToList(screen, form);
			assertEquals("0005", card.getCardNumber());
			assertEquals("003", card.getCardCompany());

			// the row's button now changes the card
			form = openForm(screen);
			// Once a card exists, the row's button opens the form in change mode, and saving shows
			// an update toast instead of a registration one.
			assertEquals("Change credit card", text(form, R.id.txt_page_title));
			fill(form, "4012888888881881", "01", "31", "");
			register(form);
			assertEquals("Your credit card information has been successfully updated.", ShadowToast.getTextOfLatestToast());
			assertEquals("1881", returnToList(screen, form).getCardNumber());
		} finally {
			app.stop();
		}
	}

	@Test
	public void pastExpiryAndUnknownFirstDigitKeepRegisterOff() throws Exception {
		CallingApp app = new CallingApp();
		try {
			ModifyActivity form = openForm(purchaseScreen(app, "234", "item101"));
			View register = form.findViewById(R.id.softkey_ok_button_id);
			// The last two digits of the year before the current one, so the expiry is in the past
			// whatever year the test runs.
			String lastYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1).substring(2);
			fill(form, "5555555555554444", "12", lastYear, "123");
			// A number starting with 5 still selects type 002 while the expiry is invalid.
			assertEquals("002", form.formData.cardType);
			assertFalse(register.isEnabled());
			assertEquals(View.VISIBLE, form.findViewById(R.id.invalidExpiryYearMessage).getVisibility());
			assertEquals("Invalid year for expiry date.", text(form, R.id.invalidExpiryYearMessage));
			type(form, R.id.monthEditText, "13");
			assertEquals("Invalid month for expiry date.", text(form, R.id.invalidExpiryMonthMessage));

			// A first digit of 7 matches no brand: the number field is cleared, cardType is
			// emptied and the invalid-card message shows.
			fill(form, "7111111111111111", "05", "30", "123");
			assertFalse(register.isEnabled());
			assertEquals(View.VISIBLE, form.findViewById(R.id.invalidCardMessage).getVisibility());
			assertEquals("", text(form, R.id.cardNumberEditText));
			assertEquals("", form.formData.cardType);
		} finally {
			app.stop();
		}
	}

	@Test
	public void storeErrorShowsErrorDialogAndFormStays() throws Exception {
		CallingApp app = new CallingApp();
		try {
			ModifyActivity form = openForm(purchaseScreen(app, "234", "item101"));
			// A ten-digit number reaches the store, which rejects it; the error dialog shows the
			// store's codes, and after OK the form stays open with the number kept.
			fill(form, "4111111111", "05", "30", "123");
			register(form);
			TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.base_dialog_message);
			assertEquals("The information entered is invalid. Check your credit card details and try again.\n(E9999/6014)",
					message.getText().toString());
			ShadowDialog.getLatestDialog().findViewById(R.id.softkey_ok_button_id).performClick();
			assertFalse(form.isFinishing());
			assertEquals("4111111111", text(form, R.id.cardNumberEditText));
		} finally {
			app.stop();
		}
	}

	@Test
	public void cancelHeaderAndBackAskToConfirmAndHelpOpensGuide() throws Exception {
		CallingApp app = new CallingApp();
		try {
			ModifyActivity form = openForm(purchaseScreen(app, "234", "item101"));
			// The three exits: cancel button, header, and the back key, marked by null since it
			// has no view.
			for (View leave : new View[] { form.findViewById(R.id.softkey_cancel_button_id), form.findViewById(R.id.commonHeader), null }) {
				if (leave == null) {
					form.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				} else {
					leave.performClick();
				}
				assertEquals("The information entered will not be saved.",
						((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.base_dialog_message)).getText().toString());
				// The confirmation's cancel button must keep the form open.
				ShadowDialog.getLatestDialog().findViewById(R.id.softkey_cancel_button_id).performClick();
				assertFalse(form.isFinishing());
			}

			// Help starts SecurityCodeGuide, which is built from the recorded intent; its prev
			// button finishes it.
			form.findViewById(R.id.help).performClick();
			Intent help = shadowOf(form).getNextStartedActivity();
			SecurityCodeGuide guide = Robolectric.buildActivity(SecurityCodeGuide.class, help).setup().get();
			assertEquals("Security code help", text(guide, R.id.txt_page_title));
			guide.findViewById(R.id.prev_button).performClick();
			assertTrue(guide.isFinishing());

			form.findViewById(R.id.softkey_cancel_button_id).performClick();
			// Confirming with OK does finish the form.
			ShadowDialog.getLatestDialog().findViewById(R.id.softkey_ok_button_id).performClick();
			assertTrue(form.isFinishing());
		} finally {
			app.stop();
		}
	}
}
