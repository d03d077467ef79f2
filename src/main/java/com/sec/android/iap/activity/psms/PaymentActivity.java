/*
 * Runs a purchase paid by premium SMS: it gets a purchase id, runs the initiate request, asks the
 * user to agree, sends one or two SMS messages and then starts the network task that reads the
 * result. onCreate calls safeGetPurchaseId, and the inherited onInitialized callback starts
 * InitiateSmsPurchaseTask; onInitiateSuccess shows a Yes/No dialog whose Yes button calls
 * startPayment. SmsSentReceiver reports each sent SMS. In debug mode PaymentHandler does this
 * after three seconds instead. Both call advanceFlow, which uses the state field to choose between
 * the confirm screen and the delivery result task. purchaseInfo, state and smsProgressDialog are
 * shared with the helper classes in this package, and every child screen uses request code 2.
 */
package com.sec.android.iap.activity.psms;

import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.SmsManager;

import com.sec.android.iap.R;
import com.sec.android.iap.activity.BaseActivity;
import com.sec.android.iap.dialog.BaseDialog;
import com.sec.android.iap.util.IapLogger;

import java.util.ArrayList;
import java.util.concurrent.RejectedExecutionException;

public class PaymentActivity extends BaseActivity {

    /**
     * Log tag also used by the receiver, handler and tasks of this package.
     */
    static final String TAG = PaymentActivity.class.getSimpleName();

    /**
     * Waiting dialog shown while an SMS step is pending; every place that shows it first dismisses
     * and nulls any earlier one, and SmsSentReceiver, PaymentHandler and onDestroy close it.
     */
    ProgressDialog smsProgressDialog = null;
    private InitiateSmsPurchaseTask initiateTask = null;
    private DeliveryResultTask deliveryTask = null;
    private ConfirmPurchaseTask confirmTask = null;
    /**
     * Purchase data read by the dialogs, child screens, sendSms and the tasks; it must be non-null
     * before startPayment or any start*Activity method runs, since they dereference it directly.
     */
    public PsmsInfo purchaseInfo = null;
    /**
     * Current payment step; advanceFlow moves AGREE_TNC to CONFIRM_PAYMENT, and sendSms picks
     * which message entry to send from it.
     */
    PaymentStep state = PaymentStep.NORMAL;
    /**
     * One receiver per activity; sendSms registers it before each real send, and it unregisters
     * itself when the first sent broadcast arrives.
     */
    BroadcastReceiver sentReceiver = new SmsSentReceiver(this);

