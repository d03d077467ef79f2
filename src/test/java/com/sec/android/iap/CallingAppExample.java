/*
 * A runnable walk-through of the app from a calling app's side, printing each result instead of
 * asserting it. CallingApp binds the service and makes the init and getItemList calls, and each
 * returned Bundle is printed key by key. The purchase screen is then built with
 * CallingApp.purchaseIntent for one item. Once its method list is shown, the test prints the item,
 * the price and each method, taps Cancel, and prints the result code and extras the screen set.
 * app.stop runs in the finally block, so the service is released even when a step throws.
 */
package com.sec.android.iap;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sec.android.iap.activity.PaymentMethodListActivity;
import com.sec.android.iap.network.response.vo.PaymentMethodVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * The start of the program: a calling app binds IAPService, calls init and getItemList through
 * the binder, starts the purchase screen for one item, and prints what comes back.
 * Run: mvn -B test -Dtest=CallingAppExample
 */
@RunWith(IapTestRunner.class)
public class CallingAppExample {
	static final String GROUP = "100000000001";
	static final String ITEM = "item101";

	@Test
	public void run() throws Exception {
		CallingApp app = new CallingApp();
		try {
			app.bind();
			print("init", app.init(0));
			print("getItemList", app.getItemList(0, GROUP, 1, 10, ""));

			PaymentMethodListActivity screen = Robolectric.buildActivity(PaymentMethodListActivity.class,
					CallingApp.purchaseIntent(GROUP, ITEM, 1)).setup().get();
			final ListView list = (ListView) screen.findViewById(R.id.paymentMethodList);
			// The method list becomes visible only after the screen has loaded its data, so its
			// rows are read only after this wait; 30000 is the bound handed to CallingApp.waitFor.
			CallingApp.waitFor(() -> list.getVisibility() == View.VISIBLE, 30000);
			System.out.println("purchase screen: " + ((TextView) screen.findViewById(R.id.itemName)).getText()
					+ " " + ((TextView) screen.findViewById(R.id.itemPriceString)).getText());
			// Position 0 is skipped; only positions from 1 on are cast to PaymentMethodVO.
			for (int i = 1; i < list.getCount(); i++) {
				PaymentMethodVO method = (PaymentMethodVO) list.getItemAtPosition(i);
				System.out.println("  method " + method.getPaymentMethodId() + " " + method.getPaymentMethodName() + " " + method.getPrice()
						+ (list.isItemChecked(i) ? " (checked)" : ""));
			}
			screen.findViewById(R.id.softkey_cancel_button_id).performClick();
			// The result code and the result intent come from the Robolectric shadow, which
			// records what the screen passed to setResult on Cancel.
			print("purchase screen result " + shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent().getExtras());
		} finally {
			app.stop();
		}
	}

	/**
	 * Prints one indented "key = value" line per Bundle key; a null value prints as "null" through
	 * string concatenation.
	 */
	static void print(String what, Bundle bundle) {
		System.out.println(what + ":");
		for (String key : bundle.keySet()) {
			System.out.println("  " + key + " = " + bundle.get(key));
		}
	}
}
