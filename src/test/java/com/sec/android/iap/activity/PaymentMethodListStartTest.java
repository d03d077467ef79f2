/*
 * Checks only that the purchase screen starts from a caller's intent extras and shows its method
 * list with OK and Cancel. The lifecycle runs through visible(), because isShown needs the window
 * attached; no service, store or sign-in is set up here.
 */
package com.sec.android.iap.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.sec.android.iap.IapTestRunner;
import com.sec.android.iap.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

@RunWith(IapTestRunner.class)
public class PaymentMethodListStartTest {

	@Test
	public void opensWithListOkAndCancel() {
		// The extras a calling app supplies when it starts the purchase screen: caller package,
		// transaction id, item group and item.
		Intent intent = new Intent()
				.putExtra("THIRD_PARTY_NAME", "com.example.game")
				.putExtra("TRANSACTION_ID", 7)
				.putExtra("ITEM_GROUP_ID", "100000000001")
				.putExtra("ITEM_ID", "000000000001");
		ActivityController<PaymentMethodListActivity> controller =
				Robolectric.buildActivity(PaymentMethodListActivity.class, intent).create().start().resume().visible();
		PaymentMethodListActivity activity = controller.get();
		assertTrue(activity.findViewById(R.id.paymentMethodList) instanceof ListView);
		assertTrue(activity.findViewById(R.id.softkey_ok_button_id).isShown());
		assertTrue(activity.findViewById(R.id.softkey_cancel_button_id).isShown());
	}
}
