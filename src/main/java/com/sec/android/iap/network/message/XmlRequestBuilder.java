/*
 * Builds the request documents for a Samsung in-app purchase protocol as XML strings. Every public
 * builder follows the same path. It replaces null string arguments other than shopId with empty
 * strings, then writes the <param> body, counts its params with countParams, passes that count to
 * buildEnvelopeHeader, puts the header in front of the body and finishes with closeRequestXml. The
 * only state shared between builders is the static device fields read from DeviceInfo, which must
 * be filled before any builder runs. Each call returns a complete, stand-alone document.
 */
package com.sec.android.iap.network.message;

import android.text.TextUtils;

import com.sec.android.iap.support.DeviceInfo;
import com.sec.android.iap.util.IapUtils;

/**
 * Has only static methods and keeps no state of its own, so its builders can be called in any
 * order and each returns a fresh string.
 */
public class XmlRequestBuilder {
    // Number of <param> elements in the body, as the numParam attribute expects it.
    private static String countParams(String body) {
        // Splitting on the opening of a param element leaves one leading empty piece plus one
        // piece per param, hence the minus one. For example, "<param
        // name=\"mode\">1</param>\n<param name=\"whoAmI\">odc</param>\n" splits into three pieces
        // and gives "2". Self-closing elements such as <param name="v3dToken"/> also start with
        // the delimiter, so they are counted too.
        return TextUtils.isEmpty(body) ? "0" : String.valueOf(body.split("<param name=\"").length - 1);
    }

    // Encodes a value for use as element text or attribute value.
    private static String escape(String value) {
        // TextUtils.htmlEncode replaces characters such as <, >, &, quotes and apostrophes with
        // entities, so user input cannot close an element or attribute early. Null passes through
        // as null, which is why the builders turn null arguments other than shopId into empty
        // strings first; otherwise concatenation would print the text "null".
        return value == null ? null : TextUtils.htmlEncode(value);
    }

    /**
     * Closes the <request> and <SamsungProtocol> elements that buildEnvelopeHeader opens, so the
     * argument must begin with that header for the result to be well formed.
     */
    public static String closeRequestXml(String body) {
        return body + "</request>\n" + "</SamsungProtocol>";
    }

    public static String buildClientConfigRequest(int transactionId, String shopId, int mode) {
        // The mode value is an int and is written without escaping. This body holds two params, so
        // numParam becomes "2".
        String body = "<param name=\"mode\">" + mode + "</param>\n" + "<param name=\"whoAmI\">odc</param>\n";
        // Request id "7000" makes buildEnvelopeHeader leave out the shopID attribute, so the
        // shopId argument has no effect on this request.
        String header = buildEnvelopeHeader("7000", "getClientConfig", transactionId, shopId, countParams(body));
        return closeRequestXml(header + body);
    }

    public static String buildItemListRequest(int transactionId, String itemGroupID, int startNum, int endNum, String itemType, int mode) {
        if (itemGroupID == null) {
            itemGroupID = "";
        }
        if (itemType == null) {
            itemType = "";
        }
        // Each string field is escaped after its null default. The device IMEI is taken from
        // DeviceInfo at the moment of the call.
        String body = "<param name=\"imei\">" + DeviceInfo.imei + "</param>\n" + "<param name=\"whoAmI\">odc</param>\n" + "<param name=\"itemGroupID\">" + escape(itemGroupID) + "</param>\n" + "<param name=\"startNum\">" + startNum + "</param>\n" + "<param name=\"endNum\">" + endNum + "</param>\n" + "<param name=\"itemType\">" + escape(itemType) + "</param>\n" + "<param name=\"mode\">" + mode + "</param>\n";
        // An empty shop id is passed here, so the header carries shopID="" rather than leaving the
        // attribute out as it does for the client config request.
        String header = buildEnvelopeHeader("6005", "getItemList", transactionId, "", countParams(body));
        return closeRequestXml(header + body);
    }

