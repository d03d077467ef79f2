/*
 * Tests the sign-in screen, AccountActivity, as it is started for result by a calling app or by
 * the purchase screen. Each test installs packages into Robolectric's package manager with chosen
 * version codes and requested permissions, and sets the calling activity and package on the shadow
 * before the lifecycle runs. It then drives the screen through the account app's broadcasts, an
 * add-account result, or the WebView client's redirects. The outcome is read from the finish code
 * and from IAPApplication.accountResult, which is state shared by the screen and the assertions.
 * The tests expect the account app path for account-app versions 13044 and 20000, and the web page
 * for 13043 or when no account app is installed.
 */
package com.sec.android.iap.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.sec.android.iap.CallingApp;
import com.sec.android.iap.IAPApplication;
import com.sec.android.iap.IapTestRunner;
import com.sec.android.iap.R;
import com.sec.android.iap.network.response.vo.PaymentMethodVO;
import com.sec.android.iap.stubs.AccountApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Sign-in (job 5): AccountActivity started for result by a calling app or by the purchase screen. */
@RunWith(IapTestRunner.class)
public class AccountActivityTest {
	/**
	 * Callers that request this permission get through; the tests expect callers that lack it to
	 * be cancelled.
	 */
	static final String BILLING = "com.sec.android.iap.permission.BILLING";
	static final String ACCOUNT_APP = "com.osp.app.signin";
	/**
	 * Used as a calling class name: a caller with this class name but from another package is
	 * still cancelled.
	 */
	static final String PURCHASE_SCREEN = PaymentMethodListActivity.class.getName();

	/**
	 * accountResult persists across loop runs within a test, which is why several loops reset the
	 * token before each run.
	 */
	final IAPApplication application = (IAPApplication) RuntimeEnvironment.getApplication();

	/**
	 * Builds a PackageInfo with the given version code and requested permissions and registers it
	 * with the shadow package manager. Passing null permissions leaves requestedPermissions null,
	 * which is the "noperms" case.
	 */
	static void install(String pkg, int versionCode, String... permissions) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionCode = versionCode;
		info.requestedPermissions = permissions;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** Starts the screen for result from the given caller, as startActivityForResult does. */
	static AccountActivity setup(String callerPackage, String callerClass) {
		// The calling activity and package must be on the shadow before setup() drives onCreate,
		// so the screen can check its caller while starting.
		ActivityController<AccountActivity> controller =
				Robolectric.buildActivity(AccountActivity.class, new Intent());
		shadowOf(controller.get()).setCallingActivity(new ComponentName(callerPackage, callerClass));
		shadowOf(controller.get()).setCallingPackage(callerPackage);
		return controller.setup().get();
	}

	/**
	 * Runs everything queued on the main looper, such as broadcast deliveries and posted
	 * callbacks, so replies arrive before the next assertion.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Checks that the screen called finish and set the expected result code.
	 */
	static void assertFinished(Activity activity, int resultCode) {
		assertTrue(activity.isFinishing());
		assertEquals(resultCode, shadowOf(activity).getResultCode());
	}

	/**
	 * Compares all three stored fields of the shared account result at once.
	 */
	void assertStored(String token, String email, String apiServerUrl) {
		assertEquals(token, application.accountResult.getAccessToken());
		assertEquals(email, application.accountResult.getEmailId());
		assertEquals(apiServerUrl, application.accountResult.getApiServerUrl());
	}