    /**
     * Catches and prints any exception from dismiss, so callers such as onDestroy can pass null or
     * a dialog that can no longer be dismissed without breaking their own teardown.
     */
    void dismissDialog(Dialog dialog) {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupPayment() {
        safeGetPurchaseId(TAG);
    }

    final void startTncActivity() {
        Intent intent = new Intent(PaymentActivity.this, TncMessageActivity.class);
        intent.putExtra("tncMsg", this.purchaseInfo.tncMessage);
        startActivityForResult(intent, 2);
    }

    private void startConfirmActivity() {
        Intent intent = new Intent(PaymentActivity.this, ConfirmMessageActivity.class);
        intent.putExtra("confirmMsg", this.purchaseInfo.confirmMessage);
        startActivityForResult(intent, 2);
    }

    final void startRandomKeyActivity() {
        Intent intent = new Intent(PaymentActivity.this, RandomKeyActivity.class);
        intent.putExtra("randomKey", this.purchaseInfo.randomKey);
        startActivityForResult(intent, 2);
    }

    final void onInitiateSuccess() {
        showPaymentDialog();
    }

    /**
     * Called after each successful SMS step. Example: in state AGREE_TNC, the first send leads to
     * the confirm screen and state CONFIRM_PAYMENT. When that screen returns OK, startPayment
     * sends entry 1, and this second call falls through to requestDeliveryResult. From any other
     * state, a single send goes straight to the delivery result task.
     */
    final void advanceFlow() {
        switch (state) {
            case AGREE_TNC:
                state = PaymentStep.CONFIRM_PAYMENT;
                startConfirmActivity();
                break;
            case CONFIRM_PAYMENT:
            default:
                requestDeliveryResult();
                break;
        }
    }

    private void requestDeliveryResult() {
        startDeliveryResultTask();
    }

    final void requestConfirmSms() {
        startConfirmTask();
    }

    /**
     * Yes dismisses the dialog and calls startPayment. No and the back key finish the activity
     * without setting a result here.
     */
    private void showPaymentDialog() {
        BaseDialog dialog = new BaseDialog(PaymentActivity.this, 1);
        dialog.show();
        dialog.setTitle(getString(R.string.IDS_SAPPS_BODY_INFORMATION));
        dialog.setMessage(this.purchaseInfo.confirmMessage);
        dialog.setOkButtonText(R.string.IDS_SAPPS_SK_YES_ABB);
        dialog.setCancelButtonText(R.string.IDS_SAPPS_SK_NO_ABB);
        dialog.setOkButtonListener(new SendRetryListener(PaymentActivity.this, dialog));
        dialog.setCancelButtonListener(new CancelClickListener(PaymentActivity.this, dialog));
        dialog.setOnKeyListener(new BackKeyListener(PaymentActivity.this));
    }

    private void startDeliveryResultTask() {

        try {
            // A still-running earlier task is cancelled first, so at most one delivery task is
            // active.
            if ((deliveryTask != null) && (deliveryTask.getStatus() != AsyncTask.Status.FINISHED)) {
                deliveryTask.cancel(true);
            }

            deliveryTask = new DeliveryResultTask(PaymentActivity.this, PaymentActivity.this);
            // execute can throw RejectedExecutionException when the executor refuses the task; it
            // is only logged, and the method returns normally.
            deliveryTask.execute();

        } catch (RejectedExecutionException rejected) {
            IapLogger.error(PaymentActivity.TAG, "safeMODeliveryResultTask()\n" + rejected.toString());
        } catch (Exception e) {
            e.printStackTrace();
            IapLogger.error(PaymentActivity.TAG, "safeMODeliveryResultTask()\n" + e.toString());
        }
    }

    private void startConfirmTask() {

        try {
            // Same pattern as the delivery task: cancel any unfinished confirm task, then start a
            // new one.
            if ((confirmTask != null) && (confirmTask.getStatus() != AsyncTask.Status.FINISHED)) {
                confirmTask.cancel(true);
            }

            this.confirmTask = new ConfirmPurchaseTask(PaymentActivity.this, PaymentActivity.this);
            this.confirmTask.execute();
        } catch (RejectedExecutionException rejected) {
            IapLogger.error(TAG, "safeConfirmSMSPurchaseNSItemTask()\n" + rejected.toString());
        } catch (Exception e) {
            e.printStackTrace();
            IapLogger.error(TAG, "safeConfirmSMSPurchaseNSItemTask()\n" + e.toString());
        }
    }

    /**
     * Returns true when the message was handed to SmsManager or no message needs sending. Returns
     * false when reading purchaseInfo or sending throws. A true result does not mean the SMS has
     * gone out; SmsSentReceiver reports that later.
     */
    private boolean sendSms() {

        IapLogger.debug(TAG, "Send to SMS...");

        // No real message is sent when confirmation is automatic or in developer mode
        if (purchaseInfo.autoConfirm || this.application.purchaseItemInfo.getDeveloperFlag() != 0) {
            return true;
        }

        try {
            // The second entry is used for the confirmation step
            int sequence = (this.state == PaymentStep.CONFIRM_PAYMENT) ? 1 : 0;

            // shortCodes supplies the destination and smsMessages the message body at the same index.
            // A list shorter than the chosen index raises IndexOutOfBoundsException, which is
            // caught below and returned as false.
            String to = (String) this.purchaseInfo.shortCodes.get(sequence);
            String message = (String) this.purchaseInfo.smsMessages.get(sequence);

            ArrayList<String> messages = new ArrayList<String>();
            messages.add(message);

            PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, new Intent("ACTION_MSG_SENT"), PendingIntent.FLAG_ONE_SHOT);

            ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
            sentIntents.add(sentPI);

            // Registered just before sending, so the sent broadcast for this message reaches
            // SmsSentReceiver, which unregisters itself; the next send registers it again.
            registerReceiver(this.sentReceiver, new IntentFilter("ACTION_MSG_SENT"));

            if (this.smsProgressDialog != null) {
                dismissDialog(this.smsProgressDialog);
                this.smsProgressDialog = null;
            }

            this.smsProgressDialog = ProgressDialog.show(this, "", getString(R.string.IDS_SAPPS_BODY_WAITING_ING), false);

            // The single message goes through the multipart API with one sent intent and no
            // delivery intent.
            SmsManager.getDefault().sendMultipartTextMessage(to, null, messages, sentIntents, null);

        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            IapLogger.error(TAG, "sendSMS()\n" + e.toString());
            return false;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            IapLogger.error(TAG, "sendSMS()\n" + e.toString());
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            IapLogger.error(TAG, "sendSMS()\n" + e.toString());
            return false;
        }

        return true;
    }