    public static String buildSearchCardRequest(int transactionId, String shopId, String userID) {
        if (userID == null) {
            userID = "";
        }
        String body = "<param name=\"userID\">" + escape(userID) + "</param>\n";
        String header = buildEnvelopeHeader("2230", "searchCard", transactionId, shopId, countParams(body));
        return closeRequestXml(header + body);
    }

    public static String buildDeliveryResultRequest(int transactionId, String shopId, String paymentID, int result, int mode) {
        if (paymentID == null) {
            paymentID = "";
        }
        String body = "<param name=\"paymentID\">" + escape(paymentID) + "</param>\n" + "<param name=\"result\">" + result + "</param>\n" + "<param name=\"mode\">" + mode + "</param>\n";
        String header = buildEnvelopeHeader("6018", "MODeliveryResult ", transactionId, shopId, countParams(body));
        return closeRequestXml(header + body);
    }

    public static String buildItemsInboxRequest(int transactionId, String shopId, String itemGroupID, int startNum, int endNum, String startDate, String endDate, String userID, int mode) {
        if (itemGroupID == null) {
            itemGroupID = "";
        }
        if (startDate == null) {
            startDate = "";
        }
        if (endDate == null) {
            endDate = "";
        }
        if (userID == null) {
            userID = "";
        }
        // Holds eight params in all, so numParam is "8". The dates go through unchanged apart from
        // escaping, so the caller decides their format.
        String body = "<param name=\"imei\">" + DeviceInfo.imei + "</param>\n" + "<param name=\"itemGroupID\">" + escape(itemGroupID) + "</param>\n" + "<param name=\"startNum\">" + startNum + "</param>\n" + "<param name=\"endNum\">" + endNum + "</param>\n" + "<param name=\"startDate\">" + escape(startDate) + "</param>\n" + "<param name=\"endDate\">" + escape(endDate) + "</param>\n" + "<param name=\"userID\">" + escape(userID) + "</param>\n" + "<param name=\"mode\">" + mode + "</param>\n";
        String header = buildEnvelopeHeader("6003", "getItemsInbox", transactionId, shopId, countParams(body));
        return closeRequestXml(header + body);
    }

    public static String buildAuthorizeRequest(int transactionId, String shopId, String token, String accountUrl) {
        if (token == null) {
            token = "";
        }
        if (accountUrl == null) {
            accountUrl = "";
        }
        // Both values are escaped, so a URL containing & is sent as &amp; and the XML stays valid.
        String body = "<param name=\"token\">" + escape(token) + "</param>\n" + "<param name=\"accountUrl\">" + escape(accountUrl) + "</param>\n";
        String header = buildEnvelopeHeader("6029", "authorize", transactionId, shopId, countParams(body));
        return closeRequestXml(header + body);
    }

    public static String buildPurchaseIdRequest(int transactionId, String shopId, String itemID, String userID, int mode) {
        if (itemID == null) {
            itemID = "";
        }
        if (userID == null) {
            userID = "";
        }
        // The timestamp is the current time formatted as year/month/day hours:minutes:seconds. Two
        // calls therefore give different documents even when every argument is the same.
        String body = "<param name=\"imei\">" + DeviceInfo.imei + "</param>\n" + "<param name=\"timeStamp\">" + IapUtils.formatCurrentDate("yyyy/MM/dd HH:mm:ss") + "</param>\n" + "<param name=\"itemID\">" + escape(itemID) + "</param>\n" + "<param name=\"userID\">" + escape(userID) + "</param>\n" + "<param name=\"mode\">" + mode + "</param>\n";
        String header = buildEnvelopeHeader("6020", "getPurchaseID", transactionId, shopId, countParams(body));
        return closeRequestXml(header + body);
    }

