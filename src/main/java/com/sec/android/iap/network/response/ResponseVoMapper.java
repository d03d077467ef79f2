/*
 * Converts the XML replies of the purchase service into typed value objects. Every public parse
 * method first runs the text through XmlResponseParser, which yields a CommonVO holding a list of
 * per-entry HashMaps and an extras map. The method then copies selected keys into one specific VO
 * and attaches it back onto that same CommonVO before returning it. Most single-result replies
 * read only the first entry, while list replies map every non-null entry. parsePaymentMethods and
 * parseBalance also write prepaid card types and the balance into the shared IAPApplication
 * object, and those values outlive the call.
 */
package com.sec.android.iap.network.response;

import android.content.Context;
import android.text.TextUtils;

import com.sec.android.iap.IAPApplication;
import com.sec.android.iap.R;
import com.sec.android.iap.network.response.vo.CardVO;
import com.sec.android.iap.network.response.vo.CommonVO;
import com.sec.android.iap.network.response.vo.InitInicisItemPurchaseVO;
import com.sec.android.iap.network.response.vo.InitMicroPurchaseVO;
import com.sec.android.iap.network.response.vo.ItemVO;
import com.sec.android.iap.network.response.vo.PSMSBillingVO;
import com.sec.android.iap.network.response.vo.PaymentMethodVO;
import com.sec.android.iap.network.response.vo.PaymentVO;
import com.sec.android.iap.network.response.vo.PrepaidCardTypeVO;
import com.sec.android.iap.network.response.vo.PurchaseIdVO;
import com.sec.android.iap.network.response.vo.ShopInfoVO;
import com.sec.android.iap.util.IapLogger;
import com.sec.android.iap.util.IapUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public class ResponseVoMapper {
	private static final String TAG = ResponseVoMapper.class.getSimpleName();

	/**
	 * Method names put on PaymentMethodVO: PREPAID is used for entries that carry a list value,
	 * and CREDIT_CARD for payment type 10.
	 */
	public static final String PREPAID = "Prepaidcard";
	public static final String CREDIT_CARD = "CreditCard";

    /**
     * Splits the trimmed text on any of the delimiter characters with StringTokenizer, which drops
     * empty tokens, so "a;;b" gives two tokens. Returns null for null or blank input, and also if
     * tokenizing throws.
     */
    private String[] splitTokens(String target, String delim) {
        String[] ret = null;
        try {
        	if (target != null && (target.trim()).length() > 0){
        		StringTokenizer st = new StringTokenizer(target.trim(), delim);
        		int index = 0;
        		ret = new String[st.countTokens()];
        		while (st.hasMoreElements()) {
        			ret[index++] = st.nextToken();
        		}
        	}
        } catch (Exception e) {
        }
        return ret;
    }

	/**
	 * A new XmlResponseParser is made on every call, so no parse state carries over from one reply
	 * to the next.
	 */
	private CommonVO parseResponse(String xml) {// parse xml string
		XmlResponseParser parser = new XmlResponseParser();
		return parser.parse(xml);
	}

	/**
	 * Shared by the check, get, request, verify, query and cancel payment replies. Only the first
	 * entry is read, because the loop breaks at index 1. With no entries the attached PaymentVO
	 * stays empty rather than null.
	 */
	private CommonVO parsePaymentInfo(String xml){
		CommonVO vo = parseResponse(xml);		
		PaymentVO payment = new PaymentVO();
		
		ArrayList entries = vo.getItems();

		if(entries != null){
			for(int i=0, size = entries.size(); i<size ; i++){
				if(i>0) break;
				HashMap hashValues = (HashMap)entries.get(i);
				
				if(hashValues != null){
					payment.setPaymentId((String) hashValues.get("paymentID"));
					payment.setItemId((String) hashValues.get("itemID"));
					payment.setItemName((String) hashValues.get("itemName"));
					payment.setItemPrice(IapUtils.parseDoubleSafe((String) hashValues.get("itemPrice")));
					payment.setCurrencyUnit((String) hashValues.get("currencyUnit"));
					payment.setPurchaseDate(IapUtils.parseTimestamp((String) hashValues.get("purchaseDate")));
					payment.setItemDesc((String) hashValues.get("itemDesc"));
					payment.setItemImageUrl((String) hashValues.get("itemImageUrl"));
					payment.setItemDownloadUrl((String) hashValues.get("itemDownloadUrl"));
					payment.setReserved1((String) hashValues.get("reserved1"));
					payment.setReserved2((String) hashValues.get("reserved2"));
					payment.setOrderId((String) hashValues.get("orderID"));
					payment.setSuccessYn((String) hashValues.get("successYn"));
					payment.setPaymentStatusCd((String) hashValues.get("paymentStatusCD"));
					// Must run after the price and currency setters, since the formatted string
					// reads both back from the VO.
					payment.setItemPriceString(IapUtils.formatPrice(payment.getItemPrice(), payment.getCurrencyUnit()));
				}
			}
		}
		
		vo.setPayment(payment);
        return vo;
	}
	
	/**
	 * Used for purchase history: every non-null entry becomes a PaymentVO that also carries its
	 * type. The list is attached with setPurchaseHistory. It is null when the reply had no item
	 * list and empty when the list had no entries.
	 */
	private CommonVO parsePaymentVoList(String xml){
		CommonVO commonVo = parseResponse(xml);

        ArrayList entries = commonVo.getItems();
        ArrayList paymentList = null;
        
		if(entries != null){
			int size = entries.size();
			PaymentVO payment = null;
			paymentList = new ArrayList();

			for(int i=0 ; i<size; i++){
				HashMap hashValues = (HashMap)entries.get(i);
				
				if (hashValues != null) {
					payment = new PaymentVO();
					payment.setItemId((String) hashValues.get("itemID"));
					payment.setItemName((String) hashValues.get("itemName"));
					payment.setPurchaseDate(IapUtils.parseTimestamp((String) hashValues.get("purchaseDate")));
					payment.setItemPrice(IapUtils.parseDoubleSafe((String) hashValues.get("itemPrice")));
					payment.setCurrencyUnit((String) hashValues.get("currencyUnit"));
					payment.setItemDesc((String) hashValues.get("itemDesc"));
					payment.setItemImageUrl((String) hashValues.get("itemImageUrl"));
					payment.setItemDownloadUrl((String) hashValues.get("itemDownloadUrl"));
					payment.setPaymentId((String) hashValues.get("paymentID"));
					payment.setReserved1((String) hashValues.get("reserved1"));
					payment.setReserved2((String) hashValues.get("reserved2"));
					
					payment.setItemPriceString(IapUtils.formatPrice(payment.getItemPrice(), payment.getCurrencyUnit()));

					payment.setType((String) hashValues.get("type"));

					paymentList.add(payment);
				}
			}
		}		
		commonVo.setPurchaseHistory(paymentList);
        return commonVo;
	}

    /**
     * Parses text shaped like "A@x@B@C;D@y@E@F". Entries are split on ';' and fields on '@'. Field
     * 0 becomes the card company sequence, field 2 the name and field 3 the terms URL, while field
     * 1 is not read. Because StringTokenizer drops empty fields, an empty field shifts the later
     * ones down. Returns null for null or blank input.
     */
    private ArrayList parsePrepaidCardTypes(String listValue) {
    	ArrayList cardtypes = null;
    	PrepaidCardTypeVO cardtype = null;
    	String[] list = null;
    	
    	if (listValue != null) {
    		listValue = listValue.trim();
    		if (listValue.length() > 0){
    			cardtypes = new ArrayList();
    			list = splitTokens(listValue, ";");
    			    			
    			for(int i=0 ; i < list.length ; i++){
    				String[] fields = splitTokens(list[i], "@");
    				cardtype = new PrepaidCardTypeVO();
    				cardtype.setCardCorpSeq(fields[0]);
    				cardtype.setName(fields[2]);
    				cardtype.setTermsUrl(fields[3]);
    				
    				cardtypes.add(cardtype);
    			}
    		}
    	}
    	
    	return cardtypes;
    }

	/**
	 * Builds one PaymentMethodVO per entry. The name, imageURL and currencyUnit from the extras
	 * map are copied onto every entry, so all methods share them. The finished list is attached
	 * with setPaymentMethods and is null when the reply had no items.
	 */
	public CommonVO parsePaymentMethods(String xml, Context context) {
		CommonVO commonVo = parseResponse(xml);

		HashMap commonExtra = commonVo.getExtras();
		
		String name = (String)commonExtra.get("name");
		String imageUrl = (String)commonExtra.get("imageURL");
		String currencyUnit = (String)commonExtra.get("currencyUnit");		

        ArrayList list = commonVo.getItems();
        ArrayList listResult = null;
		if(list != null){
			int size = list.size();
			listResult = new ArrayList();
			PaymentMethodVO vo;
			
			// Payment type ids that choose the display name: 10 means credit card, while 21 and 22
			// both get the phone bill label.
			final String CARD = "10";
			final String SMS = "21";
			final String IPP = "22";
			
			for( int i=0; i < size ; i++ ){
				HashMap model = (HashMap)list.get(i);
				
				if( model != null){
					vo = new PaymentMethodVO();
					String paymentMethodId = (String)model.get("paymentTypeId");
					vo.setCompany((String)model.get("Company"));
					vo.setItemPrice(IapUtils.parseDoubleSafe((String)model.get("itemPrice")));
					vo.setPaymentTypeId(paymentMethodId);
					vo.setName(name);					
					vo.setImageUrl(imageUrl);
					vo.setCurrencyUnit(currencyUnit);
					vo.setItemPriceString(IapUtils.formatPrice(vo.getItemPrice(), vo.getCurrencyUnit()));

                    // An entry with a list value counts as prepaid. Its card types replace
                    // application.prepaidCardTypes, so if several entries carry a list, the last one
                    // wins.
                    String methodList = (String) model.get("list");
					if(methodList != null){
						vo.setPaymentMethodName(PREPAID);//payment method
						IAPApplication application = (IAPApplication)context.getApplicationContext();
						application.prepaidCardTypes = parsePrepaidCardTypes(methodList);

						// balanceInfo holds "card@amount" entries separated by ';', summed into one balance
						String balanceInfo = (String)model.get("balanceInfo");
											
						Double prepaidWholeAmount = 0.0;
                        if(!TextUtils.isEmpty(balanceInfo)) {
                            String[] tokens = balanceInfo.split("[;]");

                            for (int balanceIndex = 0; balanceIndex < tokens.length; balanceIndex++) {
                                String[] innerTokens = tokens[balanceIndex].split("[@]");

                                if (innerTokens != null && innerTokens.length > 1)
                                    prepaidWholeAmount += IapUtils.parseDoubleSafe(TextUtils.isEmpty(innerTokens[1]) ? "0.0" : innerTokens[1]);
                            }
                            
                            // The sum is rounded to at most two decimals by formatting and parsing
                            // it back, so 12.5 + 3.333 = 15.833 becomes 15.83. If balanceInfo is
                            // empty, application.prepaidBalance keeps whatever value it held before.
                            DecimalFormat formatter = new DecimalFormat("####.##");
                            IapLogger.debugIfEnabled(TAG, "=================================");
                            IapLogger.debugIfEnabled(TAG, "prepaid balance" + Double.parseDouble(formatter.format(prepaidWholeAmount)));
                            IapLogger.debugIfEnabled(TAG, "=================================");

                            application.prepaidBalance = Double.parseDouble(formatter.format(prepaidWholeAmount));
                        }
					}
					
					// These checks run after the prepaid branch, so a type id of 10, 21 or 22
					// replaces the PREPAID name set above.
					if(CARD.equals(paymentMethodId)){
						vo.setPaymentMethodName(CREDIT_CARD);
						vo.setRegisteredCardNumber((String)model.get("registeredCardNumber"));
						vo.setRegisteredCardCompany(padLeadingZero((String)model.get("registeredCardCompany")));
						vo.setRegisteredCardExpireYear((String)model.get("registeredCardExpireYear"));
						vo.setRegisteredCardExpireMonth((String)model.get("registeredCardExpireMonth"));

					}
					if(SMS.equals(paymentMethodId)){
						vo.setPaymentMethodName(context.getString(R.string.IDS_SAPPS_HEADER_PHONE_BILL));
					}    
					// also shown as phone bill
					if(IPP.equals(paymentMethodId)){
						vo.setPaymentMethodName(context.getString(R.string.IDS_SAPPS_HEADER_PHONE_BILL));
					}
			
					listResult.add(vo);
				}
			}			
		}
		commonVo.setPaymentMethods(listResult);
        return commonVo;
    }

	/**
	 * Only a two-character code gets a leading zero, so "05" becomes "005". Null, empty and other
	 * lengths are returned unchanged.
	 */
	public String padLeadingZero(String registeredCardCompany) {
		if(!TextUtils.isEmpty(registeredCardCompany)){
			if(registeredCardCompany.length() == 2){
				return "0" + registeredCardCompany;
			}
		}
		return registeredCardCompany;
	}

	/**
	 * Maps each non-null entry to a CardVO, padding its company code, and attaches the list with
	 * setCards. The list is null when the reply had no items.
	 */
	public CommonVO parseCardList(String xml) {
        CommonVO resultDto = parseResponse(xml);

        ArrayList listVo = resultDto.getItems();
        ArrayList listResult = null;
		if(listVo != null){
			int size = listVo.size();
			listResult = new ArrayList();
			CardVO cardVo;
			HashMap hashValues;
			
			for(int i = 0; i < size ; i++){
				hashValues = (HashMap)listVo.get(i);
				if(hashValues != null){
					cardVo = new CardVO();
					cardVo.setCardCompany((String)hashValues.get("cardCompany"));
					cardVo.setCardCompanyCode(padLeadingZero((String)hashValues.get("cardCompanyCode")));
					cardVo.setCardImageUrl((String)hashValues.get("cardImageUrl"));
					listResult.add(cardVo);
				}
			}
		}
		resultDto.setCards(listResult);
        return resultDto;
    }

	/**
	 * Writes the first entry's balance into application.prepaidBalance and returns the parsed CommonVO
	 * otherwise untouched. With no entries the stored amount is left as it was.
	 */
	public CommonVO parseBalance(String xml, Context context) {
        CommonVO resultDto = parseResponse(xml);

        ArrayList listVo = resultDto.getItems();
		if(listVo != null){
			int size	= listVo.size();
			HashMap hashValues;
			
			for(int i=0 ; i<size ; i++){
				if(i>0) break;
				hashValues = (HashMap)listVo.get(i);
				if(hashValues != null){
					IAPApplication application = (IAPApplication)context.getApplicationContext();
					
					application.prepaidBalance = IapUtils.parseDoubleSafe((String)hashValues.get("balance"));
				}
			}			
		}
        return resultDto;
    }

	/**
	 * Reads only the first entry. The three currency fields are stored as the raw strings from the
	 * reply, with no conversion here.
	 */
	public CommonVO parseShopInfo(String xml) {
		
		CommonVO commonVo	= parseResponse(xml);
		
		ShopInfoVO shopInfoVo = new ShopInfoVO();
		
		ArrayList entries = commonVo.getItems();

		if(entries != null){
			for(int i=0, size = entries.size(); i<size ; i++){
				if(i>0) break;
				HashMap model = (HashMap)entries.get(i);
				if (model != null) {
					shopInfoVo.setShopId((String) model.get("shopID"));
					shopInfoVo.setServerUrl((String) model.get("serverURL"));
					shopInfoVo.setMcc((String) model.get("mcc"));
					
					//currency
					shopInfoVo.setCurrencyUnitPrecedes((String) model.get("currencyUnitPrecedes"));
					shopInfoVo.setCurrencyUnitHasPenny((String) model.get("currencyUnitHasPenny"));
					shopInfoVo.setCurrencyUnitDivision((String) model.get("currencyUnitDivision"));					
				}
			}
		}
		
		commonVo.setShopInfo(shopInfoVo);
        return commonVo;
	}

	/**
	 * Delegates to parsePaymentInfo, as do the get, request, verify, query and cancel methods
	 * below.
	 */
	public CommonVO parseCheckPayment(String xml) {
        return parsePaymentInfo(xml);
    }

	public CommonVO parseHistoryPayments(String xml) {
		return parsePaymentVoList(xml);
	}


	/**
	 * Maps every non-null entry to an ItemVO, including its formatted price and type. The list is
	 * attached with setItemList and is null when the reply had no items.
	 */
	public CommonVO parseItemList(String xml) {
		CommonVO commonVo = parseResponse(xml);

        ArrayList entries = commonVo.getItems();
        ArrayList itemList = null;
        ItemVO item = null;
        HashMap hashValues;

		if(entries != null){
			int size = entries.size();
			itemList = new ArrayList();
			
			for(int i=0 ; i<size ; i++){
				hashValues = (HashMap)entries.get(i);				
				if (hashValues != null) {
					item = new ItemVO();
					item.setItemId((String)hashValues.get("itemID"));
					item.setItemName((String)hashValues.get("itemName"));
					item.setItemPrice(IapUtils.parseDoubleSafe((String)hashValues.get("itemPrice")));
					item.setCurrencyUnit((String)hashValues.get("currencyUnit"));
					item.setItemDesc((String)hashValues.get("itemDesc"));
					item.setItemImageUrl((String)hashValues.get("itemImageUrl"));
					item.setItemDownloadUrl((String)hashValues.get("itemDownloadUrl"));
					item.setReserved1((String)hashValues.get("reserved1"));
					item.setReserved2((String)hashValues.get("reserved2"));
					
					item.setItemPriceString(IapUtils.formatPrice(item.getItemPrice(), item.getCurrencyUnit()));

					item.setType((String)hashValues.get("type"));
					
					itemList.add(item);
				} 
			}
		}
		commonVo.setItemList(itemList);
        return commonVo;
    }

	public CommonVO parseGetPayment(String xml) {
        return parsePaymentInfo(xml);
    }

	public CommonVO parseRequestPayment(String xml) {
        return parsePaymentInfo(xml);
    }

	/**
	 * Only the first entry is read. responseTime and sendSMS become ints through parseIntSafe,
	 * while retryCount stays a string.
	 */
	public CommonVO parsePsmsBilling(String xml) {
		CommonVO resultDto = parseResponse(xml);

		PSMSBillingVO billingDto = new PSMSBillingVO();
		ArrayList entries = resultDto.getItems();
		if(entries != null){
			for(int i=0, size = entries.size(); i<size ; i++){
				if(i>0) break;
				
				HashMap model = (HashMap)entries.get(i);
				
				if (model != null) {
					billingDto.setItemId((String) model.get("itemID"));
					billingDto.setOrderId((String) model.get("orderID"));
					billingDto.setPaymentId((String) model.get("paymentID"));
					billingDto.setShortCode((String) model.get("shortCode"));
					billingDto.setMessage((String) model.get("message"));
					billingDto.setResponseTime(IapUtils.parseIntSafe((String) model.get("responseTime")));
					billingDto.setSendSms(IapUtils.parseIntSafe((String) model.get("sendSMS")));
					billingDto.setRandomKey((String) model.get("randomKey"));
					billingDto.setRetryCount((String) model.get("retryCount"));
					
					billingDto.setConfirmMsg((String)model.get("confirmMsg"));
					billingDto.setTncMsg((String)model.get("tncMsg"));
				} 
			}
		}
		resultDto.setSmsBilling(billingDto);
        return resultDto;
    }

	public CommonVO parseVerifyPayment(String xml) {
		return parsePaymentInfo(xml);
    }

	/**
	 * First entry only. With no entries the attached PurchaseIdVO is empty rather than null.
	 */
	public CommonVO parsePurchaseId(String xml) {
		CommonVO commonVo			= parseResponse(xml);
			
		PurchaseIdVO purchaseIdVo 	= new PurchaseIdVO();
		
		ArrayList listVo = commonVo.getItems();
		
		if(listVo!=null){
			for(int i=0 ; i<listVo.size() ; i++){
				if(i>0) break;
				HashMap hashValues = (HashMap)listVo.get(i);
				if (hashValues != null) {
					purchaseIdVo.setPurchaseId((String) hashValues.get("purchaseID"));
					purchaseIdVo.setParam1((String) hashValues.get("param1"));
					purchaseIdVo.setParam2((String) hashValues.get("param2"));
					purchaseIdVo.setParam3((String) hashValues.get("param3"));
					purchaseIdVo.setVerifyUrl((String) hashValues.get("verifyURL"));
				} 
			}
		}
		commonVo.setPurchaseId(purchaseIdVo);
		
		return commonVo;
    }

	/**
	 * itemPrice is stored as the raw string, unlike the replies above that parse it to a double.
	 */
	public CommonVO parseInitMicroPurchase(String xml) {
		CommonVO commonVo				= parseResponse(xml);
		
		InitMicroPurchaseVO initVo	= new InitMicroPurchaseVO();
		
		ArrayList<HashMap<String, String>> entries = commonVo.getItems();

		if(entries != null){
			for(int i=0, size = entries.size(); i<size ; i++){
				if(i>0) break;
				HashMap<String, String> model = entries.get(i);
				
				if (model != null) {
					initVo.setItemId(model.get("itemID"));
					initVo.setItemName(model.get("itemName"));
					initVo.setItemPrice(model.get("itemPrice"));
					initVo.setOrderId(model.get("orderID"));
					initVo.setPaymentId(model.get("paymentID"));
					initVo.setMerchantId(model.get("merchantID"));
					initVo.setProductImageUrl(model.get("productImageUrl"));
					initVo.setItemImageUrl(model.get("itemImageUrl"));
				} 
			}
		}
		commonVo.setInitMicroPurchase(initVo);
        return commonVo;
    }

	public CommonVO parseQueryPayment(String xml) {
		return parsePaymentInfo(xml);
    }

	/**
	 * The user id and email are stored in the userId and emailId fields of CommonVO. Both are
	 * null when the reply has no entries.
	 */
	public CommonVO parseUserInfo(String xml) {
		CommonVO commonVo		= parseResponse(xml);
		
		ArrayList entries = commonVo.getItems();
		String userId = null;
		String email = null;
		if(entries != null){
			for(int i=0, size = entries.size(); i<size ; i++){
				if(i>0) break;
				HashMap hashValues = (HashMap)entries.get(i);
				
				if (hashValues != null) {
					userId = (String) hashValues.get("userID");
					email = (String)hashValues.get("emailID");	
				} 
			}
		}
		
		commonVo.setUserId(userId);
		commonVo.setEmailId(email);
        return commonVo;
    }

	/**
	 * Unlike the micro purchase and PSMS replies, both responseTime and retryCount are converted
	 * to ints here.
	 */
	public CommonVO parseInitInicisItemPurchase(String xml) {
		CommonVO commonVo				= parseResponse(xml);
		
		InitInicisItemPurchaseVO initVo	= new InitInicisItemPurchaseVO();
		
		ArrayList entries = commonVo.getItems();

		if(entries != null){
			for(int i=0, size = entries.size(); i<size ; i++){
				if(i>0) break;

				HashMap hashValues = (HashMap)entries.get(i);
				
				if (hashValues != null) {
					initVo.setProductId((String) hashValues.get("productID"));
					initVo.setOrderId((String) hashValues.get("orderID"));
					initVo.setPaymentId((String) hashValues.get("paymentID"));
					initVo.setMerchantId((String) hashValues.get("merchantID"));
					initVo.setNotiUrl((String) hashValues.get("notiURL"));
					initVo.setResponseTime(IapUtils.parseIntSafe((String) hashValues.get("responseTime")));
					initVo.setRetryCount(IapUtils.parseIntSafe((String) hashValues.get("retryCount")));
				} 
			}
		}
		commonVo.setInitInicisItemPurchase(initVo);
        return commonVo;
	}

	public CommonVO parseCancelPayment(String xml) {
        return parsePaymentInfo(xml);
    }
}