    /**
     * Runs one SMS step. A failed send shows error 9000. In debug mode nothing is sent, so a
     * waiting dialog is shown instead, and message 0 posted to PaymentHandler after 3000 ms calls
     * advanceFlow in place of the sent broadcast.
     */
    public void startPayment() {
        if (sendSms()) {
            if (this.application.purchaseItemInfo.getDeveloperFlag() != 0) {
                IapLogger.debug(TAG, "Send fake message on developer mode.");

                if (smsProgressDialog != null) {
                    dismissDialog(this.smsProgressDialog);
                    smsProgressDialog = null;
                }
                smsProgressDialog = ProgressDialog.show(this, "", getString(R.string.IDS_SAPPS_BODY_WAITING_ING), false);
                new PaymentHandler(this).sendEmptyMessageDelayed(0, 3000L);
            }
        } else {
            showErrorDialog(this, 9000, "");
        }
    }

    @Override
    protected void onErrorDismissed(final String message,
                                    final int errorCode) {
        // Code 999 is consumed here without the base class handling; every other code goes on to
        // super.onErrorDismissed.
        switch (errorCode) {
            case 999:
                break;
            default:
                super.onErrorDismissed(message, errorCode);
                break;
        }
    }

    /**
     * Inherited callback that starts InitiateSmsPurchaseTask, first cancelling one that has not
     * finished.
     */
    @Override
    protected void onInitialized() {

        try {
            if ((this.initiateTask != null) && (this.initiateTask.getStatus() != AsyncTask.Status.FINISHED)) {
                this.initiateTask.cancel(true);
            }

            this.initiateTask = new InitiateSmsPurchaseTask(PaymentActivity.this, PaymentActivity.this);
            this.initiateTask.execute();

        } catch (RejectedExecutionException rejected) {
            IapLogger.error(TAG, "safeInitiateSMSPurchaseNSItemTask()\n" + rejected.toString());
        } catch (Exception e) {
            e.printStackTrace();
            IapLogger.error(TAG, "safeInitiateSMSPurchaseNSItemTask()\n" + e.toString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All three child screens use request code 2, so one branch serves them. OK sends the next
        // SMS through startPayment, RESULT_CANCELED ends this activity with the same result, and
        // any other result code is ignored.
        switch (requestCode) {
            case 2:
                if (RESULT_OK == resultCode) {
                    startPayment();
                } else {
                    if (resultCode == RESULT_CANCELED) {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupPayment();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The waiting dialog is closed, and every unfinished task, including the inherited
        // purchaseIdTask, is cancelled when the screen is destroyed.
        dismissDialog(this.smsProgressDialog);

        if ((this.purchaseIdTask != null) && (this.purchaseIdTask.getStatus() != AsyncTask.Status.FINISHED)) {
            this.purchaseIdTask.cancel(true);
        }

        if ((this.initiateTask != null) && (this.initiateTask.getStatus() != AsyncTask.Status.FINISHED)) {
            this.initiateTask.cancel(true);
        }

        if ((this.deliveryTask != null) && (this.deliveryTask.getStatus() != AsyncTask.Status.FINISHED)) {
            this.deliveryTask.cancel(true);
        }

        if ((this.confirmTask != null) && (this.confirmTask.getStatus() != AsyncTask.Status.FINISHED)) {
            this.confirmTask.cancel(true);
        }
    }
}
