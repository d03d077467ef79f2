/*
 * Robolectric tests that drive PaymentMethodListActivity the way a calling app and a user would. A
 * CallingApp binds and initializes the store service. Each test opens the screen with a purchase
 * intent and runs the main looper until the loading bar hides. It then taps rows, buttons and
 * keys, and checks the list, the OK button, the activities started and the result handed back. The
 * static helpers split this work: open and waitShown for loading, tap and position for rows, pay
 * for the sign-in and payment hand-off, assertAnswer for the final answer. The ImageLoader
 * singleton is cleared before every test, and holdDownloads can block its executor so the default
 * icon and the cached image can be observed.
 */
package com.sec.android.iap.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sec.android.iap.CallingApp;
import com.sec.android.iap.IAPApplication;
import com.sec.android.iap.IapTestRunner;
import com.sec.android.iap.R;
import com.sec.android.iap.activity.creditcard.ModifyActivity;
import com.sec.android.iap.activity.creditcard.PaymentForKoreaActivity;
import com.sec.android.iap.dialog.BaseDialog;
import com.sec.android.iap.model.PurchaseItemInfo;
import com.sec.android.iap.network.NetworkTask;
import com.sec.android.iap.network.message.XmlRequestBuilder;
import com.sec.android.iap.network.response.XmlResponseParser;
import com.sec.android.iap.network.response.vo.CommonVO;
import com.sec.android.iap.network.response.vo.PaymentMethodVO;
import com.sec.android.iap.stubs.StoreServer;
import com.sec.android.iap.support.DeviceInfo;
import com.sec.android.iap.util.BitmapDiskCache;
import com.sec.android.iap.util.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