    public static String buildPaymentMethodsRequest(int transactionId, String shopId, String itemID, String itemGroupId, String userID, int mode) {
        if (itemID == null) {
            itemID = "";
        }
        if (itemGroupId == null) {
            itemGroupId = "";
        }
        if (userID == null) {
            userID = "";
        }
        // Sends no IMEI, unlike the SMS and prepaid card purchase bodies. This body has four
        // params.
        String body = "<param name=\"itemID\">" + escape(itemID) + "</param>\n" + "<param name=\"itemGroupID\">" + escape(itemGroupId) + "</param>\n" + "<param name=\"userID\">" + escape(userID) + "</param>\n" + "<param name=\"mode\">" + mode + "</param>\n";
        String header = buildEnvelopeHeader("6007", "getPaymentMethods", transactionId, shopId, countParams(body));
        return closeRequestXml(header + body);
    }

    public static String buildSmsPurchaseRequest(int transactionId, String shopId, String itemID, String itemGroupId, String purchaseID, String userID, int mode) {
        if (itemID == null) {
            itemID = "";
        }
        if (itemGroupId == null) {
            itemGroupId = "";
        }
        if (purchaseID == null) {
            purchaseID = "";
        }
        if (userID == null) {
            userID = "";
        }
        // The param order here is the order the elements appear on the wire. A param added
        // anywhere is picked up in numParam automatically, because countParams reads the finished
        // body.
        String body = "<param name=\"imei\">" + DeviceInfo.imei + "</param>\n" + "<param name=\"itemID\">" + escape(itemID) + "</param>\n" + "<param name=\"itemGroupID\">" + escape(itemGroupId) + "</param>\n" + "<param name=\"purchaseID\">" + escape(purchaseID) + "</param>\n" + "<param name=\"userID\">" + escape(userID) + "</param>\n" + "<param name=\"mode\">" + mode + "</param>\n";
        String header = buildEnvelopeHeader("6017", "initiateSMSPurchaseNSItem", transactionId, shopId, countParams(body));
        return closeRequestXml(header + body);
    }

    public static String buildEasybuyPurchaseRequest(int transactionId, String shopId, String itemID, String itemGroupId, String purchaseID, String cvs, String userID, int mode) {
        if (itemID == null) {
            itemID = "";
        }
        if (itemGroupId == null) {
            itemGroupId = "";
        }
        if (purchaseID == null) {
            purchaseID = "";
        }
        if (cvs == null) {
            cvs = "";
        }
        if (userID == null) {
            userID = "";
        }
        // The cvs argument is written to the cvs element escaped like every other string, so seven
        // params are sent.
        String body = "<param name=\"imei\">" + DeviceInfo.imei + "</param>\n" + "<param name=\"itemID\">" + escape(itemID) + "</param>\n" + "<param name=\"itemGroupID\">" + escape(itemGroupId) + "</param>\n" + "<param name=\"purchaseID\">" + escape(purchaseID) + "</param>\n" + "<param name=\"cvs\">" + escape(cvs) + "</param>\n" + "<param name=\"userID\">" + escape(userID) + "</param>\n" + "<param name=\"mode\">" + mode + "</param>\n";
        String header = buildEnvelopeHeader("6001", "easybuyPurchaseItem", transactionId, shopId, countParams(body));
        return closeRequestXml(header + body);
    }

    public static String buildMicroPurchaseRequest(int transactionId, String shopId, String itemID, String itemGroupId, String purchaseID, String userID, int mode) {
        if (itemID == null) {
            itemID = "";
        }
        if (itemGroupId == null) {
            itemGroupId = "";
        }
        if (purchaseID == null) {
            purchaseID = "";
        }
        if (userID == null) {
            userID = "";
        }
        // Same fields as the SMS purchase body except that it has no IMEI element, so it holds
        // five params.
        String body = "<param name=\"itemID\">" + escape(itemID) + "</param>\n" + "<param name=\"itemGroupID\">" + escape(itemGroupId) + "</param>\n" + "<param name=\"purchaseID\">" + escape(purchaseID) + "</param>\n" + "<param name=\"userID\">" + escape(userID) + "</param>\n" + "<param name=\"mode\">" + mode + "</param>\n";
        String header = buildEnvelopeHeader("6022", "purchaseAppsItemMicro", transactionId, shopId, countParams(body));
        return closeRequestXml(header + body);
    }

