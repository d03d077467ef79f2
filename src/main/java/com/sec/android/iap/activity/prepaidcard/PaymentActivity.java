/*
 * Runs the prepaid-card checkout: on creation it compares the stored application balance with the
 * product price and either opens RegisterActivity for a result or shows a purchase confirmation
 * dialog. A successful registration brings control back through onActivityResult, which checks the
 * balance again. The dialog's OK, cancel and back-key listeners in this package drive what happens
 * next. When BaseActivity calls onInitialized, a PurchasePrepaidCardTask is started, and its
 * result finishes the activity. Selected status codes from error dialogs send the user to
 * registration instead of the default handling.
 */
package com.sec.android.iap.activity.prepaidcard;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sec.android.iap.R;
import com.sec.android.iap.activity.BaseActivity;
import com.sec.android.iap.dialog.BaseDialog;
import com.sec.android.iap.util.IapLogger;
import com.sec.android.iap.util.IapUtils;

import java.util.concurrent.RejectedExecutionException;

public class PaymentActivity extends BaseActivity {
    /**
     * Package-visible so that the listeners and the task in this package log and call under the
     * same tag.
     */
    static final String TAG = PaymentActivity.class.getSimpleName();

    /**
     * Snapshot of application.prepaidBalance taken by checkBalance; the dialog displays this copy, not a
     * live value.
     */
    private Double balance = 0D;

    /**
     * The purchase task that is currently running or last ran; kept so that a repeated start or
     * onDestroy can cancel it.
     */
    private PurchasePrepaidCardTask purchaseTask = null;

    private void checkBalance() {
        balance = application.prepaidBalance;
        IapLogger.verbose(TAG, "balance : " + balance);

        // Not enough balance: ask the user to register a prepaid card first
        if (balance < application.purchaseItemInfo.getItemPrice()) {
            // Request code 5 must match the case in onActivityResult, or the result of the
            // registration is ignored.
            startActivityForResult(new Intent(this, RegisterActivity.class), 5);
        } else {
            showPurchaseDialog();
        }
    }

    private void showPurchaseDialog() {
        BaseDialog dialog = new BaseDialog(this, 1);
        dialog.show();
        dialog.setTitle(R.string.IDS_SAPPS_HEADER_PURCHASE_INFORMATION);

        LayoutInflater inflater = LayoutInflater.from(this);
        View content = inflater.inflate(R.layout.prepaid_card_payment, null);
        dialog.setContentView(content);

        TextView balanceText = (TextView) content.findViewById(R.id.text_balance);
        balanceText.setText(IapUtils.formatPrice(balance.doubleValue(), application.purchaseItemInfo.getCurrencyUnit()));
        TextView productText = (TextView) content.findViewById(R.id.text_item_price);
        productText.setText(application.purchaseItemInfo.getItemName());

        // OK hands off to the activity's purchase-id step, while cancel and back both end the
        // activity with RESULT_CANCELED.
        dialog.setOkButtonListener(new PurchaseRetryListener(this, dialog));
        dialog.setCancelButtonListener(new CancelPaymentListener(this, dialog));
        dialog.setOnKeyListener(new BackKeyListener(this));
    }

    @Override
    protected void onErrorDismissed(String message, int statusCode) {
        switch (statusCode) {
            // these errors send the user to prepaid card registration
            case 9210:
            case 9214:
            case 9215:
                startActivity(new Intent(this, RegisterActivity.class));
                finish();
                break;

            default:
                // Any other status code falls back to BaseActivity's error handling.
                super.onErrorDismissed(message, statusCode);
        }
    }

    @Override
    protected void onInitialized() {
        try {
            // Only one purchase task runs at a time: an unfinished earlier task is cancelled
            // before the new one is created.
            if ((purchaseTask != null) && (purchaseTask.getStatus() != AsyncTask.Status.FINISHED)) {
                purchaseTask.cancel(true);
            }

            purchaseTask = new PurchasePrepaidCardTask(this, this);
            purchaseTask.execute();
        } catch (RejectedExecutionException e) {
            IapLogger.error(TAG, "safePurchaseItemTask()\n" + e.toString());
        } catch (Exception e) {
            e.printStackTrace();
            IapLogger.error(TAG, "safePurchaseItemTask()\n" + e.toString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 5:
                // After a successful registration the balance is read again, so a card that still
                // falls short opens registration once more.
                if (RESULT_OK == resultCode) {
                    checkBalance();
                } else if (resultCode == RESULT_CANCELED) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // No layout is set here; the only visible UI is either the registration screen or the
        // purchase dialog.
        checkBalance();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels a task that is still in flight so that it cannot call finishWithResult on a
        // destroyed activity.
        if ((purchaseTask != null) && (purchaseTask.getStatus() != AsyncTask.Status.FINISHED)) {
            purchaseTask.cancel(true);
        }
    }
}
