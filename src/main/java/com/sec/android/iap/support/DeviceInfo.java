/*
 * Collects device, SIM and network identifiers into public static fields, which the rest of the
 * code reads after load(context) has run. load() first takes values from an iap.properties file on
 * external storage, and only when the app is built debuggable. It then fills each of several
 * fields that is still null or empty, using the telephony service, system properties, Build
 * constants, the store app's shared preferences and the Wi-Fi state. The other static helpers
 * query locale, SIM country, connectivity and the app version on demand and never change the
 * shared fields.
 */
package com.sec.android.iap.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.sec.android.iap.util.IapLogger;
import com.sec.android.iap.util.IapUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.Locale;
import java.util.Properties;

public class DeviceInfo {

    private static final String TAG = DeviceInfo.class.getSimpleName();
    
    /**
     * The path is resolved once, when the class loads. The file itself is read only when the app
     * is debuggable.
     */
    private static final String propertiesPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/iap.properties";
    
    public static String imeiKey = "IMEI";
    public static String cscKey = "CSC";
    public static String mccKey = "MCC";
    public static String mncKey = "MNC";
    public static String phoneNumberKey = "PHONE_NUMBER";
    public static String modelNameKey = "MODEL_NAME";
    public static String networkTypeKey = "NETWORK_TYPE";
    public static String serverUrlKey = "SERVER_URL";
    public static String debugModeKey = "DEBUG_MODE";
    public static String developerFlagKey = "DEVELOPER_FLAG";
    public static String testModeKey = "TEST_MODE";
    
    /**
     * These hold the last loaded values. load() overwrites only the empty ones from the device, so
     * values from the properties file or from an earlier call are kept.
     */
    public static String imei = "";
    public static String csc = "";
    public static String mcc = "";
    public static String mnc = "";
    public static String modelName = "";
    public static String phoneNumber = "";
    public static String networkType = "";
    /**
     * Kept as the strings "true" or "false", not as a boolean.
     */
    public static String isDebugMode = "false";
    public static String developerFlag = "none";
    public static String testMode = "";
    public static String serialNumber = "";
    public static String serverUrl = "http://iap.store.example/iap/api/";
    public static boolean currencyUnitHasPenny = false;
    public static boolean currencyUnitPrecedes = false;
    public static boolean currencyUnitDivision = false;
    

    public static String getDeviceModel() {
        // Removes only the first occurrence of the fixed prefix; model names without it come back
        // unchanged.
        return Build.MODEL.replaceFirst("SAMSUNG-", "");
    }
    
