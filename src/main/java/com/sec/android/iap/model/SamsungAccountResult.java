/*
 * Holds the outcome that an account sign-in returns in an Intent. The Intent constructor reads
 * result_code first and then fills either the success extras (token, user id, birthday, email,
 * mcc, server URLs, country code) or only error_message. The no-argument constructor leaves the
 * defaults for callers to set through setters. toDebugString dumps every field for logging.
 */
package com.sec.android.iap.model;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

public final class SamsungAccountResult {
    /**
     * 999 is the default, the value used when the Intent carries no result_code, and the value
     * forced when reading the Intent throws.
     */
    private int resultCode = 999;
    private String accessToken;
    private String errorMessage;
    private String userId;
    private String birthday;
    /**
     * Starts as an empty string, unlike the other strings, but a successful Intent read overwrites
     * it with whatever getStringExtra gives, which can be null.
     */
    private String emailId = "";
    private String mcc;
    private String serverUrl;
    private String apiServerUrl;
    private String authServerUrl;
    private String countryCode;

    public SamsungAccountResult() {
    }

    public SamsungAccountResult(Intent data) {
        try {
            this.resultCode = data.getIntExtra("result_code", 999);
            switch (this.resultCode) {
                // Activity.RESULT_OK is -1, and only that code fills the success fields; any other
                // code, including a missing one read as 999, leaves them null.
                case Activity.RESULT_OK:
                    this.accessToken = data.getStringExtra("access_token");
                    this.userId = data.getStringExtra("user_id");
                    this.birthday = data.getStringExtra("birthday");
                    this.emailId = data.getStringExtra("email_id");
                    this.mcc = data.getStringExtra("mcc");
                    this.serverUrl = data.getStringExtra("server_url");
                    this.apiServerUrl = data.getStringExtra("api_server_url");
                    this.authServerUrl = data.getStringExtra("auth_server_url");
                    this.countryCode = data.getStringExtra("cc");
                    return;
                default:
                    this.errorMessage = data.getStringExtra("error_message");
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            int previous = this.resultCode;
            this.resultCode = 999;
            // An error_message that was already read is kept and only gets the returned code
            // appended.
            if (TextUtils.isEmpty(this.errorMessage)) {
                this.errorMessage = "Failed to parsing the samsung account's intent.";
            }
            this.errorMessage = String.format("%s (Samsung account is returned %d)", this.errorMessage, previous);
        }
    }

    public int getResultCode() {
        return this.resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public String getAccessToken() {
        return this.accessToken;
    }

    public void setApiServerUrl(String apiServerUrl) {
        this.apiServerUrl = apiServerUrl;
    }

    public String getEmailId() {
        return this.emailId;
    }

    public String getApiServerUrl() {
        return this.apiServerUrl;
    }

    public String toDebugString() {
        return new StringBuilder("mResultCode    : ").append(this.resultCode).append("\n").append("mErrorMessage  : ").append(this.errorMessage).append("\n").append("mAccessToken   : ").append(this.accessToken).append("\n").append("mUserId        : ").append(this.userId).append("\n").append("mBirthday      : ").append(this.birthday).append("\n").append("mEmailId       : ").append(this.emailId).append("\n").append("mMcc           : ").append(this.mcc).append("\n").append("mServerUrl     : ").append(this.serverUrl).append("\n").append("mApiServerUrl  : ").append(this.apiServerUrl).append("\n").append("mAuthServerUrl : ").append(this.authServerUrl).append("\n").append("mCountryCode   : ").append(this.countryCode).toString();
    }
}
