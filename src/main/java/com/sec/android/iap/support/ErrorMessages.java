/*
 * Turns numeric result codes into user-facing text loaded from the app's string resources.
 * toErrorResult turns a small set of codes into an internal code and message pair. getErrorMessage
 * maps a much wider range of server and HTTP codes to one message and appends the original code,
 * plus optional extra text, for display. Both methods only read strings through their Context and
 * keep no state, so they can be called in any order.
 */
package com.sec.android.iap.support;

import android.content.Context;
import android.text.TextUtils;

import com.sec.android.iap.R;
import com.sec.android.iap.network.response.vo.CodeMessageVO;

/**
 * This class is intended to determine the actual error codes and error messages
 * from the codes received as response from the server.
 */
public class ErrorMessages {

    @SuppressWarnings("javadoc")
    public static CodeMessageVO toErrorResult(final Context context, final int errorCode) {
        // Zero means no message, and the check below skips the resource lookup for it, so codes 0
        // and 9219 yield an empty message.
        int stringId = 0;
        // Starts as the input so that -1000, -1001 and 1 pass through unchanged.
        int errorCodeInt = errorCode;

        switch (errorCode) {
            case -1000:
                stringId = R.string.IDS_SAPPS_POP_IAP_INITIALIZATION_FAIL;
                break;
            case -1001:
                stringId = R.string.IDS_SAPPS_POP_A_NEW_VERSION_OF_SAMSUNG_IN_APP_PURCHASE_IS_AVAILABLE_UPDATE_Q;
                break;
            case 0:
                // success, no message
                errorCodeInt = 0;
                break;

            case 3:
                errorCodeInt = -1004;
                stringId = R.string.IDS_SAPPS_POP_NETWORK_ERROR_OCCURRED_TRY_LATER;
                break;
            case 1:
                // 1 - User cancelled
                stringId = R.string.IDS_SAPPS_POP_PAYMENT_CANCELLED;
                break;
            case 9202:
                errorCodeInt = -1005;
                stringId = R.string.IDS_SAPPS_POP_PRODUCT_DOES_NOT_EXIST_IN_THIS_STORE;
                break;
            case 9219:
                // no message for this code
                errorCodeInt = -1006;
                break;
            case 9224:
                errorCodeInt = -1003;
                stringId = R.string.IDS_SAPPS_POP_ALREADY_PURCHASED;
                break;
            default:
                errorCodeInt = -1002;
                stringId = R.string.IDS_SAPPS_POP_UNKNOWN_ERROR_OCCURRED;
                break;
        }

        String errorMessage = "";
        if (stringId > 0) {
            errorMessage = context.getString(stringId);
            // The code is appended only to a non-empty string, so a blank resource does not turn
            // into a bare code.
            if (!TextUtils.isEmpty(errorMessage)) {
                errorMessage += "(" + errorCodeInt + ")";
            }
        }

        CodeMessageVO errorResult = new CodeMessageVO();
        errorResult.setCode(errorCodeInt);
        errorResult.setMessage(errorMessage);

        return errorResult;
    }

    /**
     * Method to get the error message from the error code received from the
     * server. The messages are retrieved from strings.xml of the respective
     * language of the device. The error code, and the extra text if given, are
     * appended to the message.
     */
    public static String getErrorMessage(final Context context, final int errorCode, final String moduleId) {
        int stringId = 0;

        // stringId에 code에 맞게 값을 세팅한다
        switch (errorCode) {
            case 100000:
                stringId = R.string.IDS_SAPPS_POP_NETWORK_UNAVAILABLE;
                break;
            // The default label sits here, so any code not matched below, including 500, gets the
            // network error message.
            case 500: // internal error
            default:
                stringId = R.string.IDS_SAPPS_POP_NETWORK_ERROR_OCCURRED_TRY_LATER;
                break;

            /** HTTP statuscode 대응 **/
            case 404:
            case 405:
            case 501: // No Implementation
            case 502: // http gateway
            case 503: // service unavailable
            case 510: // not extended
            case 511:
            case 512:
            case 1000:
            case 2000:
            case 3006:
            case 3013:
            case 5000:
            case 5100:
            case 6000:
            case 9012:
            case 9013:
            case 9101:
            case 9102:
            case 9107:
            case 9109:
            case 9112:
            case 9113:
            case 9201:
            case 9203:
            case 9204:
            case 9205:
            case 9206:
            case 9208:
            case 9209:
            case 9210:
            case 9211:
            case 9212:
            case 9213:
            case 9214:
            case 9215:
            case 9219:
            case 9301:
            case 9302:
            case 9303:
                // All of these server and HTTP codes share the generic unknown error message.
                stringId = R.string.IDS_SAPPS_POP_UNKNOWN_ERROR_OCCURRED;
                break;

            case 999:
                // 999 - Your password is invalid.
                stringId = R.string.IDS_SAPPS_POP_INVALID_PASSWORD;
                break;
            case 9000:
                // 9000 - Failed to send message
                stringId = R.string.IDS_SAPPS_POP_FAILED_TO_SEND_MESSAGE;
                break;
            case 9202:
                // Product does not exist in this store
                stringId = R.string.IDS_SAPPS_POP_PRODUCT_DOES_NOT_EXIST_IN_THIS_STORE;
                break;
            case 9207:
                // 9207 - No data
                stringId = R.string.IDS_SAPPS_BODY_NO_DATA;
                break;
            case 9224:
                // 9224 - Item already purchased
                stringId = R.string.IDS_SAPPS_POP_ALREADY_PURCHASED;
                break;
            case 9999:
                // 9999 - The information received is invalid. Check your credit
                // card details and try again.
                stringId = R.string.IDS_SAPPS_POP_THE_INFORMATION_ENTERED_IS_INVALID_CHECK_YOUR_CREDIT_CARD_DETAILS_AND_TRY_AGAIN;
                break;
            case 9998:
                // 9998 - Check the information entered and try again.
                stringId = R.string.IDS_SAPPS_POP_CHECK_INFORMATION_ENTERED_AND_TRY_AGAIN;
                break;

            case 2:
                // 2 - Verification failed
                stringId = R.string.IDS_SAPPS_POP_VERIFICATION_FAILED;
                break;
            // Yields the same message the default branch would.
            case 3:
                stringId = R.string.IDS_SAPPS_POP_NETWORK_ERROR_OCCURRED_TRY_LATER;
                break;
        }

        // errorCode가 200000 이상일경우는 network관련 error
        if (errorCode >= 200000) {
            stringId = R.string.IDS_SAPPS_POP_NETWORK_ERROR_OCCURRED_TRY_LATER;
        }

        // stringId에 해당하는 문자열 세팅
        String errorMessage = context.getString(stringId);

        // errorMessage가 비어있지 않은경우 문자열 뒤에 errorCode를 붙여준다.
        if (!TextUtils.isEmpty(errorMessage)) {
            if (TextUtils.isEmpty(moduleId)) {
                errorMessage += "\n(E" + errorCode + ")";
            } else {
                errorMessage += "\n(E" + errorCode + "/" + moduleId + ")";
            }
        }

        return errorMessage;
    }
}
