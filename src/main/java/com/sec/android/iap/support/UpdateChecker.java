/*
 * Asks a remote update service whether an update is available. checkUpdate builds a request XML
 * from DeviceInfo values and the app's package and sends it through XmlRequestClient with 10
 * second connect and read timeouts. When the reply index is 0, it parses the reply text with
 * parseUpdateInfo into the updateInfo field. The answer is true only when the parsed upgrade value
 * is 1 and a GUID came back, and every failure path, including exceptions, returns false.
 * checkUpdate blocks on the network, and InitTask and ItemListTask call it from their background
 * work.
 */
package com.sec.android.iap.support;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import com.sec.android.iap.model.UpdateInfo;
import com.sec.android.iap.network.XmlRequestClient;
import com.sec.android.iap.network.response.vo.NameIndexVO;
import com.sec.android.iap.util.IapLogger;
import com.sec.android.iap.util.IapUtils;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * This class is used to determine whether a new version of Samsung IAP is available.
 */
public class UpdateChecker {

    private static final String TAG = UpdateChecker.class.getSimpleName();

    /**
     * Element and attribute names used by buildRequestXml. upgradeKey is matched
     * case-insensitively against the name attribute of each Value element in the reply.
     */
    private final String protocolTag = "SamsungProtocol";
    private final String requestTag = "request";
    private final String paramTag = "param";
    private final String idAttr = "id";
    private final String nameAttr = "name";
    private final String numParamAttr = "numParam";
    private final String transactionIdAttr = "transactionId";
    private final String upgradeKey = "upgrade";
    /**
     * Kept for the checker's whole lifetime; buildRequestXml reads the app version name from this
     * field.
     */
    private Context context = null;
    private UpdateCheckTask task = null;
    /**
     * Holds the result of the last parse. It is replaced, possibly with null, only when the server
     * answers with index 0, so a failed request leaves an older value in place.
     */
    private UpdateInfo updateInfo = null;

    /**
     * This is the constructor used to initialize the update checking module
     * @param context Application context
     */
    public UpdateChecker(final Context context) {
        this.context = context;
    }

    /**
     * Parses XML response for update.
     * 
     * @param response response XML
     * @return parsed update info, or null on failure
     */
    private UpdateInfo parseUpdateInfo(final String response) {
        // Fields are filled as matching Value elements appear. Names absent from the reply are
        // left unset by this method, and a repeated name keeps its last value.
        UpdateInfo updateInfo = new UpdateInfo();
        try {
            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
            parserFactory.setNamespaceAware(true);
            XmlPullParser parser = parserFactory.newPullParser();
            parser.setInput(new StringReader(response));
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String tag = parser.getName();
                        // Only Value elements are read. Any other element, including the envelope,
                        // is stepped over by the parser.next call at the end of the loop.
                        if ("Value".equalsIgnoreCase(tag)) {
                            String name = parser.getAttributeValue(null, "name");
                            // One step forward lands on the element's text. The outer loop's next
                            // call then moves past it, so the text event is not handled twice.
                            parser.next(); // move to the text of the tag.
                            String value = parser.getText();

                            if (upgradeKey.equalsIgnoreCase(name)) {
                                updateInfo.upgrade = value;
                                // Only the exact string 1 marks an update; any other value,
                                // including 0 or 1 with surrounding whitespace, means no update.
                                if ("1".equals(value)) {
                                    // upgrade 값이 1이면 업데이트 가능상태이다.
                                    updateInfo.updateAvailable = true;
                                } else {
                                    updateInfo.updateAvailable = false;
                                }
                            } else if ("downLoadURI".equalsIgnoreCase(name)) {
                                updateInfo.downloadUri = value;
                            } else if ("GUID".equalsIgnoreCase(name)) {
                                updateInfo.guid = value;
                            } else if ("version".equalsIgnoreCase(name)) {
                                updateInfo.version = value;
                            } else if ("loadType".equalsIgnoreCase(name)) {
                                updateInfo.loadType = value;
                            } else if ("contentSize".equalsIgnoreCase(name)) {
                                updateInfo.contentSize = value;
                            }
                        }
                        break;
                }

                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            updateInfo = null;
        }

