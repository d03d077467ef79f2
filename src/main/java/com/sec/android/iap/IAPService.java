package com.sec.android.iap;

import android.os.Bundle;
import android.os.IInterface;

public interface IAPService extends IInterface {
	/**
	 * 콜백 등록
	 * 
	 * @param callback
	 */
	public boolean registerCallback(IAPServiceCallback callback);
	
	/**
	 * 콜백 등록
	 * 
	 * @param callback
	 * @param bundle
	 */
	public boolean registerCallbackWithData(IAPServiceCallback callback, Bundle bundle);
	
	/**
	 * 결제를 위한 bundle 조회
	 * 
	 * @param api_version
	 * @param productId
	 * @param purchaseRequestId
	 * @param purchaseRequestPrice
	 * @param purchaseRequestVat
	 * @param password
	 * @return
	 */
	public Bundle getPaymentBundle(int api_version, String productId, String purchaseRequestId, int purchaseRequestPrice, int purchaseRequestVat, String password);
	
	/**
	 * 결제를 위한 bundle 조회
	 * 
	 * @param country
	 * @param language
	 * @param api_version
	 * @param mode
	 * @param productId
	 * @param password
	 * @return
	 */
	public Bundle getBillingBundle(String country, String language, int api_version, int mode, String productId, String password);
	
	/**
	 * index 값에 매핑되는 bundle 조회
	 * 
	 * @param index
	 * @return
	 */
	public Bundle getBundleByIndex(int index);
	
}
