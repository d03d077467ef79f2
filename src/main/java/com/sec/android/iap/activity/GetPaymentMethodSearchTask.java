/*
 * Loads the payment methods offered for the current item into PaymentMethodListActivity.
 * onPreExecute can empty the activity's list and show its progress bar, and runInBackground sends
 * the getPaymentMethods request and parses the reply into response and paymentMethods.
 * onPostExecute hides the bar again, then either lists the methods and preselects one, or, when
 * none came back, shows the item's name and image from the reply extras and disables OK. Any
 * failure finishes the activity with the task's status code.
 */
package com.sec.android.iap.activity;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.sec.android.iap.R;
import com.sec.android.iap.network.NetworkTask;
import com.sec.android.iap.network.message.XmlRequestBuilder;
import com.sec.android.iap.network.response.ResponseVoMapper;
import com.sec.android.iap.network.response.vo.CommonVO;
import com.sec.android.iap.network.response.vo.NameIndexVO;
import com.sec.android.iap.network.response.vo.PaymentMethodVO;
import com.sec.android.iap.util.IapLogger;

import java.util.ArrayList;
import java.util.HashMap;

class GetPaymentMethodSearchTask extends NetworkTask {
	
	final PaymentMethodListActivity activity;
	
	private final String methodName = "getPaymentMethods";
	
	private ArrayList paymentMethods = null;
	
	/**
	 * When true, the list is emptied and swapped for a progress bar before the request, and the
	 * bar is hidden afterwards. When false, new results are appended to those already listed.
	 */
	private boolean clearList = false;
	
	private CommonVO response = null;	

	public GetPaymentMethodSearchTask(final PaymentMethodListActivity activity, final Context context, final boolean clearList) {
		super(context, null);
		this.activity = activity;

		paymentMethods = null;
		this.clearList = clearList;
		response = null;
		
	}

	@Override
	protected Boolean runInBackground(String... params) {
		boolean isSuccess = false;

		try {
			NameIndexVO result = 
					request(
							methodName,
							XmlRequestBuilder.buildPaymentMethodsRequest(activity.application.purchaseItemInfo.nextSequence(), activity.application.countryCode, activity.application.purchaseItemInfo.getItemId(), activity.application.purchaseItemInfo.getItemGroupId(), activity.application.userId, activity.application.purchaseItemInfo.getDeveloperFlag()),
							true);
			// A null reply or an exception gives status 100001, and a non-zero index becomes the
			// status code. Only index 0 parses the body and counts as success.
			if (result == null) {
				setStatusCode(100001);
			} else {
				if (result.index == 0) {
					ResponseVoMapper responseVoMapper = new ResponseVoMapper();
					response = responseVoMapper.parsePaymentMethods(result.name, context);
					paymentMethods = response.getPaymentMethods();					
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
		IapLogger.debug(PaymentMethodListActivity.TAG, "GetAppsPaymentMethodSearchTask onPostExecute() " + result);
		
		if (clearList) {
			activity.progressBarLayout.setVisibility(View.GONE);
		}			
		
		if (result) {
			try {
				// paymentMethods starts as an empty list in onPreExecute and is then replaced by
				// the parsed methods, so this check also covers a reply with no payment methods.
				if (paymentMethods != null && paymentMethods.size() > 0) {
					activity.paymentMethods.addAll(paymentMethods);					
					activity.paymentMethodList.setVisibility(View.VISIBLE);
					activity.paymentMethodAdapter.notifyDataSetChanged();					
					activity.paymentMethodList.setItemChecked(1, true);
					// The selection is the first method of this batch. With clearList false, that
					// is the first newly added item, not element 0 of the whole list.
					activity.selectedPaymentMethod = (PaymentMethodVO)paymentMethods.get(0);
					activity.updateOkButton(activity.selectedPaymentMethod);
					activity.itemNameView.setText(activity.selectedPaymentMethod.getName());
					activity.itemPriceView.setText(activity.selectedPaymentMethod.getPrice());
					String url = activity.selectedPaymentMethod.getImageUrl();
					if (!TextUtils.isEmpty(url)) {
						activity.loadImage(activity.itemImage, Uri.parse(url));
					} else {
						activity.itemImage.setImageResource(R.drawable.isa_samsungapps_icon_default);
					}
				} else {
					// With no methods, the name and image come from the extras under "name" and
					// "imageURL". The price view is left as it was, and OK is disabled.
					HashMap extras = response.getExtras();
					String name = (String) extras.get("name");
					String url = (String) extras.get("imageURL");
					activity.itemNameView.setText(name);
					if (!TextUtils.isEmpty(url)) {
                        activity.loadImage(activity.itemImage, Uri.parse(url));
                    } else {
                        activity.itemImage.setImageResource(R.drawable.isa_samsungapps_icon_default);
                    }
					activity.okButton.setEnabled(false);
				}
			} catch (Exception e) {
				// A failure while filling the views still ends the activity, with status 100001.
				setStatusCode(100001);
				activity.finishWithResult(context, getStatusCode(), null);				
			}
		} else {
			activity.finishWithResult(context, getStatusCode(), null);			
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		IapLogger.debug(PaymentMethodListActivity.TAG, "GetAppsPaymentMethodSearchTask onPreExecute() ");
				
		paymentMethods = new ArrayList();
		
		if (clearList) {
			activity.paymentMethods.clear();
			activity.paymentMethodList.setVisibility(View.GONE);
			activity.progressBarLayout.setVisibility(View.VISIBLE);
		}
	}

}