    public static String buildCompleteMicroPurchaseRequest(int transactionId, String shopId, String orderID, String paymentID, String token, String userID, int mode) {
        if (orderID == null) {
            orderID = "";
        }
        if (paymentID == null) {
            paymentID = "";
        }
        if (token == null) {
            token = "";
        }
        if (userID == null) {
            userID = "";
        }
        // The token from the micro purchase flow is sent escaped alongside the order and payment
        // ids, and numParam is "5".
        String body = "<param name=\"orderID\">" + escape(orderID) + "</param>\n" + "<param name=\"paymentID\">" + escape(paymentID) + "</param>\n" + "<param name=\"token\">" + escape(token) + "</param>\n" + "<param name=\"userID\">" + escape(userID) + "</param>\n" + "<param name=\"mode\">" + mode + "</param>\n";
        String header = buildEnvelopeHeader("6023", "completeMicroPurchaseItem", transactionId, shopId, countParams(body));
        return closeRequestXml(header + body);
    }

    public static String buildCheckPurchasedItemRequest(int transactionId, String shopId, String itemID, String purchaseID, String userID, int mode) {
        if (itemID == null) {
            itemID = "";
        }
        if (purchaseID == null) {
            purchaseID = "";
        }
        if (userID == null) {
            userID = "";
        }
        // Five params, starting with the device IMEI.
        String body = "<param name=\"imei\">" + DeviceInfo.imei + "</param>\n" + "<param name=\"itemID\">" + escape(itemID) + "</param>\n" + "<param name=\"purchaseID\">" + escape(purchaseID) + "</param>\n" + "<param name=\"userID\">" + escape(userID) + "</param>\n" + "<param name=\"mode\">" + mode + "</param>\n";
        String header = buildEnvelopeHeader("6016", "checkPurchasedItem", transactionId, shopId, countParams(body));
        return closeRequestXml(header + body);
    }

    public static String buildConfirmSmsPurchaseRequest(int transactionId, String shopId, String orderID, String paymentID, String lastReqYn, int mode) {
        if (orderID == null) {
            orderID = "";
        }
        if (paymentID == null) {
            paymentID = "";
        }
        if (lastReqYn == null) {
            lastReqYn = "";
        }
        // lastReqYn is sent as whatever string the caller passes, escaped. Null becomes an empty
        // element.
        String body = "<param name=\"orderID\">" + escape(orderID) + "</param>\n" + "<param name=\"paymentID\">" + escape(paymentID) + "</param>\n" + "<param name=\"lastReqYn\">" + escape(lastReqYn) + "</param>\n" + "<param name=\"mode\">" + mode + "</param>\n";
        String header = buildEnvelopeHeader("6019", "confirmSMSPurchaseNSItem", transactionId, shopId, countParams(body));
        return closeRequestXml(header + body);
    }

    public static String buildPrepaidCardPurchaseRequest(int transactionId, String shopId, String itemID, String itemGroupId, String paymentTypeId, String purchaseID, String userID, int mode) {
        if (itemID == null) {
            itemID = "";
        }
        if (itemGroupId == null) {
            itemGroupId = "";
        }
        if (paymentTypeId == null) {
            paymentTypeId = "";
        }
        if (purchaseID == null) {
            purchaseID = "";
        }
        if (userID == null) {
            userID = "";
        }
        // Seven params. paymentTypeId sits between itemGroupID and purchaseID.
        String body = "<param name=\"imei\">" + DeviceInfo.imei + "</param>\n" + "<param name=\"itemID\">" + escape(itemID) + "</param>\n" + "<param name=\"itemGroupID\">" + escape(itemGroupId) + "</param>\n" + "<param name=\"paymentTypeId\">" + escape(paymentTypeId) + "</param>\n" + "<param name=\"purchaseID\">" + escape(purchaseID) + "</param>\n" + "<param name=\"userID\">" + escape(userID) + "</param>\n" + "<param name=\"mode\">" + mode + "</param>\n";
        String header = buildEnvelopeHeader("6009", "purchasePrepaidCard", transactionId, shopId, countParams(body));
        return closeRequestXml(header + body);
    }