	/**
	 * The newest dialog must be showing and titled "Error"; returns its message text so tests can
	 * compare the exact wording and code.
	 */
	static String errorDialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		assertEquals("Error", ((TextView) dialog.findViewById(R.id.base_dialog_title)).getText().toString());
		return ((TextView) dialog.findViewById(R.id.base_dialog_message)).getText().toString();
	}

	/**
	 * Idles after the click so anything the OK button posts has run before the test checks the
	 * finish state.
	 */
	static void tapDialogOk() {
		ShadowDialog.getLatestDialog().findViewById(R.id.softkey_ok_button_id).performClick();
		idle();
	}

	/**
	 * Four callers are expected to be turned away with nothing started. One requests only
	 * INTERNET, one has null permissions, one is not installed, and one uses the purchase screen's
	 * class name from another package.
	 */
	@Test
	public void callerWithoutBillingPermissionIsCancelled() {
		install("com.example.nobilling", 1, "android.permission.INTERNET");
		install("com.example.noperms", 1, (String[]) null);
		install(ACCOUNT_APP, 13044);
		AccountApp.register(application);
		String[][] callers = { { "com.example.nobilling", "com.example.nobilling.Main" }, { "com.example.noperms", "com.example.noperms.Main" },
				{ "com.example.unknown", "com.example.unknown.Main" }, { "com.example.nobilling", PURCHASE_SCREEN } };
		for (String[] caller : callers) {
			AccountActivity activity = setup(caller[0], caller[1]);
			idle();
			assertFinished(activity, Activity.RESULT_CANCELED);
			assertNull(shadowOf(activity).getNextStartedActivity());
		}
		// started without startActivityForResult: there is no caller to check
		AccountActivity activity = Robolectric.buildActivity(AccountActivity.class, new Intent()).setup().get();
		// With no calling activity at all, the screen cancels straight from setup, without idling.
		assertFinished(activity, Activity.RESULT_CANCELED);
		assertStored(null, "", null);
	}

	/**
	 * Expects one receiver for the account app's response while the screen waits for the token,
	 * and none once it is destroyed. A leftover receiver would outlive the activity.
	 */
	@Test
	public void closingWhileWaitingForTheTokenStopsListening() {
		install(ACCOUNT_APP, 13044);
		shadowOf(AccountManager.get(application)).addAccount(new Account("tester@account.example", ACCOUNT_APP));
		install("com.example.game", 1, BILLING);
		ActivityController<AccountActivity> controller = Robolectric.buildActivity(AccountActivity.class, new Intent());
		shadowOf(controller.get()).setCallingActivity(new ComponentName("com.example.game", "com.example.game.Main"));
		shadowOf(controller.get()).setCallingPackage("com.example.game");
		controller.setup();
		// Counting receivers for AccountApp.RESPONSE shows whether the screen is still listening.
		assertEquals(1, shadowOf(application).getReceiversForIntent(new Intent(AccountApp.RESPONSE)).size());
		controller.pause().stop().destroy();
		assertTrue(shadowOf(application).getReceiversForIntent(new Intent(AccountApp.RESPONSE)).isEmpty());
	}

	/**
	 * With an account already on the device, the screen asks the AccountApp stub for a token and
	 * stores its reply, once for each of two callers.
	 */
	@Test
	public void appSignInWithExistingAccountStoresToken() {
		install(ACCOUNT_APP, 13044);
		shadowOf(AccountManager.get(application)).addAccount(new Account("tester@account.example", ACCOUNT_APP));
		AccountApp.register(application);
		// AccountApp.emailId is static and shared with other tests, so it is saved here and
		// restored in finally.
		String savedEmail = AccountApp.emailId;
		try {
			String[][] runs = { { "com.example.game", "tester@account.example" }, { "com.example.other", "second@account.example" } };
			for (String[] run : runs) {
				install(run[0], 1, "android.permission.INTERNET", BILLING);
				AccountApp.emailId = run[1];
				AccountActivity activity = setup(run[0], run[0] + ".Main");
				idle();
				assertFinished(activity, Activity.RESULT_OK);
				// The stored token is expected to equal AccountApp.accessToken(null), and the API
				// server to be "api.account.example".
				assertStored(AccountApp.accessToken(null), run[1], "api.account.example");
			}
		} finally {
			AccountApp.emailId = savedEmail;
		}
	}

	/**
	 * Without an account, the screen first starts the add-account action with MODE "ADD_ACCOUNT"
	 * and request code 1000, and stores nothing yet. Only a RESULT_OK reply leads to the token
	 * request and a stored token.
	 */
	@Test
	public void appSignInWithoutAccountAddsOneThenAsksForToken() {
		install(ACCOUNT_APP, 20000);
		AccountApp.register(application);
		for (String caller : new String[] { "com.example.game", "com.example.other" }) {
			install(caller, 1, BILLING);
			// Cleared first so the null check below is not defeated by the previous run's token.
			application.accountResult.setAccessToken(null);
			AccountActivity activity = setup(caller, caller + ".Main");
			idle();
			Intent add = shadowOf(activity).getNextStartedActivity();
			assertEquals("com.osp.app.signin.action.ADD_SAMSUNG_ACCOUNT", add.getAction());
			assertEquals("ADD_ACCOUNT", add.getStringExtra("MODE"));
			assertEquals(1000, shadowOf(activity).getNextStartedActivityForResult().requestCode);
			assertNull(application.accountResult.getAccessToken());

			shadowOf(activity).receiveResult(add, Activity.RESULT_OK, new Intent());
			idle();
			assertFinished(activity, Activity.RESULT_OK);
			assertStored(AccountApp.accessToken(null), AccountApp.emailId, "api.account.example");
		}
		// The person backs out of the add-account screen.
		application.accountResult.setAccessToken(null);
		AccountActivity activity = setup("com.example.game", "com.example.game.Main");
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, new Intent());
		idle();
		assertFinished(activity, Activity.RESULT_CANCELED);
		assertNull(application.accountResult.getAccessToken());
	}

	/**
	 * Version 13043 gets the web sign-in page. The screen loads a StartOAuth2 URL, and a redirect
	 * carrying access_token=tokenA (then tokenB) finishes with RESULT_OK and stores that token.
	 */
	@Test
	public void webSignInTakesTokenFromRedirect() {
		install(ACCOUNT_APP, 13043);
		String[][] runs = { { "com.example.game", "tokenA" }, { "com.example.other", "tokenB" } };
		for (String[] run : runs) {
			install(run[0], 1, BILLING);
			AccountActivity activity = setup(run[0], run[0] + ".Main");
			WebView webView = (WebView) activity.findViewById(R.id.wbvHybridSignIn);
			assertEquals(View.VISIBLE, webView.getVisibility());
			assertTrue(shadowOf(webView).getLastLoadedUrl().contains("actionID=StartOAuth2"));

			webView.getWebViewClient().shouldOverrideUrlLoading(webView,
					"https://account.example/mobile/account/signInSuccessOAuth2.do?access_token=" + run[1] + "&closedAction=signInSuccess");
			idle();
			assertFinished(activity, Activity.RESULT_OK);
			assertEquals(run[1], application.accountResult.getAccessToken());
		}
	}

	/**
	 * For methods 10 and 30, the test taps Pay on the purchase screen, which starts
	 * AccountActivity. That screen asks the account app to verify the password with account_mode
	 * "ACCOUNT_VERIFY". Its OK result is handed back to the purchase screen, which starts the
	 * matching payment activity. For example, 30 leads to prepaidcard.PaymentActivity.
	 */
	@Test
	public void purchaseScreenChecksPasswordInAccountApp() throws Exception {
		CallingApp app = new CallingApp();
		try {
			install(ACCOUNT_APP, 13044);
			app.bind();
			app.init(0);
			application.accountResult.setAccessToken("stored");
			PaymentMethodListActivity screen = CallingApp.openPurchaseScreen("100000000001", "item101");
			ListView list = (ListView) screen.findViewById(R.id.paymentMethodList);
			String[][] runs = { { "10", "creditcard.PaymentActivity" }, { "30", "prepaidcard.PaymentActivity" } };
			for (String[] run : runs) {
				// Selects the row whose method id matches run[0], starting from position 1.
				for (int i = 1; i < list.getCount(); i++) {
					if (run[0].equals(((PaymentMethodVO) list.getItemAtPosition(i)).getPaymentMethodId())) {
						list.performItemClick(list.getChildAt(i), i, i);
					}
				}
				screen.findViewById(R.id.softkey_ok_button_id).performClick();
				Intent signIn = shadowOf(screen).getNextStartedActivity();
				assertEquals(AccountActivity.class.getName(), signIn.getComponent().getClassName());

				ActivityController<AccountActivity> controller =
						Robolectric.buildActivity(AccountActivity.class, signIn);
				// Setting the purchase screen as the caller makes AccountActivity run its
				// password-check path instead of a fresh sign-in.
				shadowOf(controller.get()).setCallingActivity(screen.getComponentName());
				shadowOf(controller.get()).setCallingPackage(screen.getPackageName());
				AccountActivity account = controller.setup().get();
				Intent verify = shadowOf(account).getNextStartedActivity();
				assertEquals(ACCOUNT_APP, verify.getComponent().getPackageName());
				assertEquals("ACCOUNT_VERIFY", verify.getStringExtra("account_mode"));

				shadowOf(account).receiveResult(verify, Activity.RESULT_OK, new Intent());
				assertFinished(account, Activity.RESULT_OK);
				// The verify path keeps the token already stored ("stored") rather than replacing
				// it.
				assertEquals("stored", application.accountResult.getAccessToken());

				// Hands the sign-in result to the purchase screen, as the framework would after
				// the sign-in screen finishes.
				shadowOf(screen).receiveResult(signIn, shadowOf(account).getResultCode(), shadowOf(account).getResultIntent());
				Intent payment = shadowOf(screen).getNextStartedActivity();
				assertEquals("com.sec.android.iap.activity." + run[1], payment.getComponent().getClassName());
			}
		} finally {
			app.stop();
		}
	}

	/**
	 * With no account app installed here, the test expects the password-check page. Its URL must
	 * contain PasswordCheckOAuth2 and end with tokenValue= plus the stored token. A
	 * passwordCheckSuccess redirect finishes with RESULT_OK and leaves the token and email
	 * unchanged, with a null API server.
	 */
	@Test
	public void purchaseScreenChecksPasswordOnWebPage() {
		for (String token : new String[] { "tokenA", "tokenB" }) {
			application.accountResult.setAccessToken(token);
			application.accountResult.setEmailId(token + "@account.example");
			AccountActivity activity = setup(application.getPackageName(), PURCHASE_SCREEN);
			WebView webView = (WebView) activity.findViewById(R.id.wbvHybridSignIn);
			String url = shadowOf(webView).getLastLoadedUrl();
			assertTrue(url, url.contains("actionID=PasswordCheckOAuth2") && url.endsWith("&tokenValue=" + token));

			webView.getWebViewClient().shouldOverrideUrlLoading(webView,
					"https://account.example/mobile/account/passwordCheck.do?close=true&closedAction=passwordCheckSuccess");
			assertFinished(activity, Activity.RESULT_OK);
			assertStored(token, token + "@account.example", null);
		}
	}

	/**
	 * A receiver on AccountApp.REQUEST answers every token request with a failure code. The screen
	 * must show the mapped error, stay open until OK is tapped, and then cancel with nothing
	 * stored. For example, code 1 shows "Verification failed.\n(E2)", while code 7 shows the
	 * broadcast's own "Account is locked" followed by "(E7)".
	 */
	@Test
	public void failedSignInShowsErrorAndCancelsOnDismiss() {
		install(ACCOUNT_APP, 13044);
		shadowOf(AccountManager.get(application)).addAccount(new Account("tester@account.example", ACCOUNT_APP));
		install("com.example.game", 1, BILLING);
		// A one-element array, so the anonymous receiver sees the code each run sets.
		final int[] code = new int[1];
		// The account app answering the token request with a failure.
		application.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				// The reply is addressed to the package named in the request's "mypackage" extra.
				context.sendBroadcast(new Intent(AccountApp.RESPONSE).setPackage(intent.getStringExtra("mypackage"))
						.putExtra("result_code", code[0]).putExtra("error_message", "Account is locked"));
			}
		}, new IntentFilter(AccountApp.REQUEST));
		Object[][] runs = { { 1, "Verification failed.\n(E2)" }, { 3, "Network unavailable.\n(E100000)" },
				{ 999, "Network error occurred. Try later.\n(E100001)" }, { 7, "Account is locked\n(E7)" } };
		for (Object[] run : runs) {
			code[0] = (Integer) run[0];
			AccountActivity activity = setup("com.example.game", "com.example.game.Main");
			idle();
			assertEquals(run[1], errorDialogText());
			// The error dialog must hold the screen open; it finishes only after OK is tapped.
			assertTrue(!activity.isFinishing());
			tapDialogOk();
			assertFinished(activity, Activity.RESULT_CANCELED);
			assertStored(null, "", null);
		}
	}
}
