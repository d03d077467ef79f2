/*
 * Hosts the Korean mobile micro payment flow in a WebView. After onCreate requests the purchase
 * id, onInitialized runs PurchaseAppsItemMicroTask, whose reply fills initMicroPurchaseVO. That
 * task either calls completeMicroPurchase directly or calls startInicisPayment, which posts a form
 * to the payment page. The WebView client reads the result URL, sets tid and calls
 * completeMicroPurchase, which runs CompleteMicroPurchaseItemTask to finish the purchase. Both
 * tasks are cancelled if still running when the activity is destroyed.
 */
package com.sec.android.iap.activity.mobilemicro;

import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;

import com.sec.android.iap.R;
import com.sec.android.iap.activity.BaseActivity;
import com.sec.android.iap.network.response.vo.InitMicroPurchaseVO;
import com.sec.android.iap.util.IapLogger;
import com.sec.android.iap.util.IapUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.RejectedExecutionException;

import org.apache.http.util.EncodingUtils;

public class PaymentActivity extends BaseActivity {
	// Constants
	static final String	TAG	               = PaymentActivity.class.getSimpleName();

	// Member
	private WebView	webView;
	/**
	 * Set by PurchaseAppsItemMicroTask from the init reply; startInicisPayment and the completion
	 * task read it.
	 */
	InitMicroPurchaseVO	initMicroPurchaseVO	   = null;
	/**
	 * Transaction id sent with the completion request; it is set from the result URL or to a fixed
	 * marker for developer-flagged or zero-amount purchases.
	 */
	String	            tid	                   = null;

	// Network Task
	private PurchaseAppsItemMicroTask	purchaseTask	   = null;
	private CompleteMicroPurchaseItemTask	completeTask	= null;

	/**
	 * Builds one name=value pair with only the value URL-encoded as EUC-KR; the name carries its
	 * own leading & separator. A null name or value yields an empty string, so that pair is left
	 * out; for example ("&P_AMT", "1000") gives "&P_AMT=1000".
	 */
	private String encodeParam(String name, String value) {
		if (name != null && value != null) {
			try {
				// If EUC-KR is unsupported, the value is appended unencoded.
				value = URLEncoder.encode(value, "EUC-KR");
			} catch (UnsupportedEncodingException e) {
				// ignore
			}
			return name + '=' + value;
		} else {
			return "";
		}
	}

	final void startInicisPayment() {
		String paramP_MID = initMicroPurchaseVO.getMid();
		String paramP_OID = initMicroPurchaseVO.getOrderId();
		String paramP_AMT = initMicroPurchaseVO.getAmount();
		String paramP_GOODS = initMicroPurchaseVO.getGoodsName();
		String paramP_GOODS_IMAGE = initMicroPurchaseVO.getGoodsImage();

		String paramP_UNAME = application.emailId;

		String paramP_RESERVED = "nexturl=get";
		if (IapUtils.isTabletScreen(this)) {
			paramP_RESERVED += "&device=tablet";
		}
		final String USER_SELECTED = "";

		StringBuffer sb = new StringBuffer();
		sb.append(encodeParam("P_MID", paramP_MID));
		sb.append(encodeParam("&P_OID", paramP_OID));
		sb.append(encodeParam("&P_GOODS", paramP_GOODS));
		sb.append(encodeParam("&P_AMT", IapUtils.toWholeNumberString(paramP_AMT)));
		// A null email id is sent as an empty value, so P_UNAME and P_EMAIL are still present in
		// the form.
		sb.append(encodeParam("&P_UNAME", (paramP_UNAME == null) ? "" : paramP_UNAME));
		sb.append(encodeParam("&P_MOBILE", USER_SELECTED));
		sb.append(encodeParam("&P_EMAIL", (paramP_UNAME == null) ? "" : paramP_UNAME));
		sb.append(encodeParam("&P_NEXT_URL", "iapapps://"));
		sb.append(encodeParam("&P_HPP_METHOD", "1"));
		sb.append(encodeParam("&P_MLOGO_IMAGE", "http://img.appstore.example/marketing/common/images/logo_on.gif"));
		sb.append(encodeParam("&P_GOOD_IMAGE", paramP_GOODS_IMAGE));
		sb.append(encodeParam("&P_RESERVED", paramP_RESERVED));
		IapLogger.debugIfEnabled(TAG, sb.toString());

		webView = (WebView) findViewById(R.id.inicis_webview);
		// The clients are attached before posting, so page events and the result URL reach this
		// activity.
		webView.setWebChromeClient(new InicisWebChromeClient(this));
		webView.setWebViewClient(new InicisWebViewClient(this, this));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSavePassword(false);
		// The form body is turned into EUC-KR bytes, the same charset used to encode the values.
		webView.postUrl("https://mobile.inicis.com/smart/mobile/", EncodingUtils.getBytes(sb.toString(), "EUC-KR"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.micro_purchase_payment);
		safeGetPurchaseId(TAG);
	}

	@Override
	protected void onInitialized() {
		try {
			// Any unfinished earlier task is cancelled, so only one init request is in flight.
			if (purchaseTask != null && purchaseTask.getStatus() != AsyncTask.Status.FINISHED) {
				purchaseTask.cancel(true);
			}
			purchaseTask = new PurchaseAppsItemMicroTask(this, this);
			purchaseTask.execute();
		} catch (RejectedExecutionException e) {
			IapLogger.error(TAG, "safePurchaseItemTask()" + "\n" + e.toString());
		} catch (Exception e) {
			e.printStackTrace();
			IapLogger.error(TAG, "safePurchaseItemTask()" + "\n" + e.toString());
		}
	}

	@Override
	protected void onErrorDismissed(String message, int statusCode) {
		super.onErrorDismissed(message, statusCode);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Cancelling unfinished tasks here stops AsyncTask from delivering their results to
		// onPostExecute after the activity is gone.
		if (purchaseTask != null && purchaseTask.getStatus() != AsyncTask.Status.FINISHED) {
			purchaseTask.cancel(true);
		}
		if (completeTask != null && completeTask.getStatus() != AsyncTask.Status.FINISHED) {
			completeTask.cancel(true);
		}
	}

	final void completeMicroPurchase() {
		try {
			// Same cancel-and-replace pattern as onInitialized, so a repeated result URL does not
			// run two completions at once.
			if (completeTask != null && completeTask.getStatus() != AsyncTask.Status.FINISHED) {
				completeTask.cancel(true);
			}
			completeTask = new CompleteMicroPurchaseItemTask(this, this);
			completeTask.execute();
		} catch (RejectedExecutionException e) {
			IapLogger.error(TAG, "safeCompleteMicroPurchaseItemTask()" + "\n" + e.toString());
		} catch (Exception e) {
			e.printStackTrace();
			IapLogger.error(TAG, "safeCompleteMicroPurchaseItemTask()" + "\n" + e.toString());
		}
	}

}