    /**
     * Writes the XML declaration, the opening <SamsungProtocol> element with device attributes and
     * the opening <request> element, leaving both open for the body and closeRequestXml. The
     * numParam argument is written out verbatim. The builders always pass the string from
     * countParams.
     */
    public static String buildEnvelopeHeader(String requestId, String requestName, int transactionId, String shopId, String numParam) {
        if (requestId == null) {
            requestId = "";
        }
        if (requestName == null) {
            requestName = "";
        }
        if (numParam == null) {
            numParam = "";
        }
        // The client config request (7000) is sent without a shop id.
        String shopStr = "";
        // Every request id except "7000" gets a shopID attribute. Its trailing space keeps it
        // apart from the lang attribute that follows.
        if (!"7000".equals(requestId)) {
            shopStr = "shopID=\"" + escape(shopId) + "\" ";
        }
        // The attribute values come straight from the static fields of DeviceInfo, so their
        // current contents at call time end up in the header.
        String header = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n" + "<SamsungProtocol networkType=\"" + DeviceInfo.networkType + "\" " + "deviceModel=\"" + DeviceInfo.modelName + "\" " + "mcc=\"" + DeviceInfo.mcc + "\" " + "mnc=\"" + DeviceInfo.mnc + "\" " + "csc=\"" + DeviceInfo.csc + "\" ";
        header = header + shopStr;
        // The transaction id is written as a decimal number. requestId and requestName go in as
        // given, so a builder's name string, including any spaces, reaches the wire unchanged.
        return header + "lang=\"EN\" version=\"2.0\">\n" + "<request id=\"" + requestId + "\" " + "name=\"" + requestName + "\" " + "numParam=\"" + numParam + "\" " + "transactionId=\"" + transactionId + "\">\n";
    }

    public static String buildCreditCardRegisterRequest(int transactionId, String shopId, String strCardType, String strCardNumber, String strExpirationYear, String strExpirationMonth, String strCvv, String strCardOwnerID, String strOwnerFirstName, String strOwnerLastName, String strBillingAddr, String strBillingCity, String strBillingZip, String strBillingState, int mode) {
        if (strCardType == null) {
            strCardType = "";
        }
        if (strCardNumber == null) {
            strCardNumber = "";
        }
        if (strExpirationMonth == null) {
            strExpirationMonth = "";
        }
        if (strExpirationYear == null) {
            strExpirationYear = "";
        }
        if (strCvv == null) {
            strCvv = "";
        }
        if (strCardOwnerID == null) {
            strCardOwnerID = "";
        }
        if (strOwnerFirstName == null) {
            strOwnerFirstName = "";
        }
        if (strOwnerLastName == null) {
            strOwnerLastName = "";
        }
        if (strBillingAddr == null) {
            strBillingAddr = "";
        }
        if (strBillingCity == null) {
            strBillingCity = "";
        }
        if (strBillingZip == null) {
            strBillingZip = "";
        }
        if (strBillingState == null) {
            strBillingState = "";
        }
        // The element names differ from the argument names: strCvv goes in cvs, strCardOwnerID in
        // userID and strBillingAddr in street. expirationMonth is written before expirationYear
        // even though the parameters arrive year first. The body has thirteen params.
        String body = "<param name=\"cardType\">" + escape(strCardType) + "</param>\n" + "<param name=\"cardNum\">" + escape(strCardNumber) + "</param>\n" + "<param name=\"expirationMonth\">" + escape(strExpirationMonth) + "</param>\n" + "<param name=\"expirationYear\">" + escape(strExpirationYear) + "</param>\n" + "<param name=\"cvs\">" + escape(strCvv) + "</param>\n" + "<param name=\"userID\">" + escape(strCardOwnerID) + "</param>\n" + "<param name=\"firstName\">" + escape(strOwnerFirstName) + "</param>\n" + "<param name=\"lastName\">" + escape(strOwnerLastName) + "</param>\n" + "<param name=\"street\">" + escape(strBillingAddr) + "</param>\n" + "<param name=\"city\">" + escape(strBillingCity) + "</param>\n" + "<param name=\"zip\">" + escape(strBillingZip) + "</param>\n" + "<param name=\"state\">" + escape(strBillingState) + "</param>\n" + "<param name=\"mode\">" + mode + "</param>\n";
        String header = buildEnvelopeHeader("6014", "creditCardRegisterForIAP", transactionId, shopId, countParams(body));
        return closeRequestXml(header + body);
    }

