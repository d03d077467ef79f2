/*
 * Holds the SMS-billing parameters of one purchase. load() fills it from a PSMSBillingVO, and the
 * payment tasks read it through the has* checks. load() accepts a reply only if it has a payment
 * id, an order id, at least one short code and at least one message. The random key, messages and
 * retry settings are copied only after those checks pass.
 */
package com.sec.android.iap.activity.psms;

import android.text.TextUtils;

import com.sec.android.iap.network.response.vo.PSMSBillingVO;
import com.sec.android.iap.util.IapUtils;

import java.util.ArrayList;

public final class PsmsInfo {
    
    final PaymentActivity activity;
    public String paymentId;
    public String orderId;
    public String randomKey;
    public String confirmMessage;
    public String tncMessage;
    public ArrayList shortCodes;
    public ArrayList smsMessages;
    public boolean autoConfirm;
    public int responseTime;
    public int maxRetries;
    
    
    public PsmsInfo(PaymentActivity paymentActivity) {
        activity = paymentActivity;
        // These defaults of 5 stay in effect when load() rejects the reply before it reaches the
        // retry and timing fields.
        maxRetries = 5;
        responseTime = 5;
    }
    
    final boolean hasRandomKey() {
        
        return randomKey != null && randomKey.length() > 0;
    }


    
    final boolean load(PSMSBillingVO vo) {
        boolean psmsCanBeExecuted = false;
        
        paymentId = vo.getPaymentId();
        if (!TextUtils.isEmpty(paymentId)) {
            orderId = vo.getOrderId();
            if (!TextUtils.isEmpty(orderId)) {
                String shortcode = vo.getShortCode();
                String message = vo.getMessage();
                
                // Short codes and messages arrive as semicolon-separated lists, e.g. "a;b" gives
                // two entries.
                shortCodes = IapUtils.splitString(shortcode, ";");
                smsMessages = IapUtils.splitString(message, ";");
                if (!shortCodes.isEmpty() && !smsMessages.isEmpty()) {
                    randomKey = vo.getRandomKey();
                    confirmMessage = vo.getConfirmMsg();
                    tncMessage = vo.getTncMsg();
                    
                    // autoConfirm is only ever set to true here and never cleared. A fresh
                    // instance per purchase therefore starts it at false.
                    if (IapUtils.parseIntSafe(String.valueOf(vo.getSendSms())) == 0)
                        autoConfirm = true;                    
                    
                    maxRetries = IapUtils.parseIntSafe(String.valueOf(vo.getRetryCount()));
                    // Negative values fall back to 5, but zero is kept: a retry count of -1
                    // becomes 5, and 0 stays 0. The response time follows the same rule.
                    if (maxRetries < 0)
                        maxRetries = 5;
                    
                    responseTime = IapUtils.parseIntSafe(String.valueOf(vo.getResponseTime()));
                    if (responseTime < 0)
                        responseTime = 5;
                    
                    psmsCanBeExecuted = true;
                }
            }
        }
        
        return psmsCanBeExecuted;
    }
    
    final boolean hasTncMessage() {
        
        return tncMessage != null && tncMessage.length() > 0;
    }

    final boolean hasConfirmMessage() {
        
        return confirmMessage != null && confirmMessage.length() > 0;
    }

}