/** Job 6: the purchase screen as a calling app starts it and a person taps through it. */
@RunWith(IapTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class PurchaseScreenTest {
	static final String G1 = "100000000001", G2 = "100000000002";

	/** The loader is a process-wide singleton; each test is a fresh process with an empty cache. */
	@Before
	public void freshProcess() throws Exception {
		// Setting the static field to null makes the next getInstance call build a new loader, so
		// a loader left by an earlier test, with its executor and anything it holds, is never
		// reused.
		Field instance = ImageLoader.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/** Starts the screen and runs the main looper just until the methods are shown. */
	static PaymentMethodListActivity open(String group, String item) {
		// setup() takes the activity through create, start and resume and makes it visible, so its
		// views exist before waitShown looks up the progress bar.
		PaymentMethodListActivity screen = Robolectric.buildActivity(PaymentMethodListActivity.class,
				CallingApp.purchaseIntent(group, item, 5)).setup().get();
		waitShown(screen);
		return screen;
	}

	/**
	 * Polls for up to 30 s of real time, failing with the AssertionError below if the screen never
	 * settles.
	 */
	static void waitShown(PaymentMethodListActivity screen) {
		View progress = screen.findViewById(R.id.PageLoadingProgressBar);
		long end = System.currentTimeMillis() + 30000;
		do {
			// idle() runs every task already queued on the paused main looper; without it, results
			// posted from the network thread would never reach the views.
			shadowOf(Looper.getMainLooper()).idle();
			// isFinishing covers screens that answer the caller with an error and finish without
			// hiding the bar.
			if (progress.getVisibility() != View.VISIBLE || screen.isFinishing()) {
				return;
			}
			// Sleeping in real time lets background network and download threads advance between
			// looper drains.
			SystemClock.sleep(10);
		} while (System.currentTimeMillis() < end);
		throw new AssertionError("methods not shown");
	}

	/** Holds the loader's download thread until the returned latch is counted down. */
	static CountDownLatch holdDownloads(Context context) throws Exception {
		CountDownLatch latch = new CountDownLatch(1);
		((ExecutorService) field(ImageLoader.class, "executor").get(ImageLoader.getInstance(context))).execute(() -> {
			try {
				latch.await();
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		});
		return latch;
	}

	static ListView list(Activity screen) {
		return (ListView) screen.findViewById(R.id.paymentMethodList);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/** A finger tap on the list row at this position (0 is the item header). */
	static void tap(ListView list, int position) {
		// getChildAt counts on-screen child views, not adapter positions, so this matches the
		// position only while the list is at the top with every row laid out.
		View row = list.getChildAt(position);
		// Centre of the row in the list's own coordinates; a row at top 200, height 100 and width
		// 360 is hit at (180, 250).
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// DOWN then UP 50 ms later at the same point forms a tap, which the ListView turns into an
		// item click.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Advancing the looper clock by 500 ms runs the delayed click and press callbacks before
		// the caller checks the selection.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	static int position(ListView list, String methodId) {
		// Starts at 1 because position 0 is the item header, not a PaymentMethodVO.
		for (int i = 1; i < list.getCount(); i++) {
			if (methodId.equals(((PaymentMethodVO) list.getItemAtPosition(i)).getPaymentMethodId())) {
				return i;
			}
		}
		throw new AssertionError("no method " + methodId);
	}

	static int imageColor(Activity screen) {
		Drawable image = ((ImageView) screen.findViewById(R.id.itemImage)).getDrawable();
		// One pixel of the shown bitmap is enough to tell which downloaded image is on screen; the
		// cast throws if the view holds a non-bitmap drawable.
		return ((BitmapDrawable) image).getBitmap().getPixel(1, 1);
	}

	static boolean sameImage(ImageView view, int drawable) {
		// Bitmap.sameAs compares pixel content, since the drawable loaded from resources is a
		// different object from the one the view shows.
		return ((BitmapDrawable) view.getDrawable()).getBitmap().sameAs(((BitmapDrawable) view.getContext().getDrawable(drawable)).getBitmap());
	}

	static boolean okOn(Activity screen) {
		// The Pay button's enabled state is how the screen signals whether the selected method can
		// be paid now.
		return screen.findViewById(R.id.softkey_ok_button_id).isEnabled();
	}

	/** Registers a Visa card for the signed-in user with the request RegisterCardTask sends. */
	static void registerCard(IAPApplication app) {
		// Uses the next sequence number and the app's country code, user id and developer flag, so
		// the store files the card under the same user the screen later asks about; "001" is the
		// card type the form also picks for this number.
		String request = XmlRequestBuilder.buildCreditCardRegisterRequest(app.purchaseItemInfo.nextSequence(), app.countryCode, "001",
				"4111111111111111", "2031", "7", "123", app.userId, "Tess", "Tester", "1 Main St", "Springfield", "62701", "IL",
				app.purchaseItemInfo.getDeveloperFlag());
		// The request runs synchronously on the test thread; any result index other than 0 fails
		// the test before the screen depends on the card.
		assertEquals(0, new NetworkTask(app, null).request("creditCardRegisterForIAP", request, true).index);
	}

	/** Taps Pay, answers the sign-in step with OK and returns the payment screen the purchase screen started. */
	static Intent pay(PaymentMethodListActivity screen) {
		// Pay first starts AccountActivity with request code 1; the shadow only records it, so the
		// test answers RESULT_OK itself, and the screen then starts the chosen payment screen with
		// request code 2.
		screen.findViewById(R.id.softkey_ok_button_id).performClick();
		IntentForResult signIn = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(AccountActivity.class.getName(), signIn.intent.getComponent().getClassName());
		assertEquals(1, signIn.requestCode);
		shadowOf(screen).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent());
		IntentForResult payment = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(2, payment.requestCode);
		return payment.intent;
	}

	static void assertAnswer(Activity screen, int resultCode, int status, String error) {
		// The screen must already be finishing, and its error strings are the localized message
		// followed by the status in brackets, e.g. message + "(-1004)".
		assertTrue(screen.isFinishing());
		assertEquals(resultCode, shadowOf(screen).getResultCode());
		Bundle answer = shadowOf(screen).getResultIntent().getExtras();
		assertEquals(status, answer.getInt("STATUS_CODE"));
		assertEquals(error, answer.getString("ERROR_STRING"));
	}

	@Test
	public void withoutExtrasFinishesWithCode3AtOnce() {
		// A bare Intent with no extras; no CallingApp is bound, yet the screen answers at once
		// with RESULT_OK and status -1004.
		Activity screen = Robolectric.buildActivity(PaymentMethodListActivity.class, new Intent()).setup().get();
		assertAnswer(screen, Activity.RESULT_OK, -1004, screen.getString(R.string.IDS_SAPPS_POP_NETWORK_ERROR_OCCURRED_TRY_LATER) + "(-1004)");
	}

	@Test
	public void twoItemsOfTwoGroupsShowTheirMethodsNamePriceAndImageThenFromDiskCache() throws Exception {
		CallingApp app = new CallingApp();
		try {
			app.bind();
			// init(0) here, in contrast to init(1) in developerModeShowsDialogWhoseOkGoesToSignIn,
			// which puts a developer-mode dialog in front of Pay.
			app.init(0);
			Context context = RuntimeEnvironment.getApplication();
			// Downloads are blocked before the first screen opens, so the default icon can be seen
			// before the downloaded image replaces it.
			CountDownLatch downloads = holdDownloads(context);
			PaymentMethodListActivity gold = open(G1, "item101");
			ListView list = list(gold);
			assertEquals("Gold coins", text(gold, R.id.itemName));
			assertEquals("$0.99", text(gold, R.id.itemPriceString));
			// The count includes the header at position 0, so three methods give 4.
			assertEquals(4, list.getCount());
			assertEquals(gold.getString(R.string.IDS_SAPPS_HEADER_REGISTER_CREDIT_CARD), text(list.getChildAt(1), R.id.paymentMethodName));
			// An unregistered card row shows the move arrow that opens registration and hides the
			// card brand image.
			assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.creditCardMoveImage).getVisibility());
			assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.cardImage).getVisibility());
			assertEquals(gold.getString(R.string.IDS_SAPPS_HEADER_PHONE_BILL), text(list.getChildAt(2), R.id.paymentMethodName));
			assertEquals("Prepaidcard", text(list.getChildAt(3), R.id.paymentMethodName));
			assertTrue(((Checkable) list.getChildAt(1).findViewById(R.id.paymentMethodRadio)).isChecked());
			assertFalse(okOn(gold)); // an unregistered card is selected
			// the default icon first, then the downloaded image, delivered on the main thread
			ImageView image = (ImageView) gold.findViewById(R.id.itemImage);
			assertTrue(sameImage(image, R.drawable.isa_samsungapps_icon_default));
			downloads.countDown();
			// Polls for up to 20 s until the view holds a bitmap whose pixel matches the colour of
			// this item's image.
			CallingApp.waitFor(() -> image.getDrawable() instanceof BitmapDrawable && imageColor(gold) == 0xFFE0B000, 20000);

			PaymentMethodListActivity life = open(G2, "item201");
			list = list(life);
			assertEquals("Extra life", text(life, R.id.itemName));
			assertEquals("$2.99", text(life, R.id.itemPriceString));
			assertEquals(3, list.getCount());
			assertEquals("Prepaidcard", text(list.getChildAt(1), R.id.paymentMethodName));
			assertEquals(life.getString(R.string.IDS_SAPPS_HEADER_PHONE_BILL), text(list.getChildAt(2), R.id.paymentMethodName));
			assertTrue(okOn(life)); // prepaid, the first method, is selected
			// The latch was already released, so this item's image downloads without waiting.
			CallingApp.waitFor(() -> imageColor(life) == 0xFFC03030, 20000);
			// The last recorded request must be getPaymentMethods for this item and group, showing
			// the screen asks the store per item instead of reusing the first answer.
			StoreServer.Request asked = app.store.requests.get(app.store.requests.size() - 1);
			assertEquals("getPaymentMethods", asked.name);
			assertEquals("item201", asked.params.get("itemID"));
			assertEquals(G2, asked.params.get("itemGroupID"));

			// a second start: the image comes out of the disk cache at once, with no download
			downloads = holdDownloads(context);
			PaymentMethodListActivity again = open(G1, "item101");
			assertEquals(0xFFE0B000, imageColor(again));
			downloads.countDown();
		} finally {
			// Stopping in finally keeps the store and binding from leaking into later tests when
			// an assertion fails.
			app.stop();
		}
	}

	@Test
	public void tappingMethodsShowsPriceAndFollowsOkRuleAndHeaderTapIsHarmless() throws Exception {
		CallingApp app = new CallingApp();
		try {
			app.bind();
			app.init(0);
			PaymentMethodListActivity pass = open(G1, "item103");
			ListView list = list(pass);
			((TextView) pass.findViewById(R.id.itemPriceString)).setText("");
			tap(list, position(list, "22"));
			assertEquals("22", pass.selectedPaymentMethod.getPaymentMethodId());
			assertEquals("$4.99", text(pass, R.id.itemPriceString));
			assertTrue(list.isItemChecked(position(list, "22")));
			assertTrue(okOn(pass));
			tap(list, position(list, "10")); // no card registered
			assertFalse(okOn(pass));
			tap(list, 0); // the header row
			// A header tap leaves the selection on card 10 and does not finish the screen.
			assertEquals("10", pass.selectedPaymentMethod.getPaymentMethodId());
			assertFalse(pass.isFinishing());
			tap(list, position(list, "30"));
			assertTrue(okOn(pass));
		} finally {
			app.stop();
		}
	}

	@Test
	public void cardRowRegistersThroughModifyScreenThenShowsTheCardAndItsExpiry() throws Exception {
		CallingApp app = new CallingApp();
		try {
			app.bind();
			app.init(0);
			PaymentMethodListActivity ads = open(G2, "item202");
			ListView list = list(ads);
			// The arrow starts ModifyActivity with request code 3; the form never runs, so the
			// card is registered directly and RESULT_OK is delivered by hand.
			list.getChildAt(1).findViewById(R.id.creditCardMoveImage).performClick();
			IntentForResult modify = shadowOf(ads).getNextStartedActivityForResult();
			assertEquals(ModifyActivity.class.getName(), modify.intent.getComponent().getClassName());
			assertEquals(3, modify.requestCode);
			registerCard(ads.application);
			// A RESULT_OK from the form makes the screen reload its methods from the store, which
			// waitShown then waits out.
			shadowOf(ads).receiveResult(modify.intent, Activity.RESULT_OK, null);
			waitShown(ads);
			View row = list.getChildAt(1);
			// The registered card is listed by its last four digits behind a mask.
			assertEquals("****-1111", text(row, R.id.paymentMethodName));
			assertEquals(View.VISIBLE, row.findViewById(R.id.cardImage).getVisibility());
			assertTrue(sameImage((ImageView) row.findViewById(R.id.cardImage), R.drawable.isa_payment_visa));
			assertEquals(View.GONE, row.findViewById(R.id.expired).getVisibility());
			assertTrue(okOn(ads));

			// the stored card runs out (stand-in state) and the list is loaded again
			@SuppressWarnings("unchecked")
			Map<String, String[]> cards = (Map<String, String[]>) field(StoreServer.class, "creditCards").get(app.store);
			cards.values().iterator().next()[2] = "2020";
			// The same RESULT_OK is delivered again only to make the screen reload the list, now
			// with the changed card.
			shadowOf(ads).receiveResult(modify.intent, Activity.RESULT_OK, null);
			waitShown(ads);
			assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.expired).getVisibility());
			tap(list, 1);
			// Selecting an expired card keeps Pay off.
			assertFalse(okOn(ads));
		} finally {
			app.stop();
		}
	}

	static Field field(Class<?> type, String name) throws Exception {
		// getDeclaredField finds private fields but only those declared on that exact class, not
		// inherited ones.
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	@Test
	public void eachMethodStartsItsPaymentScreenWithPurchaseItemInfoFilled() throws Exception {
		CallingApp app = new CallingApp();
		try {
			app.bind();
			app.init(0);
			// One card registered up front makes method 10 payable in the loop below.
			registerCard((IAPApplication) RuntimeEnvironment.getApplication());
			// Each payment method id paired with the payment activity Pay must start for it.
			String[][] screens = { { "10", com.sec.android.iap.activity.creditcard.PaymentActivity.class.getName() },
					{ "21", com.sec.android.iap.activity.psms.PaymentActivity.class.getName() },
					{ "22", com.sec.android.iap.activity.mobilemicro.PaymentActivity.class.getName() },
					{ "30", com.sec.android.iap.activity.prepaidcard.PaymentActivity.class.getName() } };
			for (String[] method : screens) {
				// A fresh screen for every method, because pay() consumes that screen's recorded
				// started activities.
				PaymentMethodListActivity pass = open(G1, "item103");
				ListView list = list(pass);
				tap(list, position(list, method[0]));
				assertEquals(method[1], pay(pass).getComponent().getClassName());
				// Pay fills the application's shared purchaseItemInfo with the chosen method and
				// item101...item103's store record, here item103.
				PurchaseItemInfo info = pass.application.purchaseItemInfo;
				assertEquals(method[0], info.getPaymentTypeId());
				assertEquals("Monthly pass", info.getItemName());
				assertEquals(4.99, info.getItemPrice(), 0.001);
				assertEquals("$", info.getCurrencyUnit());
				assertEquals("$4.99", info.getItemPriceString());
				assertEquals("item103", info.getItemId());
				assertEquals(G1, info.getItemGroupId());
			}
		} finally {
			app.stop();
		}
	}

	@Test
	public void developerModeShowsDialogWhoseOkGoesToSignIn() throws Exception {
		CallingApp app = new CallingApp();
		try {
			app.bind();
			// init(1) turns developer mode on, so Pay shows a dialog first and starts nothing
			// until the dialog is confirmed.
			app.init(1);
			PaymentMethodListActivity life = open(G2, "item201");
			life.findViewById(R.id.softkey_ok_button_id).performClick();
			assertNull(shadowOf(life).getNextStartedActivity());
			BaseDialog dialog = (BaseDialog) ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			assertEquals(life.getString(R.string.IDS_SAPPS_POP_DEVELOPER_MODE_HAS_BEEN_ENABLED), text(dialog.getWindow().getDecorView(), R.id.base_dialog_message));
			// Only the dialog's OK closes it and leads on to sign-in with request code 1.
			dialog.findViewById(R.id.softkey_ok_button_id).performClick();
			assertFalse(dialog.isShowing());
			IntentForResult signIn = shadowOf(life).getNextStartedActivityForResult();
			assertEquals(AccountActivity.class.getName(), signIn.intent.getComponent().getClassName());
			assertEquals(1, signIn.requestCode);
		} finally {
			app.stop();
		}
	}

	@Test
	public void koreanNetworkPaysAnUnregisteredCardOnTheKoreanScreen() throws Exception {
		CallingApp app = new CallingApp();
		// DeviceInfo.mcc is static and shared by every test, so it is saved here and restored in
		// finally.
		String mcc = DeviceInfo.mcc;
		try {
			// a Korean SIM, read as the app starts
			Context context = RuntimeEnvironment.getApplication();
			// The SIM operator is set on the shadow and mcc blanked before load, so load has to
			// take the code from the SIM; the assertion below shows only the first three digits
			// are kept.
			shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("45005");
			DeviceInfo.mcc = "";
			DeviceInfo.load(context);
			app.bind();
			app.init(0);
			assertEquals("450", DeviceInfo.mcc);
			PaymentMethodListActivity ads = open(G2, "item202");
			ListView list = list(ads);
			// On this network the card row is labelled as a plain credit card, not as a card to
			// register.
			assertEquals(ads.getString(R.string.IDS_SAPPS_BODY_CREDIT_CARD), text(list.getChildAt(1), R.id.paymentMethodName));
			tap(list, 1);
			// Pay is on even though no card is registered, and it leads to PaymentForKoreaActivity
			// instead of the card-registration route.
			assertTrue(okOn(ads));
			assertEquals(PaymentForKoreaActivity.class.getName(), pay(ads).getComponent().getClassName());
		} finally {
			DeviceInfo.mcc = mcc;
			app.stop();
		}
	}

	@Test
	public void paidCardPaymentResultGoesBackToTheCallerUnchanged() throws Exception {
		// Answering true from paid makes the store accept the payment.
		CallingApp app = new CallingApp(new StoreServer() {
			@Override
			protected boolean paid(String name, Map<String, String> params) {
				return true;
			}
		});
		try {
			app.bind();
			app.init(0);
			registerCard((IAPApplication) RuntimeEnvironment.getApplication());
			PaymentMethodListActivity ads = open(G2, "item202");
			Activity payment = CallingApp.startPayment(ads, "10");
			CallingApp.waitFor(payment::isFinishing, 30000);
			assertEquals(Activity.RESULT_OK, shadowOf(payment).getResultCode());
			// The result is passed on unchanged: assertSame checks that the caller receives the
			// very Intent object the payment screen set.
			CallingApp.returnResult(ads, payment);
			assertTrue(ads.isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(ads).getResultCode());
			assertSame(shadowOf(payment).getResultIntent(), shadowOf(ads).getResultIntent());
			assertEquals(0, shadowOf(ads).getResultIntent().getIntExtra("STATUS_CODE", -1));
			assertTrue(shadowOf(ads).getResultIntent().getStringExtra("RESULT_OBJECT").contains("item202"));
		} finally {
			app.stop();
		}
	}

	@Test
	public void cancelHeaderAndBackAnswerCancelled() throws Exception {
		CallingApp app = new CallingApp();
		try {
			app.bind();
			app.init(0);
			// Every cancel path answers RESULT_CANCELED, status 1 and the cancelled message
			// followed by "(1)".
			String cancelled = RuntimeEnvironment.getApplication().getString(R.string.IDS_SAPPS_POP_PAYMENT_CANCELLED) + "(1)";
			PaymentMethodListActivity screen = open(G1, "item101");
			// Three exits are checked, each on a new screen because the previous one has finished:
			// the cancel key, the header and the back key.
			screen.findViewById(R.id.softkey_cancel_button_id).performClick();
			assertAnswer(screen, Activity.RESULT_CANCELED, 1, cancelled);
			screen = open(G1, "item102");
			screen.findViewById(R.id.commonHeader).performClick();
			assertAnswer(screen, Activity.RESULT_CANCELED, 1, cancelled);
			screen = open(G2, "item201");
			screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertAnswer(screen, Activity.RESULT_CANCELED, 1, cancelled);
		} finally {
			app.stop();
		}
	}

	@Test
	public void serverErrorFinishesWithTheStoresCode() throws Exception {
		CallingApp app = new CallingApp();
		try {
			app.bind();
			app.init(0);
			PaymentMethodListActivity screen = open(G2, "item101"); // item of the other group
			// The store's rejection still comes back as RESULT_OK, carrying the store's status
			// -1005.
			assertAnswer(screen, Activity.RESULT_OK, -1005,
					screen.getString(R.string.IDS_SAPPS_POP_PRODUCT_DOES_NOT_EXIST_IN_THIS_STORE) + "(-1005)");
		} finally {
			app.stop();
		}
	}

	@Test
	public void replyListEntriesAfterItemInfoKeepTheirOwnNames() {
		// itemInfo values go into the reply's extras and each list entry becomes a map in its
		// items; both use the key "name", and neither may overwrite or take the other's value.
		CommonVO reply = new XmlResponseParser().parse("<SamsungProtocol><response><itemInfo><value name=\"name\">Magic sword</value>"
				+ "</itemInfo><list><value name=\"name\">Visa</value><value name=\"itemPrice\">1.99</value></list></response></SamsungProtocol>");
		assertEquals("Magic sword", reply.getExtras().get("name"));
		assertEquals("Visa", ((Map) reply.getItems().get(0)).get("name"));
	}

	@Test
	public void imageDownloadBrokenOffLeavesNoCacheFile() {
		BitmapDiskCache cache = new BitmapDiskCache(RuntimeEnvironment.getApplication());
		// The stream yields 100 zero bytes and then throws IOException on the next read, cutting
		// the download short; store must not leave a partial file behind, so contains is false.
		cache.store("https://iap.store.example/images/broken.png", new SequenceInputStream(new ByteArrayInputStream(new byte[100]),
				new InputStream() {
					public int read() throws IOException {
						throw new IOException("connection reset");
					}
				}));
		assertFalse(cache.contains("https://iap.store.example/images/broken.png"));
	}
}