    public static String buildRegisterPrepaidCardRequest(int transactionId, String shopId, String cardNumber, String cardPassword, String cardValue, String cardCorpSeq, String userID, int mode) {
        if (cardNumber == null) {
            cardNumber = "";
        }
        if (cardPassword == null) {
            cardPassword = "";
        }
        if (cardValue == null) {
            cardValue = "";
        }
        if (cardCorpSeq == null) {
            cardCorpSeq = "";
        }
        if (userID == null) {
            userID = "";
        }
        // The first four params are joined in one expression and the rest are appended below.
        // countParams runs only after all six are in place, so numParam is "6".
        String body = "<param name=\"cardNumber\">" + escape(cardNumber) + "</param>\n" + "<param name=\"cardPassword\">" + escape(cardPassword) + "</param>\n" + "<param name=\"cardValue\">" + escape(cardValue) + "</param>\n" + "<param name=\"cardCorpSEQ\">" + escape(cardCorpSeq) + "</param>\n";
        body += "<param name=\"userID\">" + escape(userID) + "</param>\n";
        body += "<param name=\"mode\">" + mode + "</param>\n";
        // Because the count is taken from the finished body, the two later appends are included in
        // numParam.
        String header = buildEnvelopeHeader("6015", "registerPrepaidCardForIAP", transactionId, shopId, countParams(body));
        return closeRequestXml(header + body);
    }

    public static String buildInicisItemPurchaseRequest(int transactionId, String shopId, String itemID, String itemGroupId, String purchaseID, int mode) {
        if (itemID == null) {
            itemID = "";
        }
        if (itemGroupId == null) {
            itemGroupId = "";
        }
        if (purchaseID == null) {
            purchaseID = "";
        }
        // Sends no userID element, unlike the other purchase requests that take a purchase id.
        // Five params are sent.
        String body = "<param name=\"imei\">" + DeviceInfo.imei + "</param>\n" + "<param name=\"itemID\">" + escape(itemID) + "</param>\n" + "<param name=\"itemGroupID\">" + escape(itemGroupId) + "</param>\n" + "<param name=\"purchaseID\">" + escape(purchaseID) + "</param>\n" + "<param name=\"mode\">" + mode + "</param>\n";
        String header = buildEnvelopeHeader("6027", "initInicisItemPurchase", transactionId, shopId, countParams(body));
        return closeRequestXml(header + body);
    }

    // v3dToken and lastReqYn are always sent as empty elements.
    public static String buildCompleteInicisPurchaseRequest(int transactionId, String shopId, String orderID, String paymentID, String v3dToken, String lastReqYn, int mode) {
        if (orderID == null) {
            orderID = "";
        }
        if (paymentID == null) {
            paymentID = "";
        }
        // The two self-closing elements still count as params, so numParam is "5" even though only
        // three of them carry values.
        String body = "<param name=\"orderID\">" + escape(orderID) + "</param>\n" + "<param name=\"paymentID\">" + escape(paymentID) + "</param>\n" + "<param name=\"v3dToken\"/>\n" + "<param name=\"lastReqYn\"/>\n" + "<param name=\"mode\">" + mode + "</param>\n";
        String header = buildEnvelopeHeader("6028", "completeInicisItemPurchase", transactionId, shopId, countParams(body));
        return closeRequestXml(header + body);
    }
}
