/*
 * Lists the two account base types, app-based and web-based.
 */
package com.sec.android.iap.activity;

public enum AccountBaseType {
	ACCOUNT_APP_BASE,
	ACCOUNT_WEB_BASE
}
