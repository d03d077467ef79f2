/*
 * AsyncTask base that owns one XmlRequestClient bound to a server URL and adds retrying on top of
 * its sendRequest. doInBackground copies the untyped arguments into a String array and passes them
 * to runInBackground, which returns null here and which subclasses can override. The status code
 * accessors read and write the client's field directly.
 */
package com.sec.android.iap.network;

import android.content.Context;
import android.os.AsyncTask;

import com.sec.android.iap.network.response.vo.NameIndexVO;

import java.util.Arrays;

public class NetworkTask extends AsyncTask {
    protected Context context = null;
    private XmlRequestClient requester = null;

    public NetworkTask(Context context, String serverUrl) {
        this.context = context;
        this.requester = new XmlRequestClient(context, serverUrl);
    }

    private NameIndexVO sendRequest(String requestKey, String request, boolean isHttps, int connectionTimeout, int soTimeout) {
        return this.requester.sendRequest(requestKey, request, isHttps, connectionTimeout, soTimeout);
    }

    public int getStatusCode() {
        return this.requester.statusCode;
    }

    public NameIndexVO request(String requestKey, String request, boolean isHttps) {
        // Three retries give up to four attempts, 1000 ms apart, with 10000 ms connect and socket
        // timeouts.
        return requestWithRetryAndTimeouts(requestKey, request, isHttps, 3, 1000, 10000, 10000);
    }

    protected Boolean runInBackground(String... params) {
        return null;
    }

    public void setStatusCode(int statusCode) {
        this.requester.statusCode = statusCode;
    }

    public NameIndexVO requestWithRetry(String requestKey, String request, boolean isHttps, int maxRetries, int sleepTime) {
        return requestWithRetryAndTimeouts(requestKey, request, isHttps, maxRetries, sleepTime, 10000, 10000);
    }

    // Retries until the response succeeds, reports a tolerated timeout (9219) or the retries run out.
    public NameIndexVO requestWithRetryAndTimeouts(String requestKey, String request, boolean isHttps, int maxRetries, int sleepTime, int connectionTimeout, int soTimeout) {
        while (true) {
            NameIndexVO responseVO = sendRequest(requestKey, request, isHttps, connectionTimeout, soTimeout);
            // Stops on index 0 or 9219, or once maxRetries is used up, and then returns the last
            // response even if it failed or is null. For example, maxRetries 3 means four sends
            // and three sleeps.
            if (responseVO != null && (responseVO.index == 0 || responseVO.index == 9219) || maxRetries <= 0) {
                return responseVO;
            }
            maxRetries--;
            // A zero or negative sleepTime retries at once; an interrupted sleep is printed and
            // the loop continues.
            if (sleepTime > 0) {
                try {
                    Thread.sleep(sleepTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected Object doInBackground(Object... objects) {
        // Arrays.copyOf into String[] throws ArrayStoreException if any argument is not a String.
        return runInBackground(Arrays.copyOf(objects, objects.length, String[].class));
    }
}
