/*
 * The values of the card registration form, filled by ModifyActivity and sent by RegisterCardTask.
 */
package com.sec.android.iap.activity.creditcard;

class CardFormData {
    String cardType = "";
    String cardNumber = "";
    String securityCode = "";
    String firstName = "";
    String lastName = "";
    String address = "";
    String city = "";
    String postCode = "";
    String expiryYear = "";
    String expiryMonth = "";
    String state = "";
}
