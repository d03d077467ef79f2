/*
 * Names the stages a PaymentActivity moves through during SMS billing.
 */
package com.sec.android.iap.activity.psms;

enum PaymentStep {
    NORMAL,
    AGREE_TNC,
    CONFIRM_PAYMENT,
}
