/*
 * Signs the user in to their account. It chooses between an installed sign-in app and an
 * in-activity WebView by the sign-in package's version code. When started from the payment method
 * list, it only re-verifies the user, through the app's verify screen or a password-check page,
 * and leaves the shared account result untouched. Otherwise it first requires the calling package
 * to request the billing permission, then signs in and stores the token, email and API server URL
 * in the application. Results arrive through onActivityResult, an access-token broadcast receiver
 * or the WebView clients. A success ends with RESULT_OK and finish; a failure maps to a result
 * code or to an error dialog whose dismissal cancels.
 */
package com.sec.android.iap.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.sec.android.iap.R;
import com.sec.android.iap.model.SamsungAccountResult;
import com.sec.android.iap.support.AccessTokenRequest;
import com.sec.android.iap.support.DeviceInfo;
import com.sec.android.iap.util.IapLogger;

/**
 * 삼성계정 인증
 */
public class AccountActivity extends BaseActivity {
	private final static String TAG = AccountActivity.class.getSimpleName();

	private final static String OSP_VER_210 = "OSP_02";
	private final static String OSP_SIGNIN_PACKAGE_NAME = "com.osp.app.signin";
	private final static String OSP_SIGNIN_PACKAGE_CLASS = "com.osp.app.signin.AccountView";
	private final static String OSP_SIGNIN_PACKAGE_ADD_ACTION = "com.osp.app.signin.action.ADD_SAMSUNG_ACCOUNT";

	/**
	 * Value of the closedAction query parameter that marks a successful sign-in for request 1001.
	 */
	private final static String OSP_SIGNIN_CLOSE_ACTION_SUCCESS = "signInSuccess";

	private final static String OSP_SIGNIN_PACKAGE_CLOSE_ACTION = "closedAction";
	private final static String OSP_SIGNIN_PACKAGE_ACCESS_TOKEN = "access_token";

	/**
	 * Action of the token response broadcast; the token receiver is registered with a filter on
	 * it.
	 */
	private final static String ACCESSTOKEN_V02_RESPONSE = "com.msc.action.ACCESSTOKEN_V02_RESPONSE";

