/*
 * Holds the details of one in-app purchase item as plain mutable fields with getters and setters,
 * plus a text dump for debugging. Every string field starts as an empty string rather than null,
 * the price starts at 0.0, and the start and end numbers start at 1 and 15. The only shared state
 * is the static sequence counter, which all instances draw from through nextSequence.
 */
package com.sec.android.iap.model;

public class PurchaseItemInfo {
    /**
     * Static, so one counter serves every instance for the life of the process; nothing in this
     * class resets it.
     */
    private static int sequence = 0;
    /**
     * Defaults to 1 until setDeveloperFlag stores another value.
     */
    private int developerFlag = 1;
    private String endDate = "";
    /**
     * Defaults to 15, and startNum defaults to 1; the setters store any value as given, with no
     * check that startNum stays at or below endNum.
     */
    private int endNum = 15;
    private String itemGroupId = "";
    private String itemId = "";
    private String itemName = "";
    private String itemPriceString = "";
    /**
     * Boxed, so setItemPrice can store null; getItemPrice then returns null and toDebugString
     * prints "null".
     */
    private Double itemPrice = Double.valueOf(0.0d);
    private String paymentTypeId = "";
    private String currencyUnit = "";
    private String startDate = "";
    private int startNum = 1;
    private String thirdPartyName = "";
    private String itemType = "";
    private int transactionId = 0;

    public String getThirdPartyName() {
        return this.thirdPartyName;
    }

    public void setTransactionId(int transactionId) {
        this.transactionId = transactionId;
    }

    public int getTransactionId() {
        return this.transactionId;
    }

    public void setItemPrice(Double itemPrice) {
        this.itemPrice = itemPrice;
    }

    public void setThirdPartyName(String thirdPartyName) {
        this.thirdPartyName = thirdPartyName;
    }

    /**
     * Post-increment returns the value before adding one: the first call on any instance returns
     * 0, the next call on any instance returns 1, and so on.
     */
    public int nextSequence() {
        return sequence++;
    }

    public void setDeveloperFlag(int developerFlag) {
        this.developerFlag = developerFlag;
    }

    public void setItemGroupId(String itemGroupId) {
        this.itemGroupId = itemGroupId;
    }

    public String getItemGroupId() {
        return this.itemGroupId;
    }

    public void setStartNum(int startNum) {
        this.startNum = startNum;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemId() {
        return this.itemId;
    }

    public void setEndNum(int endNum) {
        this.endNum = endNum;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemName() {
        return this.itemName;
    }

    public void setItemPriceString(String itemPriceString) {
        this.itemPriceString = itemPriceString;
    }

    public Double getItemPrice() {
        return this.itemPrice;
    }

    public void setCurrencyUnit(String currencyUnit) {
        this.currencyUnit = currencyUnit;
    }

    public String getItemPriceString() {
        return this.itemPriceString;
    }

    public void setPaymentTypeId(String paymentTypeId) {
        this.paymentTypeId = paymentTypeId;
    }

    public int getDeveloperFlag() {
        return this.developerFlag;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public int getStartNum() {
        return this.startNum;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public int getEndNum() {
        return this.endNum;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public String getCurrencyUnit() {
        return this.currencyUnit;
    }

    public String getPaymentTypeId() {
        return this.paymentTypeId;
    }

    public String getStartDate() {
        return this.startDate;
    }

    public String getEndDate() {
        return this.endDate;
    }

    public String getItemType() {
        return this.itemType;
    }

    /**
     * Builds one labelled line per field, each ending in a newline, fifteen lines in all; null
     * values appear as "null" through string concatenation, and the static sequence counter is not
     * included.
     */
    public String toDebugString() {
        return "IAPApplication.mThirdPartyName  : " + this.thirdPartyName + "\n" + "IAPApplication.mTransactionId   : " + this.transactionId + "\n" + "IAPApplication.mItemGroupId     : " + this.itemGroupId + "\n" + "IAPApplication.mItemId          : " + this.itemId + "\n" + "IAPApplication.mItemName        : " + this.itemName + "\n" + "IAPApplication.mItemPrice       : " + this.itemPrice + "\n" + "IAPApplication.mItemPriceString : " + this.itemPriceString + "\n" + "IAPApplication.mDeveloperFlag   : " + this.developerFlag + "\n" + "IAPApplication.mStartNum        : " + this.startNum + "\n" + "IAPApplication.mEndNum          : " + this.endNum + "\n" + "IAPApplication.mStartDate       : " + this.startDate + "\n" + "IAPApplication.mEndDate         : " + this.endDate + "\n" + "IAPApplication.mCurrencyUnit    : " + this.currencyUnit + "\n" + "IAPApplication.mItemType        : " + this.itemType + "\n" + "IAPApplication.mPaymentTypeId   : " + this.paymentTypeId + "\n";
    }
}
