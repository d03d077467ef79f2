package com.sec.android.iap.activity.psms;

import android.text.TextUtils;

import com.sec.android.iap.network.response.vo.PSMSBillingVO;
import com.sec.android.iap.util.IapUtils;

import java.util.ArrayList;

public final class PsmsInfo {
    
    final PaymentActivity activity;
    public String itemGroupId;
    public String itemName;
    public String randomKey;
    public String confirmMessage;
    public String tncMessage;
    public ArrayList itemIds;
    public ArrayList itemPrices;
    public boolean autoConfirm;
    public int retryLimit;
    public int maxRetries;
    
    
    public PsmsInfo(PaymentActivity paymentActivity) {
        activity = paymentActivity;
        maxRetries = 5;
        retryLimit = 5;
    }
    
    final boolean hasRandomKey() {
        
        return randomKey != null && randomKey.length() > 0;
    }


    
    final boolean load(PSMSBillingVO vo) {
        boolean psmsCanBeExecuted = false;
        
        itemGroupId = vo.getPaymentId();
        if (!TextUtils.isEmpty(itemGroupId)) {
            itemName = vo.getOrderId();
            if (!TextUtils.isEmpty(itemName)) {
                String shortcode = vo.getShortCode();
                String message = vo.getMessage();
                
                itemIds = IapUtils.splitString(shortcode, ";");
                itemPrices = IapUtils.splitString(message, ";");
                if (!itemIds.isEmpty() && !itemPrices.isEmpty()) {
                    randomKey = vo.getRandomKey();
                    confirmMessage = vo.getConfirmMsg();
                    tncMessage = vo.getTncMsg();
                    
                    if (IapUtils.parseIntSafe(String.valueOf(vo.getSendSms())) == 0)
                        autoConfirm = true;                    
                    
                    maxRetries = IapUtils.parseIntSafe(String.valueOf(vo.getRetryCount()));
                    if (maxRetries < 0)
                        maxRetries = 5;
                    
                    retryLimit = IapUtils.parseIntSafe(String.valueOf(vo.getResponseTime()));
                    if (retryLimit < 0)
                        retryLimit = 5;
                    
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
