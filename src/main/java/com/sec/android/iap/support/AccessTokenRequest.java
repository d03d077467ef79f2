/*
 * Builds the intent that asks an account service for an access token in background mode. The
 * intent carries this app's client id and secret from resources, its package name, a protocol
 * version tag and the list of extra account fields wanted in the reply.
 */
package com.sec.android.iap.support;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sec.android.iap.R;

public class AccessTokenRequest {
    
    private Context context = null;
    
    
    public AccessTokenRequest(Context context) {
        
        this.context = context;
    }
    
    
    public Intent buildAccessTokenIntent(String expiredAccessToken) {
        Intent intent = null;
        
        try {
            intent = new Intent("com.msc.action.ACCESSTOKEN_V02_REQUEST");
            
            intent.putExtra("client_id", context.getString(R.string.ACCOUNT_CLIENT_ID));
            intent.putExtra("client_secret", context.getString(R.string.ACCOUNT_CLIENT_SECRET));
            intent.putExtra("mypackage", context.getPackageName());    // specify your package name
            intent.putExtra("OSP_VER", "OSP_02");
            intent.putExtra("MODE", "BACKGROUND");
            String[] requestArray = {
                    "server_url",
                    "api_server_url",
                    "auth_server_url",
                    "cc",
                    "user_id",
                    "birthday",
                    "email_id",
                    "mcc"};
            
            intent.putExtra("additional", requestArray);
            
            // An expired token is added only when it is non-empty. A first request and a refresh
            // therefore differ only by this extra.
            if (!TextUtils.isEmpty(expiredAccessToken)) {
                // Put the access token in to the expired_access_token parameter
                intent.putExtra("expired_access_token", expiredAccessToken);
            }
        } catch (Exception e) {
            // If a resource lookup throws, the partly filled intent is still returned. null comes
            // back only if creating the Intent itself fails.
            e.printStackTrace();
        }
        
        return intent;
    }
    
}
