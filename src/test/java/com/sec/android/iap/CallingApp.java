package com.sec.android.iap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.ListView;

import com.sec.android.iap.activity.PaymentMethodListActivity;
import com.sec.android.iap.network.response.vo.PaymentMethodVO;
import com.sec.android.iap.service.IAPService;
import com.sec.android.iap.stubs.AccountApp;
import com.sec.android.iap.stubs.StoreServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;

/**
 * Does a calling app's part in tests: starts the store and account stand-ins, binds IAPService
 * and calls it through the binder from another thread while the main looper runs.
 */
public class CallingApp {
	public static final String DESCRIPTOR = "com.sec.android.iap.IAPServiceInterface";

	public final StoreServer store;
	public IBinder binder;

	public CallingApp() throws Exception {
		this(new StoreServer());
	}

	public CallingApp(StoreServer store) throws Exception {
		this.store = store;
		store.start();
		AccountApp.register(RuntimeEnvironment.getApplication());
	}

	public void stop() {
		store.stop();
	}

	/** Binds IAPService as bindService does for a calling app. */
	public IBinder bind() {
		IAPService service = Robolectric.buildService(IAPService.class).create().get();
		Intent intent = new Intent("com.sec.android.iap.service.IAPService");
		binder = service.onBind(intent);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName("com.sec.android.iap", IAPService.class.getName()), binder);
		return binder;
	}

	/** Runs the transaction on another thread, as binder calls arrive, and returns the reply. */
	public Parcel transact(final int code, final Parcel data) throws Exception {
		ExecutorService thread = Executors.newSingleThreadExecutor();
		try {
			Future<Parcel> reply = thread.submit(new Callable<Parcel>() {
				public Parcel call() throws Exception {
					Parcel reply = Parcel.obtain();
					binder.transact(code, data, reply, 0);
					reply.setDataPosition(0);
					return reply;
				}
			});
			waitFor(reply::isDone, 60000);
			return reply.get();
		} finally {
			thread.shutdown();
		}
	}

	public Bundle readBundle(Parcel reply) {
		reply.readException();
		return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
	}

	public Bundle init(int developerFlag) throws Exception {
		Parcel data = Parcel.obtain();
		data.writeInterfaceToken(DESCRIPTOR);
		data.writeInt(developerFlag);
		return readBundle(transact(IBinder.FIRST_CALL_TRANSACTION + 1, data));
	}

	public Bundle getItemList(int developerFlag, String group, int startNum, int endNum, String itemType) throws Exception {
		Parcel data = Parcel.obtain();
		data.writeInterfaceToken(DESCRIPTOR);
		data.writeInt(developerFlag);
		data.writeString("com.example.game");
		data.writeString(group);
		data.writeInt(startNum);
		data.writeInt(endNum);
		data.writeString(itemType);
		return readBundle(transact(IBinder.FIRST_CALL_TRANSACTION + 2, data));
	}

	public Bundle getItemsInbox(String group, int startNum, int endNum, String startDate, String endDate) throws Exception {
		Parcel data = Parcel.obtain();
		data.writeInterfaceToken(DESCRIPTOR);
		data.writeString("com.example.game");
		data.writeString(group);
		data.writeInt(startNum);
		data.writeInt(endNum);
		data.writeString(startDate);
		data.writeString(endDate);
		return readBundle(transact(IBinder.FIRST_CALL_TRANSACTION + 3, data));
	}

	/** The extras a calling app starts the purchase screen with. */
	public static Intent purchaseIntent(String group, String itemId, int transactionId) {
		return new Intent()
				.putExtra("THIRD_PARTY_NAME", "com.example.game")
				.putExtra("TRANSACTION_ID", transactionId)
				.putExtra("ITEM_GROUP_ID", group)
				.putExtra("ITEM_ID", itemId);
	}

	/** Starts the purchase screen for result as a calling app does, and waits for its methods. */
	public static PaymentMethodListActivity openPurchaseScreen(String group, String itemId) {
		final PaymentMethodListActivity screen = Robolectric.buildActivity(PaymentMethodListActivity.class,
				purchaseIntent(group, itemId, 1)).setup().get();
		final View progress = screen.findViewById(R.id.PageLoadingProgressBar);
		waitFor(() -> progress.getVisibility() != View.VISIBLE || screen.isFinishing(), 30000);
		return screen;
	}

	/**
	 * Picks the payment method with this id on the purchase screen, taps Pay, answers the sign-in
	 * step with OK and builds the payment screen the purchase screen starts.
	 */
	public static <T extends Activity> T startPayment(PaymentMethodListActivity screen, String methodId) {
		ListView list = (ListView) screen.findViewById(R.id.paymentMethodList);
		for (int i = 1; i < list.getCount(); i++) {
			if (methodId.equals(((PaymentMethodVO) list.getItemAtPosition(i)).getPaymentMethodId())) {
				list.performItemClick(list.getChildAt(i), i, i);
			}
		}
		View ok = screen.findViewById(R.id.softkey_ok_button_id);
		if (!ok.isEnabled()) {
			throw new AssertionError("Pay is off for method " + methodId);
		}
		ok.performClick();
		Intent signIn = shadowOf(screen).getNextStartedActivity();
		shadowOf(screen).receiveResult(signIn, Activity.RESULT_OK, new Intent());
		Intent payment = shadowOf(screen).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<T> type = (Class<T>) classOf(payment);
		return Robolectric.buildActivity(type, payment).setup().get();
	}

	private static Class<?> classOf(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Hands a finished payment screen's result back to the purchase screen, as Android does. */
	public static void returnResult(PaymentMethodListActivity screen, Activity payment) {
		Intent started = new Intent(payment.getIntent());
		shadowOf(screen).receiveResult(started, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
	}

	/** Runs the main looper until the condition holds, letting background work go on. */
	public static void waitFor(BooleanSupplier condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
