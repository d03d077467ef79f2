/*
 * Posts XML request bodies to a server URL with the Apache HttpClient and turns each outcome into
 * a NameIndexVO, whose index is a status code and whose name is the response body. sendRequest is
 * the entry point: it resolves the URL and, when DeviceInfo.isDebugMode is "true", first records
 * card data from registration requests with saveCardInfo, then tries a canned response from
 * loadFakeResponse before using the network. Those two methods share a private SharedPreferences
 * file named "FackOpenApiValue", which holds registered cards and prepaid card balances. Real and
 * canned bodies both go through parseResponse, so an error code inside the XML becomes the
 * returned index.
 */
package com.sec.android.iap.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.sec.android.iap.support.DeviceInfo;
import com.sec.android.iap.util.IapLogger;
import com.sec.android.iap.util.IapUtils;
import com.sec.android.iap.network.response.ErrorResponseParser;
import com.sec.android.iap.network.response.vo.CodeMessageVO;
import com.sec.android.iap.network.response.vo.NameIndexVO;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;

import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class XmlRequestClient {
    private static final String TAG = XmlRequestClient.class.getSimpleName();
    protected Context context = null;
    /**
     * Not assigned anywhere in this class; NetworkTask reads and writes it directly through
     * package access.
     */
    protected int statusCode = 0;
    /**
     * When null, the first sendRequest copies DeviceInfo.serverUrl into it; both that and the
     * https rewrite are stored back, so they stick for every later call on this instance.
     */
    protected String serverUrl = null;

    /**
     * serverUrl may be null here; sendRequest resolves it on first use.
     */
    public XmlRequestClient(Context context, String serverUrl) {
        this.context = context;
        this.serverUrl = serverUrl;
    }

    // Keeps the card data of a registration request so that fake responses can use it later.
    private String saveCardInfo(String requestKey, String request) {
        String cardCompany;
        String cardNumber;
        SharedPreferences.Editor editor;
        String cardValue;
        try {
            // Only two request keys are handled, and any other key stores nothing. Credit card
            // fields go to the registeredCard* keys that loadFakeResponse reads back for
            // getPaymentMethods.
            if (request != null && "creditCardRegisterForIAP".equals(requestKey)) {
                cardCompany = IapUtils.getXmlElementValue(request, "param", "cardType", "");
                cardNumber = IapUtils.getXmlElementValue(request, "param", "cardNum", "");
                String cardExpireYear = IapUtils.getXmlElementValue(request, "param", "expirationYear", "");
                String cardExpireMonth = IapUtils.getXmlElementValue(request, "param", "expirationMonth", "");
                editor = this.context.getSharedPreferences("FackOpenApiValue", Context.MODE_PRIVATE).edit();
                editor.putString("registeredCardCompany", cardCompany);
                editor.putString("registeredCardNumber", cardNumber);
                editor.putString("registeredCardExpireYear", cardExpireYear);
                editor.putString("registeredCardExpireMonth", cardExpireMonth);
                editor.commit();
            } else if (request != null && "registerPrepaidCardForIAP".equals(requestKey)) {
                cardCompany = IapUtils.getXmlElementValue(request, "param", "providerName", "");
                cardValue = IapUtils.getXmlElementValue(request, "param", "cardValue", "");
                cardNumber = IapUtils.getXmlElementValue(request, "param", "cardNumber", "");
                editor = this.context.getSharedPreferences("FackOpenApiValue", Context.MODE_PRIVATE).edit();
                editor.putString("providerName1", cardCompany);
                editor.putString("cardValue1", cardValue);
                editor.putString("cardNumber1", cardNumber);
                editor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Picks the request keys whose connect or socket timeouts become 9219 instead of 100002.
     * NetworkTask stops retrying on 9219, so these requests are not resent after a timeout. A null
     * or empty key is never tolerant.
     */
    private boolean isTimeoutTolerant(String requestKey) {
        if (TextUtils.isEmpty(requestKey)) {
            return false;
        }
        if ("easybuyPurchaseItem".equals(requestKey)) {
            return true;
        }
        if ("purchasePrepaidCard".equals(requestKey)) {
            return true;
        }
        if ("completeMicroPurchaseItem".equals(requestKey)) {
            return true;
        }
        if ("confirmSMSPurchaseNSItem".equals(requestKey)) {
            return true;
        }
        if ("completeInicisItemPurchase".equals(requestKey)) {
            return true;
        }
        if ("checkPurchasedItem".equals(requestKey)) {
            return true;
        }
        return false;
    }

    // Builds a canned response for the request key from "<key>.xml"; returns null on any failure.
    private String loadFakeResponse(String requestKey) {
        String fakeResponse;
        try {
            // The asset name is the trimmed key plus ".xml", for example "getPaymentMethods.xml";
            // a null key throws here and ends in the catch below, returning null.
            fakeResponse = IapUtils.readAssetText(this.context, requestKey.trim() + ".xml");
            if (fakeResponse != null && "getPaymentMethods".equals(requestKey)) {
                SharedPreferences pref = this.context.getSharedPreferences("FackOpenApiValue", Context.MODE_PRIVATE);
                // The asset serves as a format string: the saved card number, company, expiry year
                // and expiry month fill its placeholders in that order, or empty strings when
                // nothing was saved.
                fakeResponse = String.format(fakeResponse, pref.getString("registeredCardNumber", ""), pref.getString("registeredCardCompany", ""), pref.getString("registeredCardExpireYear", ""), pref.getString("registeredCardExpireMonth", ""));
            } else if (fakeResponse != null && "purchasePrepaidCard".equals(requestKey)) {
                SharedPreferences pref = this.context.getSharedPreferences("FackOpenApiValue", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                // The price still to be paid, kept negative and charged card by card.
                Float remainingPrice = Float.valueOf(Float.parseFloat(IapUtils.getXmlElementValue(fakeResponse, "value", "itemPrice", "")) * -1.0f);
                // Slots are charged in order from 1 to 5. With price 5.0 the remainder starts at
                // -5.0. Slot 1 holding 3.0 gives -2.0, so slot 1 is cleared and -2.0 carries on.
                // Slot 2 holding 10.0 gives 8.0, so "8.0" is stored, the remainder becomes 0, and
                // slots 3 to 5 are skipped.
                if (!"".equals(pref.getString("cardNumber1", ""))) {
                    Float tmpItemPrice = Float.valueOf(Float.parseFloat(pref.getString("cardValue1", "0")) + remainingPrice.floatValue());
                    // A card whose value exactly covers the remainder reaches 0.0 and is cleared
                    // along with its provider and number, rather than kept with a zero balance.
                    if (tmpItemPrice.floatValue() <= 0.0f) {
                        editor.putString("providerName1", "");
                        editor.putString("cardValue1", "");
                        editor.putString("cardNumber1", "");
                        remainingPrice = tmpItemPrice;
                    } else {
                        editor.putString("cardValue1", tmpItemPrice.toString());
                        remainingPrice = Float.valueOf(0.0f);
                    }
                    editor.commit();
                }
                // Slot 1 is tried whenever it holds a card, but later slots are tried only while
                // part of the price is still unpaid.
                if (!"".equals(pref.getString("cardNumber2", "")) && remainingPrice.floatValue() < 0.0f) {
                    Float tmpItemPrice = Float.valueOf(Float.parseFloat(pref.getString("cardValue2", "0")) + remainingPrice.floatValue());
                    if (tmpItemPrice.floatValue() <= 0.0f) {
                        editor.putString("providerName2", "");
                        editor.putString("cardValue2", "");
                        editor.putString("cardNumber2", "");
                        remainingPrice = tmpItemPrice;
                    } else {
                        editor.putString("cardValue2", tmpItemPrice.toString());
                        remainingPrice = Float.valueOf(0.0f);
                    }
                    editor.commit();
                }
                if (!"".equals(pref.getString("cardNumber3", "")) && remainingPrice.floatValue() < 0.0f) {
                    Float tmpItemPrice = Float.valueOf(Float.parseFloat(pref.getString("cardValue3", "0")) + remainingPrice.floatValue());
                    if (tmpItemPrice.floatValue() <= 0.0f) {
                        editor.putString("providerName3", "");
                        editor.putString("cardValue3", "");
                        editor.putString("cardNumber3", "");
                        remainingPrice = tmpItemPrice;
                    } else {
                        editor.putString("cardValue3", tmpItemPrice.toString());
                        remainingPrice = Float.valueOf(0.0f);
                    }
                    editor.commit();
                }
                if (!"".equals(pref.getString("cardNumber4", "")) && remainingPrice.floatValue() < 0.0f) {
                    Float tmpItemPrice = Float.valueOf(Float.parseFloat(pref.getString("cardValue4", "0")) + remainingPrice.floatValue());
                    if (tmpItemPrice.floatValue() <= 0.0f) {
                        editor.putString("providerName4", "");
                        editor.putString("cardValue4", "");
                        editor.putString("cardNumber4", "");
                        remainingPrice = tmpItemPrice;
                    } else {
                        editor.putString("cardValue4", tmpItemPrice.toString());
                        remainingPrice = Float.valueOf(0.0f);
                    }
                    editor.commit();
                }
                if (!"".equals(pref.getString("cardNumber5", "")) && remainingPrice.floatValue() < 0.0f) {
                    // The last slot does not carry its remainder further, so any amount left after
                    // five cards is dropped and the canned response is returned anyway.
                    Float tmpItemPrice = Float.valueOf(remainingPrice.floatValue() + Float.parseFloat(pref.getString("cardValue5", "0")));
                    if (tmpItemPrice.floatValue() <= 0.0f) {
                        editor.putString("providerName5", "");
                        editor.putString("cardValue5", "");
                        editor.putString("cardNumber5", "");
                    } else {
                        editor.putString("cardValue5", tmpItemPrice.toString());
                    }
                    editor.commit();
                }
            }
            // The asset for this key has one placeholder, which receives value elements chosen by
            // DeviceInfo.mcc.
            if (fakeResponse != null && "initiateSMSPurchaseNSItem".equals(requestKey)) {
                StringBuilder extraValues = new StringBuilder();
                if ("310".equals(DeviceInfo.mcc)) {
                    extraValues.append("<value name=\"confirmMsg\">- 해외용구매 동의 - \nTo continue, tap Yes. Once your payment has been validated, your service provider will send you a message to confirm the transaction. Standard service provider messaging fees may apply. Charges will be added to your mobile phone bill or deducted from your phone credit. Check your balance. If your balance is not enough, \nthe download might not be successful and you will only be charged a partial amount of the price. For help, visit www.shop.exampleTo continue, tap Yes. Once your payment has been validated, your service provider will send you a message to confirm the transaction. Standard service provider messaging fees may apply. Charges will be added to your mobile phone bill or deducted from your phone credit. Check your balance. If your balance is not enough, \nthe download might not be successful and you will only be charged a partial amount of the price. For help, visit www.shop.exampleTo continue, tap Yes. Once your payment has been validated, your service provider will send you a message to confirm the transaction. Standard service provider messaging fees may apply. Charges will be added to your mobile phone bill or deducted from your phone credit. Check your balance. If your balance is not enough, \nthe download might not be successful and you will only be charged a partial amount of the price. For help, visit www.shop.exampleTo continue, tap Yes. Once your payment has been validated, your service provider will send you a message to confirm the transaction. Standard service provider messaging fees may apply. Charges will be added to your mobile phone bill or deducted from your phone credit. Check your balance. If your balance is not enough, \nthe download might not be successful and you will only be charged a partial amount of the price. For help, visit www.shop.exampleTo continue, tap Yes. Once your payment has been validated, your service provider will send you a message to confirm the transaction. Standard service provider messaging fees may apply. Charges will be added to your mobile phone bill or deducted from your phone credit. Check your balance. If your balance is not enough, \nthe download might not be successful and you will only be charged a partial amount of the price. For help, visit www.shop.exampleTo continue, tap Yes. Once your payment has been validated, your service provider will send you a message to confirm the transaction. Standard service provider messaging fees may apply. Charges will be added to your mobile phone bill or deducted from your phone credit. Check your balance. If your balance is not enough, \nthe download might not be successful and you will only be charged a partial amount of the price. For help, visit www.shop.example</value>\n");
                    extraValues.append("<value name=\"randomKey\"></value>\n");
                    extraValues.append("<value name=\"tncMsg\"></value>\n");
                }
                // "286" gets a fixed randomKey of 1234 with empty messages.
                if ("286".equals(DeviceInfo.mcc)) {
                    extraValues.append("<value name=\"randomKey\">1234</value>\n");
                    extraValues.append("<value name=\"confirmMsg\"></value>\n");
                    extraValues.append("<value name=\"tncMsg\"></value>\n");
                } else if ("466".equals(DeviceInfo.mcc) || "454".equals(DeviceInfo.mcc)) {
                    extraValues.append("<value name=\"confirmMsg\">- 대만,홍콩용 결제정보 - \n這項服務由MACROKIOSK和Danal有限公司提供，繼續請選擇“Yes”。請確認手機有足?餘額。如果?的餘額不足，下載可能失敗或被收取部分費用。如需協助，請訪問 www.shop.example。客戶服務:請聯繫 0800000000 (Mon-Fri 9-6pm).</value>\n");
                    extraValues.append("<value name=\"tncMsg\">- 대만,홍콩용 이용약관 - \n這項服務由MACROKIOSK和Danal有限公司提供，繼續請選擇“Yes”。付款方式是通過APTG、FET、TCC、Vibo。如交易被確認，移動運營商將發送短訊以確認交易。交易將收取基本短訊費，" +
                            " 將在?的手機帳單上的收取，或從?的手機餘額中?除。\n客戶服務:請聯繫 0800000000 (Mon-Fri 9-6pm).</value>\n");
                    extraValues.append("<value name=\"randomKey\"></value>\n");
                } else {
                    extraValues.append("<value name=\"randomKey\"></value>\n");
                    extraValues.append("<value name=\"confirmMsg\"></value>\n");
                    extraValues.append("<value name=\"tncMsg\"></value>\n");
                }
                // The StringBuilder is passed as the single format argument, and its text is
                // inserted through toString.
                fakeResponse = String.format(fakeResponse, extraValues);
                Log.e("fakeapi", fakeResponse);
            }
        } catch (Exception e) {
            fakeResponse = null;
        }
        return fakeResponse;
    }

    /**
     * Runs a SAX parse of the trimmed body with ErrorResponseParser and returns its result;
     * sendRequest treats code 0 as success. Malformed XML gives code -1 with the exception text as
     * message, so the caller reports index -1. The trim runs before the try, so response must not
     * be null.
     */
    public CodeMessageVO parseResponse(String response) {
        CodeMessageVO vo = new CodeMessageVO();
        String trimmedResponse = response.trim();
        ErrorResponseParser errorParser = new ErrorResponseParser();
        try {
            XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            xr.setContentHandler(errorParser);
            xr.parse(new InputSource(new StringReader(trimmedResponse)));
            vo = errorParser.getResult();
        } catch (Exception e) {
            vo.setCode(-1);
            vo.setMessage(e.toString());
            e.printStackTrace();
        }
        return vo;
    }

    /**
     * Returns null only for a null request and otherwise returns a NameIndexVO. On success, name
     * holds the body. On failure, name is null and index carries the code: the server's code from
     * the XML, 100000 with no network, 200000 plus the HTTP status, 100002 to 100005 for I/O and
     * protocol errors, or 9219 for a tolerated timeout.
     */
    public NameIndexVO sendRequest(String requestKey, String request, boolean isHttps, int connectionTimeout, int soTimeout) {
        NameIndexVO nameIndexVO = null;
        NameIndexVO responseVo = new NameIndexVO();
        if (request != null) {
            if (this.serverUrl == null) {
                this.serverUrl = DeviceInfo.serverUrl;
            }
            if (isHttps) {
                this.serverUrl = this.serverUrl.replaceFirst("^http[s]?://", "https://");
            }
            IapLogger.debugIfEnabled(TAG, "S==============================================");
            IapLogger.debugIfEnabled(TAG, "● ServerUrl : " + this.serverUrl);
            IapLogger.debugIfEnabled(TAG, "● Request XML : \n" + request);
            IapLogger.debugIfEnabled(TAG, "E==============================================");
            // Card data is saved before the fake lookup so that a later getPaymentMethods or
            // purchasePrepaidCard fake can use it.
            if ("true".equals(DeviceInfo.isDebugMode)) {
                saveCardInfo(requestKey, request);
            }
            if ("true".equals(DeviceInfo.isDebugMode)) {
                String fakeResponse = loadFakeResponse(requestKey);
                // A null or empty fake response falls through to the real network path, even in
                // debug mode.
                if (!(fakeResponse == null || "".equals(fakeResponse))) {
                    CodeMessageVO respVO = parseResponse(fakeResponse);
                    // Fake bodies pass through the same error parsing as real ones, so a canned
                    // error body yields its code and a null name.
                    if (respVO.getCode() != 0) {
                        responseVo.index = respVO.getCode();
                        responseVo.name = null;
                    } else {
                        responseVo.index = 0;
                        responseVo.name = fakeResponse;
                    }
                    IapLogger.infoIfEnabled(TAG, "S==========================================");
                    IapLogger.infoIfEnabled(TAG, "● Fake statusCode : " + responseVo.index);
                    IapLogger.infoIfEnabled(TAG, "● Fake Response XML : \n" + responseVo.name);
                    IapLogger.infoIfEnabled(TAG, "E==========================================");
                    return responseVo;
                }
            }
            if (!DeviceInfo.isNetworkConnected(this.context)) {
                // No HTTP call is made when DeviceInfo reports no connection.
                responseVo.index = 100000;
                responseVo.name = null;
                nameIndexVO = responseVo;
            } else {
                BasicHttpParams httpParameters = new BasicHttpParams();
                // Both timeouts are in milliseconds and come from the caller; NetworkTask passes
                // 10000 for each unless told otherwise.
                HttpConnectionParams.setConnectionTimeout(httpParameters, connectionTimeout);
                HttpConnectionParams.setSoTimeout(httpParameters, soTimeout);
                HttpClient httpclient = new DefaultHttpClient(httpParameters);
                HttpPost httppost = new HttpPost(this.serverUrl);
                httppost.setHeader("Content-Type", "text/plain");
                try {
                    // The XML body is sent as UTF-8 text under a text/plain content type.
                    httppost.setEntity(new StringEntity(request, "UTF-8"));
                    HttpResponse resp = httpclient.execute(httppost);
                    if (resp != null) {
                        int httpStatus = resp.getStatusLine().getStatusCode();
                        if (httpStatus != HttpStatus.SC_OK) {
                            // Any non-200 status is offset by 200000, so 404 becomes 200404 and
                            // 500 becomes 200500.
                            responseVo.index = httpStatus + 200000;
                            responseVo.name = null;
                            IapLogger.error(TAG, "Error : " + responseVo.index);
                            return responseVo;
                        }
                    }
                    // On success, index is not assigned here, so it keeps whatever a new
                    // NameIndexVO holds; NetworkTask stops retrying only when that value is 0.
                    responseVo.name = EntityUtils.toString(resp.getEntity());
                    IapLogger.infoIfEnabled(TAG, "S==============================================");
                    IapLogger.infoIfEnabled(TAG, "● statusCode : " + responseVo.index);
                    IapLogger.infoIfEnabled(TAG, "● Response XML : \n" + responseVo.name);
                    IapLogger.infoIfEnabled(TAG, "E==============================================");
                    CodeMessageVO respVO = parseResponse(responseVo.name);
                    // A well-formed body carrying a nonzero code is treated as a failure: its code
                    // becomes the index and the body is dropped.
                    if (respVO.getCode() != 0) {
                        responseVo.index = respVO.getCode();
                        responseVo.name = null;
                        IapLogger.error(TAG, "Error : " + responseVo.index);
                        return responseVo;
                    }
                } catch (UnsupportedEncodingException e) {
                    responseVo.index = 100003;
                    responseVo.name = null;
                    IapLogger.error(TAG, "UnsupportedEncodingException : " + responseVo.index);
                    e.printStackTrace();
                } catch (ClientProtocolException e) {
                    responseVo.index = 100004;
                    responseVo.name = null;
                    IapLogger.error(TAG, "in case of an http protocol error\nClientProtocolException : " + responseVo.index);
                    e.printStackTrace();
                } catch (ParseException e) {
                    responseVo.index = 100005;
                    responseVo.name = null;
                    IapLogger.error(TAG, "ParseException : " + responseVo.index);
                    e.printStackTrace();
                } catch (SocketTimeoutException e) {
                    IapLogger.error(TAG, "SocketTimeoutException !!!");
                    if (isTimeoutTolerant(requestKey)) {
                        responseVo.index = 9219;
                    } else {
                        responseVo.index = 100002;
                    }
                    responseVo.name = null;
                } catch (ConnectTimeoutException e) {
                    IapLogger.error(TAG, "ConnectTimeoutException !!!");
                    if (isTimeoutTolerant(requestKey)) {
                        responseVo.index = 9219;
                    } else {
                        responseVo.index = 100002;
                    }
                    responseVo.name = null;
                } catch (IOException e) {
                    responseVo.index = 100002;
                    responseVo.name = null;
                    IapLogger.error(TAG, "in case of a problem or the connection was aborted\nIOException : " + responseVo.index);
                    e.printStackTrace();
                } finally {
                    httpclient.getConnectionManager().shutdown();
                }
                nameIndexVO = responseVo;
            }
        }
        return nameIndexVO;
    }
}
