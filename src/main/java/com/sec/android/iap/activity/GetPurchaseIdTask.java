/*
 * Fetches a purchase ID for the item in the activity's application purchaseItemInfo and hands it to the
 * owning BaseActivity. onPreExecute shows a progress dialog and stores it in
 * activity.progressDialog. runInBackground sends the getPurchaseID request and parses the reply
 * into purchaseIdResult. onPostExecute then either copies purchaseId and verifyUrl onto the
 * activity and calls onInitialized, or dismisses the dialog and ends the activity through
 * finishWithResult with the status code set earlier.
 */
package com.sec.android.iap.activity;

import android.content.Context;

import com.sec.android.iap.R;
import com.sec.android.iap.network.NetworkTask;
import com.sec.android.iap.network.message.XmlRequestBuilder;
import com.sec.android.iap.network.response.ResponseVoMapper;
import com.sec.android.iap.network.response.vo.CommonVO;
import com.sec.android.iap.network.response.vo.NameIndexVO;
import com.sec.android.iap.network.response.vo.PurchaseIdVO;
import com.sec.android.iap.util.IapLogger;
import com.sec.android.iap.util.IapUtils;

public class GetPurchaseIdTask extends NetworkTask {

	final BaseActivity activity;
	
	private final String methodName = "getPurchaseID";
	
	private CommonVO commonResult = null;
	
	private PurchaseIdVO purchaseIdResult = null;
	
	/**
	 * The tag is passed in by the caller, so this task's log lines appear under the calling
	 * activity's tag.
	 */
	private String logTag = null;

	public GetPurchaseIdTask(final BaseActivity activity, final Context context, final String tag) {
		super(context, null);
		
	    this.activity = activity;
			
		commonResult = null;
		this.logTag = tag;
	}

	@Override
	protected Boolean runInBackground(String... params) {
		boolean isSuccess = false;
		
		try {
			// The request is built from shared application state (purchaseItemInfo, countryCode,
			// userId), so these must be set before the task runs.
			NameIndexVO result = 
				request(
					methodName,
					XmlRequestBuilder.buildPurchaseIdRequest(activity.application.purchaseItemInfo.nextSequence(), activity.application.countryCode, activity.application.purchaseItemInfo.getItemId(), activity.application.userId, activity.application.purchaseItemInfo.getDeveloperFlag()),
					true);
			// A null reply and any thrown exception both map to status 100001. A non-zero index
			// becomes the status code, and only index 0 counts as success.
			if (result == null) {
				setStatusCode(100001);
			} else {
				if (result.index == 0) {
					ResponseVoMapper responseVoMapper = new ResponseVoMapper();
					commonResult = responseVoMapper.parsePurchaseId(result.name);
					purchaseIdResult = commonResult.getPurchaseId();
					isSuccess = true;
				} else {
					setStatusCode(result.index);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			setStatusCode(100001);
		}

		return isSuccess;
	}

	@Override
	protected void onPostExecute(Object r) {
		Boolean result = (Boolean) r;
		IapLogger.debug(logTag, "GetPurchaseIdTask onPostExecute() " + result);

		if (result) {
			try {
				// Any exception here, a null purchaseIdResult included, goes to the catch, which
				// closes the dialog and finishes with 100001. On success this class leaves the
				// dialog open.
				activity.purchaseId = purchaseIdResult.getPurchaseId();
				activity.verifyUrl = purchaseIdResult.getVerifyUrl();
				activity.onInitialized();
			} catch (Exception e) {
    			IapUtils.dismissProgressDialog(activity.progressDialog);
				e.printStackTrace();
				setStatusCode(100001);
				activity.finishWithResult(context, getStatusCode(), null);	
			}
		} else {
			IapUtils.dismissProgressDialog(activity.progressDialog);
			activity.finishWithResult(context, getStatusCode(), null);
		}
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		IapLogger.debug(logTag, "GetPurchaseIdTask onPreExecute()");
		
		commonResult = new CommonVO();
		activity.progressDialog = IapUtils.showProgressDialog(context, R.string.IDS_SAPPS_BODY_WAITING_ING);
	}

}
