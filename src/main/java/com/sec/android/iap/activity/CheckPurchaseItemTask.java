/*
 * Network task that asks the server about the purchase named by the activity's purchaseId and
 * finishes the activity with the outcome. runInBackground builds a checkPurchasedItem request from
 * the shared purchase item info, user id and country code, retries it, and turns a zero index into
 * a parsed PaymentVO; any other outcome becomes a status code. onPostExecute then dismisses the
 * progress dialog and calls finishWithResult with that status and the payment.
 */
package com.sec.android.iap.activity;

import android.content.Context;

import com.sec.android.iap.network.NetworkTask;
import com.sec.android.iap.network.message.XmlRequestBuilder;
import com.sec.android.iap.network.response.ResponseVoMapper;
import com.sec.android.iap.network.response.vo.CommonVO;
import com.sec.android.iap.network.response.vo.NameIndexVO;
import com.sec.android.iap.network.response.vo.PaymentVO;
import com.sec.android.iap.util.IapLogger;
import com.sec.android.iap.util.IapUtils;

class CheckPurchaseItemTask extends NetworkTask {
	final BaseActivity baseActivity;
	private final String taskName;
	private CommonVO commonResult;
	private PaymentVO paymentResult;
	private String tag;

	public CheckPurchaseItemTask(BaseActivity activity, Context context, String tag) {
		super(context, null);
		this.baseActivity = activity;
		this.taskName = "checkPurchasedItem";
		this.commonResult = null;
		this.paymentResult = null;
		this.tag = tag;
	}

	@Override
	protected Boolean runInBackground(String... params) {
		try {
			int transactionId = this.baseActivity.application.purchaseItemInfo.nextSequence();
			String purchaseId = this.baseActivity.purchaseId;
			String userId = this.baseActivity.application.userId;
			String countryCode = this.baseActivity.application.countryCode;

			String itemId = this.baseActivity.application.purchaseItemInfo.getItemId();
			int operationMode = this.baseActivity.application.purchaseItemInfo.getDeveloperFlag();

			String requestData = XmlRequestBuilder.buildCheckPurchasedItemRequest(transactionId,
					countryCode, itemId, purchaseId, userId, operationMode);
			NameIndexVO result = null;
			// up to three attempts; retry only while the server answers 9219
			for (int i = 0; i < 3; i++) {
				result = request("checkPurchasedItem", requestData, true);
				if ((result != null) && (result.index != 9219))
					break;
			}
			// No response at all is recorded as status 100001.
			if (result == null) {
				setStatusCode(100001);
				return false;
			} else if (result.index == 0) {
				this.commonResult = new ResponseVoMapper().parseRequestPayment(result.name);
				this.paymentResult = this.commonResult.getPayment();
				return true;
			} else {
				// Any other nonzero index becomes the status code as it is, and the method returns
				// false.
				setStatusCode(result.index);
			}
		} catch (Exception e) {
			e.printStackTrace();
			setStatusCode(100001);
		}
		return false;
	}

	/**
	 * On success, the payment's purchaseId and verifyUrl are filled from the activity's
	 * before finishing. The status passed on is whatever getStatusCode holds, since the success
	 * path here does not set one. If filling or finishing throws, the activity finishes with
	 * 100001 and no payment.
	 */
	protected void handleCheckResult(Boolean result) {
		IapLogger.debug(this.tag, "CheckPurchaseItemTask onPostExecute() " + result);
		IapUtils.dismissProgressDialog(this.baseActivity.progressDialog);
		if (result.booleanValue()) {
			try {
				this.paymentResult.setPurchaseId(this.baseActivity.purchaseId);
				this.paymentResult.setVerifyUrl(this.baseActivity.verifyUrl);

				this.baseActivity.finishWithResult(this.context,getStatusCode(), this.paymentResult);

				// This runs after finishWithResult, which only schedules the finish, so the
				// logging still happens.
				String paymentStr = this.paymentResult.describe();
				IapLogger.debugIfEnabled(this.tag, paymentStr);
			} catch (Exception e) {
				setStatusCode(100001);
				this.baseActivity.finishWithResult(this.context, getStatusCode(), null);
			}
		} else {
			this.baseActivity.finishWithResult(this.context, getStatusCode(), null);
		}
	}

	protected void onPostExecute(Object result) {
		handleCheckResult((Boolean)result);
	}

	protected void onPreExecute() {
		super.onPreExecute();
		IapLogger.debug(this.tag, "CheckPurchaseItemTask onPreExecute()");
		// Resets the parsed result before each run, so no result from an earlier run is carried
		// over.
		this.commonResult = new CommonVO();
	}
}
