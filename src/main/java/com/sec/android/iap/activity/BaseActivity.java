/*
 * Common base for the purchase screens: it binds the shared IAPApplication, sets up the window,
 * and packs outcomes into the result intent returned to the caller. Error and message dialogs
 * route their buttons and the Back key to small listener classes, which call onErrorDismissed or
 * finish the activity. The purchase-id and check-purchase tasks start through safe* methods that
 * keep at most one of each running, and onDestroy cancels whichever is still unfinished.
 */
package com.sec.android.iap.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.sec.android.iap.IAPApplication;
import com.sec.android.iap.IAPService;
import com.sec.android.iap.R;
import com.sec.android.iap.dialog.BaseDialog;
import com.sec.android.iap.network.response.vo.CodeMessageVO;
import com.sec.android.iap.network.response.vo.PaymentVO;
import com.sec.android.iap.support.ErrorMessages;
import com.sec.android.iap.support.ResultBundle;
import com.sec.android.iap.util.IapLogger;
import com.sec.android.iap.util.IapUtils;

import java.util.concurrent.RejectedExecutionException;

public class BaseActivity extends Activity {
	private static final String TAG = BaseActivity.class.getSimpleName();
	protected IAPService iapRequestHelper = null;
	/**
	 * Set in onCreate, so subclasses and tasks can use it only after super.onCreate has run.
	 */
	public IAPApplication application = null;
	public ProgressDialog progressDialog = null;
	/**
	 * Read by CheckPurchaseItemTask, both for the request and for the returned payment.
	 */
	public String purchaseId = null;
	public String verifyUrl = null;
	protected GetPurchaseIdTask purchaseIdTask = null;
	protected CheckPurchaseItemTask checkPurchaseTask = null;
	/**
	 * Once set by showErrorWithCode, it replaces the message of every later error dialog on this
	 * activity, since nothing here clears it.
	 */
	private String errorMessage = null;

	/**
	 * The code is turned into a code and message by ErrorMessages, and a null result becomes an
	 * empty PaymentVO so the bundle always carries a payment. For example, code 1 gives
	 * RESULT_CANCELED, while code 3 gives RESULT_OK with code 3 in the extras.
	 */
	public void finishWithResult(Context context, int resultCode, PaymentVO result) {
		CodeMessageVO codeMessage = ErrorMessages.toErrorResult(context, resultCode);
		Intent resultIntent = new Intent();
		resultIntent.putExtras(ResultBundle.createPaymentBundle(this.application.purchaseItemInfo.getThirdPartyName(),
				this.application.purchaseItemInfo.getTransactionId(), this.application.purchaseItemInfo.getItemId(),
				codeMessage.getCode(), codeMessage.getMessage(),
				(result == null) ? new PaymentVO() : result));
		// result code 1 means the user cancelled
		int activityResult = (resultCode == 1) ? RESULT_CANCELED : RESULT_OK;
		setResult(activityResult, resultIntent);
		finish();
	}

	/**
	 * A null or empty message falls back to the default purchase-failed text. Both OK and Back
	 * cancel and finish the activity.
	 */
	public void showMessageDialog(String message) {
		try {
			BaseDialog dialog = new BaseDialog(this, 2);
			dialog.show();
			dialog.setTitle(R.string.IDS_SAPPS_BODY_INFORMATION);
			if (TextUtils.isEmpty(message))
				dialog.setMessageText(R.string.IDS_SAPPS_POP_PURCHASE_FAILED_TRY_LATER);
			else
				dialog.setMessage(message);
			dialog.setOkButtonListener(new DialogOkClickListener(this, dialog));
			dialog.setOnKeyListener(new DialogKeyListener(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void onErrorDismissed(String message, int errorCode) {
		finish();
	}

	/**
	 * For example, "Timeout" with code -8 is stored as "Timeout\n(E-8)". The dialog is then shown
	 * with no context and code 0, because the stored message takes priority.
	 */
	public boolean showErrorWithCode(int errorCode, String message) {
		this.errorMessage = (message + "\n(E" + errorCode + ")");
		return showErrorDialog(null, 0, null);
	}

	public boolean showError(Context context, int errorCode) {
		return showErrorDialog(context, errorCode, null);
	}

	/**
	 * The dialog is shown before its texts are set. If the window is gone, BadTokenException is
	 * logged and setup still continues, and the method always returns true. Dismissal by any route
	 * calls onErrorDismissed with this message and code.
	 */
	public boolean showErrorDialog(Context context, int errorCode, String message) {
		BaseDialog dialog = new BaseDialog(this, 2);
		try {
			dialog.show();
		} catch (WindowManager.BadTokenException e) {
			IapLogger.error(TAG, e.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		dialog.setTitle(getString(R.string.IDS_SAPPS_BODY_ERROR));
		if (!TextUtils.isEmpty(this.errorMessage)) {
			dialog.setMessage(this.errorMessage);
		} else {
			String errorMessage = ErrorMessages.getErrorMessage(context, errorCode, message);
			dialog.setMessage(errorMessage);
		}
		dialog.setOkButtonListener(new DismissClickListener(this, dialog));
		dialog.setOnDismissListener(new ErrorDismissListener(this, message, errorCode));
		dialog.setOnKeyListener(new ErrorKeyListener(this, message, errorCode));
		return true;
	}

	protected void onInitialized() {
	}

	@SuppressWarnings({ "unchecked" })
	public void safeGetPurchaseId(String tag) {
		try {
			if ((this.purchaseIdTask != null) && (this.purchaseIdTask.getStatus() != AsyncTask.Status.FINISHED)) {
				this.purchaseIdTask.cancel(true);
			}
			this.purchaseIdTask = new GetPurchaseIdTask(this, this, tag);
			this.purchaseIdTask.execute(new String[0]);
		} catch (RejectedExecutionException e) {
			IapLogger.error(tag, "safeGetPurchaseIdTask\n" + e.toString());
		} catch (Exception e) {
			IapLogger.error(tag, "safeGetPurchaseIdTask\n" + e.toString());
			e.printStackTrace();
		}
	}

	@SuppressWarnings({ "unchecked" })
	public void safeCheckPurchaseItem(String tag) {
		try {
			if ((this.checkPurchaseTask != null)
					&& (this.checkPurchaseTask.getStatus() != AsyncTask.Status.FINISHED)) {
				this.checkPurchaseTask.cancel(true);
			}

			this.checkPurchaseTask = new CheckPurchaseItemTask(this, this, tag);
			this.checkPurchaseTask.execute(new String[0]);
		} catch (RejectedExecutionException e) {
			IapLogger.error(tag, "safeCheckPurchaseItemTask()\n" + e.toString());
		} catch (Exception e) {
			e.printStackTrace();
			IapLogger.error(tag, "safeCheckPurchaseItemTask()\n" + e.toString());
		}
	}

	/**
	 * The application context must be an IAPApplication, or the cast throws.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		if (IapUtils.isTabletScreen(this))
			setTheme(android.R.style.Theme_Dialog);
		this.application = ((IAPApplication)getApplicationContext());
	}

	protected void onDestroy() {
		super.onDestroy();
		if ((this.purchaseIdTask != null) && (this.purchaseIdTask.getStatus() != AsyncTask.Status.FINISHED)) {
			this.purchaseIdTask.cancel(true);
		}
		if ((this.checkPurchaseTask != null) && (this.checkPurchaseTask.getStatus() != AsyncTask.Status.FINISHED))
			this.checkPurchaseTask.cancel(true);
	}
}