        return updateInfo;
    }

    /**
     * Builds the update check request XML.
     * 
     * @param context context whose package is checked
     * @return request XML
     * @throws IOException
     */
    private String buildRequestXml(final Context context) throws IOException {
        // Produces one root element carrying device attributes, which wraps one request element
        // with two param children. The XML is logged and returned as a string.
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        serializer.setOutput(writer);
        serializer.startDocument("UTF-8", true);
        serializer.startTag("", protocolTag);
        serializer.attribute("", "version", "1.0");
        serializer.attribute("", "lang", DeviceInfo.getLanguageCode(context));
        serializer.attribute("", "deviceModel", DeviceInfo.modelName);
        serializer.attribute("", "networkType", DeviceInfo.getNetworkType(context));
        // A missing or empty MCC or MNC is replaced by a fixed default, so neither attribute is
        // written empty.
        serializer.attribute("", "mcc", (DeviceInfo.mcc != null && DeviceInfo.mcc.length() > 0) ? DeviceInfo.mcc : "999");
        serializer.attribute("", "mnc", (DeviceInfo.mnc != null && DeviceInfo.mnc.length() > 0) ? DeviceInfo.mnc : "00");
        // IapUtils.getSystemProperty is given WIFI as the default value for the sales code.
        serializer.attribute("", "csc", IapUtils.getSystemProperty(context, "ro.csc.sales_code", "WIFI"));
        serializer.attribute("", "openApiVersion", DeviceInfo.getSdkVersion());

        serializer.startTag("", requestTag);
        serializer.attribute("", idAttr, "2346");
        serializer.attribute("", nameAttr, "updateCheck");
        // numParam matches the two param elements written below.
        serializer.attribute("", numParamAttr, "2");
        serializer.attribute("", transactionIdAttr, "15");

        // param 1 (IMEI)
        serializer.startTag("", paramTag);
        serializer.attribute(null, nameAttr, "imei");
        // The device identifier falls back from IMEI to serial number, skipping any value that is
        // null, empty or 0.
        if (DeviceInfo.imei != null && !DeviceInfo.imei.equals("") && !DeviceInfo.imei.equals("0")) {
            serializer.text(DeviceInfo.imei);
        } else if (DeviceInfo.serialNumber != null && !DeviceInfo.serialNumber.equals("")
                && !DeviceInfo.serialNumber.equals("0")) {
            serializer.text(DeviceInfo.serialNumber);
        } else {
            // if IMEI or SerialNumber not received, set All zeros.
            serializer.text("000000000000000");
        }
        serializer.endTag("", paramTag);

        // param 2 (Application)
        serializer.startTag("", paramTag);
        serializer.attribute(null, nameAttr, "applist");
        String versionName = DeviceInfo.getAppVersionName(this.context);
        String packageName = context.getPackageName();
        serializer.text(packageName + "@" + versionName + "@0");
        serializer.endTag("", paramTag);

        serializer.endTag("", requestTag);
        serializer.endTag("", protocolTag);
        serializer.endDocument();

        String requestXml = writer.toString();
        IapLogger.infoIfEnabled(TAG, requestXml);
        return requestXml;
    }

    /**
     * 업데이트 확인 여부를 조회한다.
     * 
     * @return true - 업데이트 가능한 상태<br>
     *         false - 업데이트 불가능한 상태
     */
    public boolean checkUpdate() {
        boolean result = false;
        // Any exception from building the request, sending it or parsing the reply is caught and
        // reported as no update.
        try {
            // 서버에 서비스 요청
            XmlRequestClient client = new XmlRequestClient(context, "https://store-update.example/ods.as");
            NameIndexVO serverResponse = client
                    .sendRequest(null, buildRequestXml(context), false, 10 * 1000, 10 * 1000);
            if (serverResponse == null) {
                // response가 없으면 false
                result = false;
            } else {
                // response가 있으면
                if (serverResponse.index == 0) {
                    // 정상응답(index=0)일 경우 정보를 파싱한다
                    updateInfo = parseUpdateInfo(serverResponse.name);
                    if (updateInfo != null) {
                        result = updateInfo.updateAvailable;
                    } else {
                        result = false;
                    }
                } else {
                    // response에 error가 있으면 업데이트 불가능한 상태
                    result = false;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        // Even when upgrade is 1, the result becomes false unless a non-empty GUID was parsed.
        if (result) {
            if (updateInfo != null && !TextUtils.isEmpty(updateInfo.guid)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
}