	private WebView webView = null;
	/**
	 * At most one receiver is registered at a time: registerTokenReceiver replaces any previous
	 * one, and onDestroy removes it.
	 */
	private BroadcastReceiver tokenReceiver = null;
	//결제방법목록에서의 접속여부
	boolean fromPaymentList = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.account);

		//결제방법 목록에서 호출되었는지 확인
		ComponentName callingActivity = getCallingActivity();
		// The caller counts as the payment list only if it is in this same package.
		// getCallingActivity is null unless the activity was started for a result, so such a
		// caller gets an empty class name and has to pass the permission check.
		String className = callingActivity == null || !getPackageName().equals(callingActivity.getPackageName())
				? "" : callingActivity.getClassName();
		if (className.indexOf("com.sec.android.iap.activity.PaymentMethodListActivity") > -1) {
			fromPaymentList = true;
		} else {
			boolean billingPermission = false;
			try {
				// Any failure here is caught and leaves billingPermission false, so the caller is
				// rejected. This includes an unknown package and a null requestedPermissions array
				// when the caller requests no permissions.
				PackageInfo packageInfo = getPackageManager().getPackageInfo(getCallingPackage(), PackageManager.GET_PERMISSIONS);

				String[] requestedPermissions = packageInfo.requestedPermissions;
				for (String permission:requestedPermissions){
					if ("com.sec.android.iap.permission.BILLING".equals(permission)) {
						billingPermission = true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A caller without the permission gets RESULT_CANCELED, and no UI is shown.
			if (!billingPermission) {
				IapLogger.error(TAG, "3rd Party is not exist Permission!");
				setResult(Activity.RESULT_CANCELED);
				finish();
				return;
			}
		}

		AccountBaseType accountBaseType = getAccountMode();
		switch (accountBaseType) {
		// APP기반 계정
		case ACCOUNT_APP_BASE :
			if (fromPaymentList) {
				startAccountVerify();
			} else {

				// If an account already exists on the device, a token is requested by broadcast
				// instead of opening the add-account screen.
				if (hasSamsungAccount()) {
					sendAccessTokenBroadcast(null);
				} else {
					startAddAccount();
				}
			}
			break;
		// WebView기반 계정
		case ACCOUNT_WEB_BASE :
			// The web flows load into the same WebView; only the page and its client differ.
			if (fromPaymentList) {
				loadPasswordCheckWebView();
			} else {
				loadSignInWebView();
			}
			break;
		}

	}

	/**
	 * APP 기반 계정 추가 화면 호출
	 */
	private void startAddAccount() {
		try {
			// Request code 1000 must match handleActivityResult, which on RESULT_OK posts to
			// AccountHandler instead of reading the returned data. An exception here, such as no
			// activity handling the action, is only logged, and the activity stays open with no
			// result.
			final int REQUEST_SIGN_IN_BY_APP = 1000;
			Intent intent = null;

			intent = new Intent(OSP_SIGNIN_PACKAGE_ADD_ACTION);

			intent.putExtra("client_id", getString(R.string.ACCOUNT_CLIENT_ID));
			intent.putExtra("client_secret", getString(R.string.ACCOUNT_CLIENT_SECRET));
			intent.putExtra("mypackage", getPackageName());
			intent.putExtra("OSP_VER", OSP_VER_210);
			intent.putExtra("MODE", "ADD_ACCOUNT");

			startActivityForResult(intent, REQUEST_SIGN_IN_BY_APP);

		} catch(Exception e) {
			e.printStackTrace();
		}
	}



	/**
	 * 계정 등록 완료 후, 호출될 callback
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result is handled before super so that the activity's own result and finish are set
		// first.
		handleActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 삼성계정 조회 결과 Activity Result Handle
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	private void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// The switch is on resultCode first; the request code only matters for RESULT_OK. Any
		// other result finishes, whatever the request was: RESULT_CANCELED stays cancelled,
		// RESULT_FIRST_USER becomes 2, 3 becomes 100000, and anything else becomes 100001.
		// Example: resultCode 5 gives result 100001.
		switch (resultCode) {
		case Activity.RESULT_OK:
			if (requestCode == 1000) {
				new AccountHandler(this).sendEmptyMessage(0);
			}
			else if (requestCode == 1001) {
				// Request 1001 returns its outcome in the query of the data Uri. access_token
				// becomes the token. closedAction equal to signInSuccess gives RESULT_OK; any
				// other value gives RESULT_FIRST_USER, which handleAccountVO shows as error 2.
				Uri resultUri = data.getData();

				SamsungAccountResult accountResult = new SamsungAccountResult();
				accountResult.setAccessToken(resultUri.getQueryParameter(OSP_SIGNIN_PACKAGE_ACCESS_TOKEN));

				String actionStr = resultUri.getQueryParameter(OSP_SIGNIN_PACKAGE_CLOSE_ACTION);

				if (OSP_SIGNIN_CLOSE_ACTION_SUCCESS.equals(actionStr)) {
					accountResult.setResultCode(Activity.RESULT_OK);
				} else {
					accountResult.setResultCode(Activity.RESULT_FIRST_USER);
				}

				handleAccountVO(accountResult);
			}
			/**
			 * 결제수단목록 계정 등록/인증 시도했을 경우
			 */
			else if (requestCode == 2000) {
				// resultCode is RESULT_OK in this branch, so handleAccountVO takes its success
				// path. The new result has no token or email, and these are copied into the
				// application only when fromPaymentList is false. An OK result with any other
				// request code is ignored, and the activity stays open.
				SamsungAccountResult accountResult = new SamsungAccountResult();
				accountResult.setResultCode(resultCode);

				handleAccountVO(accountResult);
			}
			else if (requestCode == 2001) {
				SamsungAccountResult accountResult = new SamsungAccountResult();
				accountResult.setResultCode(resultCode);

				handleAccountVO(accountResult);
			}
			break;

		case Activity.RESULT_CANCELED:
			setResult(RESULT_CANCELED);
			finish();
			break;

		case Activity.RESULT_FIRST_USER:
			setResult(2);
			finish();
			break;

		case 3:
			setResult(100000);
			finish();
			break;

		default:
			setResult(100001);
			finish();
		}
	}

	/**
	 * 계정정보 Handling 결과 전송
	 * @param accountVO
	 */
	void handleAccountVO(SamsungAccountResult accountVO) {
		IapLogger.debugIfEnabled(TAG, "--------------------------------------");
		IapLogger.debugIfEnabled(TAG, "accountVO.dump() : \n" + accountVO.toDebugString());
		IapLogger.debugIfEnabled(TAG, "--------------------------------------");

		// The result code maps to an outcome. OK stores the account (unless the caller is the
		// payment list) and finishes. RESULT_FIRST_USER shows error 2, 3 shows 100000 and 999
		// shows 100001. Any other code shows that code with the result's error message.
		switch (accountVO.getResultCode()) {
		// 계정 인증 성공
		case Activity.RESULT_OK:
			String accessToken = accountVO.getAccessToken();
			String emailId = accountVO.getEmailId();
			String apiServerUrl = accountVO.getApiServerUrl();

			//결제 수단 목록에서 접속한 경우에는 계정 정보를 세팅하지 않는다.
			if (!fromPaymentList) {
				application.accountResult.setAccessToken(accessToken);
				application.accountResult.setEmailId(emailId);
				application.accountResult.setApiServerUrl(apiServerUrl);
			}

			setResult(Activity.RESULT_OK);
			finish();
			break;
		case Activity.RESULT_FIRST_USER:
			showError(AccountActivity.this, 2);
			break;

		case 3:
			showError(AccountActivity.this, 100000);
			break;

		case 999:
			showError(AccountActivity.this, 100001);
			break;

		default :
			showErrorWithCode(accountVO.getResultCode(), accountVO.getErrorMessage());
		}
	}

	/**
	 * Dialog Dismiss 이후에, 처리내역
	 */
	@Override
	protected void onErrorDismissed(String errorMsg, int errorCode) {
		// Every error dialog ends here, so the caller sees RESULT_CANCELED whichever code was
		// shown.
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * 결제수단목록 조회 -  APP기반
	 */
	private void startAccountVerify() {

		try {
			// Request code 2000 matches the branch in handleActivityResult. The sign-in app's
			// account view is started explicitly by package and class name.
			final int REQUEST_ACCOUNT_VERIFY = 2000;

			Intent intent = new Intent();
			intent.setClassName(OSP_SIGNIN_PACKAGE_NAME, OSP_SIGNIN_PACKAGE_CLASS);
			intent.putExtra("client_id", getString(R.string.ACCOUNT_CLIENT_ID));
			intent.putExtra("client_secret", getString(R.string.ACCOUNT_CLIENT_SECRET));
			intent.putExtra("mypackage", getPackageName());
			intent.putExtra("OSP_VER", OSP_VER_210);
			intent.putExtra("account_mode", "ACCOUNT_VERIFY");

			startActivityForResult(intent, REQUEST_ACCOUNT_VERIFY);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sign in WebView 호출
	 */
	private void loadSignInWebView() {

		try {
			// JavaScript is enabled for the sign-in page, and password saving is turned off.
			// SignInWebViewClient receives the page's navigation.
			webView = (WebView) findViewById(R.id.wbvHybridSignIn);
			webView.setVisibility(View.VISIBLE);

			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setSavePassword(false);
			webSettings.setSupportZoom(true);
			webView.setWebChromeClient(createChromeClient());
			webView.setWebViewClient(new SignInWebViewClient(this));

			/*
			 * 계정 Webview에 국가코드 및 언어코드 전달
			 */
			String countryCode =  DeviceInfo.getSimCountryCode(this);
			String languageCode = DeviceInfo.getLanguage(this);

			String url = "https://account.samsung.com/mobile/account/check.do?actionID=StartOAuth2&serviceID="
				+ getString(R.string.ACCOUNT_CLIENT_ID) + "&countryCode=" + countryCode + "&languageCode=" + languageCode + "&accessToken=Y";
			webView.loadUrl(url);

		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 액세스토큰 요청 전송
	 * @param accessToken
	 */
	final void sendAccessTokenBroadcast(String accessToken) {
		try {
			AccessTokenRequest atr = new AccessTokenRequest(this);

			Intent intent = atr.buildAccessTokenIntent(accessToken);
			// The receiver is registered before the broadcast is sent, so a response cannot arrive
			// while no receiver exists.
			registerTokenReceiver();
			sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Password 확인 WebView 호출
	 */
	private void loadPasswordCheckWebView() {

		try  {

			webView = (WebView) findViewById(R.id.wbvHybridSignIn);
			webView.setVisibility(View.VISIBLE);
			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setSavePassword(false);
			webSettings.setSupportZoom(true);
			webView.setWebChromeClient(createChromeClient());
			webView.setWebViewClient(new PasswordCheckWebViewClient(this));

			/*
			 * 계정 Webview에 국가코드 및 언어코드 전달
			 */
			String countryCode =  DeviceInfo.getSimCountryCode(this);
			String languageCode = DeviceInfo.getLanguage(this);

			// Uses whatever token the application's shared account result currently holds; this
			// path runs only when the caller is the payment list.
			String tokenValue = application.accountResult.getAccessToken();

			String url = "https://account.samsung.com/mobile/account/check.do?actionID=PasswordCheckOAuth2&serviceID="
				+ getString(R.string.ACCOUNT_CLIENT_ID) + "&countryCode=" + countryCode + "&languageCode=" + languageCode + "&tokenValue=" + tokenValue;
			webView.loadUrl(url);

		}
		catch(Exception e)  {
			e.printStackTrace();
		}
	}

	/**
	 * 설치된 삼성계정 패키지 버전으로 계정 방식을 확인한다.
	 * @return
	 */
	private AccountBaseType getAccountMode() {

		// The web flow is the default. A missing package, or any other failure, keeps it. A
		// version code of 13044 or more switches to the app flow; 13043 stays on the web flow.
		AccountBaseType accountBaseType = AccountBaseType.ACCOUNT_WEB_BASE;		// 디폴트는 웹방식의 싸인인 페이지

		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(OSP_SIGNIN_PACKAGE_NAME, PackageManager.GET_META_DATA);

			if (packageInfo != null) {
				if (packageInfo.versionCode >= 13044) {
					accountBaseType = AccountBaseType.ACCOUNT_APP_BASE;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return accountBaseType;
	}


	private WebChromeClient createChromeClient() {
		return new AccountWebChromeClient(this);
	}

	/**
	 * 기기에 삼성계정이 등록되어 있는지 확인
	 * @return
	 */
	private boolean hasSamsungAccount() {

		AccountManager accountManager = AccountManager.get(AccountActivity.this);
		// Accounts are looked up by a type equal to the sign-in package name; an empty array means
		// no account.
		Account[] accounts = accountManager.getAccountsByType(OSP_SIGNIN_PACKAGE_NAME);

		return accounts.length > 0;

	}

	private void registerTokenReceiver() {
		// The previous receiver is removed before a new one is created, so repeated token requests
		// do not leave extra receivers registered.
		if (tokenReceiver != null) {
			unregisterTokenReceiver();
		}

		//계정등록 broadcastReceiver 등록
		tokenReceiver = new AccessTokenReceiver(this);

		IntentFilter intentFilter = new IntentFilter(ACCESSTOKEN_V02_RESPONSE);

		registerReceiver(tokenReceiver, intentFilter);
	}

	/**
	 * The null check and the reset make a second call do nothing.
	 */
	final void unregisterTokenReceiver() {
		if (tokenReceiver != null) {
			unregisterReceiver(tokenReceiver);
		}
		tokenReceiver = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterTokenReceiver();
	}

}
