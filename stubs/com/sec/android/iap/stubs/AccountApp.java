/*
 * A plain stand-in for the account (sign-in) app, for tests and runs. It answers the access-token
 * request broadcast (com.msc.action.ACCESSTOKEN_V02_REQUEST) with the response broadcast
 * (com.msc.action.ACCESSTOKEN_V02_RESPONSE) to the asking package: result_code -1, the access
 * token, and the additional fields the request lists. It keeps one signed-in account; a request
 * naming the current token as expired gets a new one. Every token it hands out is registered in
 * StoreServer.TOKENS with the account's user id and e-mail, as the store would learn it.
 */
package com.sec.android.iap.stubs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.UUID;

public class AccountApp extends BroadcastReceiver {

    public static final String REQUEST = "com.msc.action.ACCESSTOKEN_V02_REQUEST";
    public static final String RESPONSE = "com.msc.action.ACCESSTOKEN_V02_RESPONSE";

    /** The signed-in account. */
    public static String userId = "user0001";
    public static String emailId = "tester@account.example";
    public static String birthday = "19900101";
    public static String countryCode = "USA";
    public static String mcc = "310";

    private static String token = null;

    /** Registers the receiver on the given context, as installing the app would. */
    public static void register(Context context) {
        context.registerReceiver(new AccountApp(), new IntentFilter(REQUEST), Context.RECEIVER_EXPORTED);
    }

    /** The current access token, handing out a new one when there is none or it is the expired one. */
    public static synchronized String accessToken(String expired) {
        if (token == null || token.equals(expired)) {
            if (expired != null) {
                StoreServer.TOKENS.remove(expired);
            }
            token = UUID.randomUUID().toString();
            StoreServer.TOKENS.put(token, new String[] {userId, emailId});
        }
        return token;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent answer = new Intent(RESPONSE);
        answer.setPackage(intent.getStringExtra("mypackage"));
        answer.putExtra("result_code", -1);
        answer.putExtra("access_token", accessToken(intent.getStringExtra("expired_access_token")));
        String[] additional = intent.getStringArrayExtra("additional");
        for (String name : additional == null ? new String[0] : additional) {
            if ("user_id".equals(name)) {
                answer.putExtra(name, userId);
            } else if ("email_id".equals(name)) {
                answer.putExtra(name, emailId);
            } else if ("birthday".equals(name)) {
                answer.putExtra(name, birthday);
            } else if ("cc".equals(name)) {
                answer.putExtra(name, countryCode);
            } else if ("mcc".equals(name)) {
                answer.putExtra(name, mcc);
            } else if ("server_url".equals(name)) {
                answer.putExtra(name, "account.example");
            } else if ("api_server_url".equals(name)) {
                answer.putExtra(name, "api.account.example");
            } else if ("auth_server_url".equals(name)) {
                answer.putExtra(name, "auth.account.example");
            }
        }
        context.sendBroadcast(answer);
    }
}
