/*
 * Starts an item purchase, sometimes after a security code prompt. onCreate shows a masked
 * security code dialog when DeviceInfo.mcc is "255" and otherwise calls safeGetPurchaseId at once.
 * onInitialized is the hook a successful GetPurchaseIdTask calls after storing purchaseId and
 * verifyUrl on its activity. Here it starts an EasyPurchaseItemTask, which onDestroy cancels if
 * it is still running.
 */
package com.sec.android.iap.activity.creditcard;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.sec.android.iap.R;
import com.sec.android.iap.activity.BaseActivity;
import com.sec.android.iap.dialog.BaseDialog;
import com.sec.android.iap.support.DeviceInfo;
import com.sec.android.iap.util.IapLogger;

import java.util.concurrent.RejectedExecutionException;

/**
 * Poses for the user for authentication before attempting to proceed with a payment.
 */
public class PaymentActivity extends BaseActivity {
	/** Simple class name of the activity */
	static final String TAG = PaymentActivity.class.getSimpleName();
	
	String securityCode = null;
	
	/** To purchase items by Easybuy */
	private EasyPurchaseItemTask easybuyTask = null;
	
	/**
     * Pop up the security code dialog for authentication
     */
    private void showSecurityCodeDialog() {
    	BaseDialog settingDialog;
    	View dialogView;
    	EditText editText;
    	
    	// The dialog is created before its title and content are set, and shown once its show
    	// listener is attached. OK starts disabled. SecurityCodeWatcher receives the dialog, and
    	// InputConfirmListener gets both the field and the dialog.
    	settingDialog = new BaseDialog(this, 1);
    	settingDialog.create();
    	settingDialog.setTitle(R.string.IDS_SAPPS_BODY_SECURITY_CODE);
    	
    	dialogView = LayoutInflater.from(this).inflate(R.layout.ukr_security_code, null);
    	settingDialog.setContentView(dialogView);
    	
    	editText = (EditText) dialogView.findViewById(R.id.security_code_edittext);
    	// PasswordTransformationMethod masks the typed code on screen.
    	editText.setTransformationMethod(new PasswordTransformationMethod());
    	
    	settingDialog.setOkButtonEnabled(false);
    	settingDialog.setOkButtonListener(new InputConfirmListener(this, editText, settingDialog));
    	settingDialog.setCancelButtonListener(new CancelDialogListener(this, settingDialog));
    	settingDialog.setOnKeyListener(new BackKeyListener(this));
        editText.addTextChangedListener(new SecurityCodeWatcher(this, settingDialog));
        settingDialog.setOnShowListener(new KeyboardShowListener(this, editText));
        settingDialog.show();
    }	
    
    /*
     * @see com.sec.android.iap.activity.BaseActivity#onErrorDismissed(java.lang.String, int)
     */
    @Override
    protected void onErrorDismissed(String message, int statusCode) {
		super.onErrorDismissed(message, statusCode);

    }
	
	/* (non-Javadoc)
     * @see com.sec.android.iap.activity.BaseActivity#onInitialized()
     */
    @Override
    protected void onInitialized() {	
    	try {
			// A task still running is cancelled before a new one starts, so repeated onInitialized
			// calls leave one EasyPurchaseItemTask started here. A rejected execute is only
			// logged.
			if (easybuyTask != null &&
				easybuyTask.getStatus() != AsyncTask.Status.FINISHED) {
    			easybuyTask.cancel(true);
    		}
    		
			easybuyTask = new EasyPurchaseItemTask(this, this);
			easybuyTask.execute();
    	} catch (RejectedExecutionException e) {
    		IapLogger.error(TAG, "safeEasybuyPurchaseItemTask()\n" + e.toString());
    	} catch (Exception e) {
    		e.printStackTrace();
    		IapLogger.error(TAG, "safeEasybuyPurchaseItemTask()\n" + e.toString());
    	}
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

    	// Only an mcc of exactly "255" gets the security code prompt; every other value, null
    	// included, goes straight to safeGetPurchaseId.
    	if ("255".equals(DeviceInfo.mcc)) {
    		showSecurityCodeDialog();
    	} else {
    		safeGetPurchaseId(TAG);
    	}    	
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
	protected void onDestroy() {
    	super.onDestroy();
    	
    	if (easybuyTask != null &&
			easybuyTask.getStatus() != AsyncTask.Status.FINISHED) {
			easybuyTask.cancel(true);
		}
    }    
}