    public static void load(Context context) {
        File propertiesFile = new File(propertiesPath);

        // is this an application in debug mode ?
        boolean isDebuggable =  (0 != ( context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE ) );

        try {
            // read debug properties
            if (isDebuggable && propertiesFile.exists()) {
                Properties iapProperties = new Properties();
                FileInputStream propertiesStream = new FileInputStream(propertiesFile);
                iapProperties.load(propertiesStream);
                propertiesStream.close();
                imei = iapProperties.getProperty(imeiKey, "");
                csc = iapProperties.getProperty(cscKey, "");
                modelName = iapProperties.getProperty(modelNameKey, "");
                phoneNumber = iapProperties.getProperty(phoneNumberKey, "");
                networkType = iapProperties.getProperty(networkTypeKey, "");
                serverUrl = iapProperties.getProperty(serverUrlKey, serverUrl);
                mcc = iapProperties.getProperty(mccKey, "");
                mnc = iapProperties.getProperty(mncKey, "");
                developerFlag = iapProperties.getProperty(developerFlagKey, "none");
                // When read from the file, testMode defaults to "0", unlike its empty static
                // default. serial has no default and may become null, which the later check fills
                // from Build.SERIAL.
                testMode = iapProperties.getProperty(testModeKey, "0");
                serialNumber = iapProperties.getProperty("serial");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This is set from the debuggable flag on every call, whatever the file contains.
        if (isDebuggable)   {
            isDebugMode = "true";
        } else {
            isDebugMode = "false";
        }

        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

        // read imei, csc, mcc and mnc
        if (imei == null || "".equals(imei)) {
            imei = tm.getDeviceId();
            imei = IapUtils.getSystemProperty(context, "ro.serialno", "Unknown");
        }
        if (csc == null || "".equals(csc)) {
            csc = IapUtils.getSystemProperty(context, "ro.csc.sales_code", "WIFI");
        }
        
        String simOperator = tm.getSimOperator();
        // The SIM operator string is split only when no MCC is set yet. The first three digits are
        // the MCC and the rest the MNC, e.g. "12345" gives MCC "123" and MNC "45". A three-digit
        // string leaves the MNC empty, and a shorter one clears both.
        if (mcc == null || "".equals(mcc)) {
            if (simOperator != null && simOperator.length() >= 3) {
                if (simOperator.length() == 3) {
                    mcc = simOperator;
                    mnc = "";
                } else {
                    mcc = simOperator.substring(0, 3);
                    mnc = simOperator.substring(3, simOperator.length());
                }
            } else {
                mcc = "";
                mnc = "";
            }
            
            // Without a usable SIM operator, the MCC falls back to the value saved by the store
            // app. A missing key reads as 0 and gives MCC "0". If that app is not installed, the
            // MCC stays empty.
            if (mcc == null || "".equals(mcc)) {
                // read the MCC selected in the store app
                try {
                    Context storeContext = context.createPackageContext(
                            "com.sec.android.app.samsungapps", 0);
                    SharedPreferences sharedPref = storeContext.getSharedPreferences(
                            "SamsungAppsSharedPreferences",
                            Context.MODE_PRIVATE);
                    mcc = String.valueOf(sharedPref.getInt("SelectedMcc", 0));
                    mnc = "";
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        
        if (modelName == null || "".equals(modelName)) {
            modelName = DeviceInfo.getDeviceModel();
        }
        
        if (phoneNumber == null || "".equals(phoneNumber)) {
            // getLine1Number can return null or an empty string when the SIM does not expose its
            // number, so phoneNumber may still be unset after this.
            phoneNumber = tm.getLine1Number();
        }

        if (serialNumber == null || "".equals(serialNumber)) {
            serialNumber = android.os.Build.SERIAL;
        }

        if (networkType == null || "".equals(networkType)) {
            networkType = getNetworkType(context);
        }

        IapLogger.debugIfEnabled(TAG, "===============================================");
        IapLogger.debugIfEnabled(TAG, "sImei : " + imei);
        IapLogger.debugIfEnabled(TAG, "sCsc    : " + csc);
        IapLogger.debugIfEnabled(TAG, "sMcc : " + mcc);
        IapLogger.debugIfEnabled(TAG, "sMnc : " + mnc);
        IapLogger.debugIfEnabled(TAG, "sModelName : " + modelName);
        IapLogger.debugIfEnabled(TAG, "sPhoneNumber : " + phoneNumber);
        IapLogger.debugIfEnabled(TAG, "sNetworkType : " + networkType);
        IapLogger.debugIfEnabled(TAG, "sServerUrl : " + serverUrl);
        IapLogger.debugIfEnabled(TAG, "sIsDebugMode : " + isDebugMode);
        IapLogger.debugIfEnabled(TAG, "sDeveloperFlag : " + developerFlag);
        IapLogger.debugIfEnabled(TAG, "================================================");
    }
    
    public static String getSdkVersion() {
        return Integer.toString(android.os.Build.VERSION.SDK_INT);
    }
    
    
    public static String getNetworkType(Context context) {
        // Returns "0" only when Wi-Fi is enabled and the supplicant has completed association.
        // Wi-Fi enabled but not associated, Wi-Fi off, and any exception all give "1".
        String networkType = "1"; // 1 : Mobile, 0 : WiFi

        try {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.isWifiEnabled()) {
            // First get the connections info from WifiManager.
            WifiInfo connection = wifiManager.getConnectionInfo();
            SupplicantState supplicantState = connection.getSupplicantState();
            if (SupplicantState.COMPLETED == supplicantState) {
                // It means that it is connected to some wifi router.
                networkType = "0";
            }
        } else {
            networkType = "1";
        }
        } catch (Exception e) {
            e.printStackTrace();
            networkType = "1";
        }

        return networkType;
    }

    public static String getLanguageCode(Context context) {
        // Upper-casing with Locale.ENGLISH keeps the result independent of the device's own case
        // rules, e.g. "en" becomes "EN".
        String language = context.getResources().getConfiguration().locale.getLanguage().toUpperCase(Locale.ENGLISH);
        if(language == null){
            return "EN"; 
        }
        return language;       
    }
    
    public static String getLanguage(Context context) {
        // Unlike getLanguageCode, this keeps the locale's lower-case form, trimmed. It falls back
        // to "en" only if reading the configuration throws.
        String language = "en";
        try {
            Configuration config = context.getResources().getConfiguration();
            String lang = config.locale.getLanguage();
            language = lang.trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return language;
    }
    
    public static String getSimCountryCode(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // null comes back both when the service returns null and when the lookup throws, so
            // callers must check for it.
            String country = manager.getSimCountryIso();
            
            if(country != null){
                return country;
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return null;
    }
    
    // This method does not indicate actual internet access
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Only the CONNECTED state counts, so a network that is still connecting reports false.
        boolean isConnected = (activeNetwork != null) && (activeNetwork.getState() == NetworkInfo.State.CONNECTED);
        return isConnected;
    }
    
    public static String getAppVersionName(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi;
        String versionName = "";
        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return versionName;
        }
        
        // A missing package has already returned an empty string above.
        versionName = pi == null ? "" : pi.versionName;
        
        return versionName;
    }
    
}
