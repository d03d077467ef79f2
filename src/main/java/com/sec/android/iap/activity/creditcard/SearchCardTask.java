/*
 * Fetches the card list for the signed-in user and country code, and reveals the brand logo on
 * ModifyActivity for each card type found. The background step parses a successful response (index
 * 0) into a CommonVO and keeps its cards, and the main-thread step walks them and sets the
 * matching images visible. Any failure, including a null response, finishes ModifyActivity through
 * finishWithResult with the status code and no payment.
 */
package com.sec.android.iap.activity.creditcard;

import android.content.Context;
import android.view.View;

import com.sec.android.iap.R;
import com.sec.android.iap.network.NetworkTask;
import com.sec.android.iap.network.message.XmlRequestBuilder;
import com.sec.android.iap.network.response.ResponseVoMapper;
import com.sec.android.iap.network.response.vo.CardVO;
import com.sec.android.iap.network.response.vo.CommonVO;
import com.sec.android.iap.network.response.vo.NameIndexVO;
import com.sec.android.iap.util.IapLogger;
import com.sec.android.iap.util.IapUtils;

import java.util.ArrayList;
import java.util.Iterator;

class SearchCardTask extends NetworkTask {

    final ModifyActivity activity;
    private final String apiName = "searchCard";
    private CommonVO commonVO = null;
    /**
     * Raw list filled only on success; handleResult casts each element to CardVO.
     */
    private ArrayList cards = null;

    public SearchCardTask(ModifyActivity activity, Context context) {
        super(context, null);
        this.activity = activity;
    }

    @Override
    protected Boolean runInBackground(String... params) {
        NameIndexVO ni = null;
        try {
            int transactionId = activity.application.purchaseItemInfo.nextSequence();
            String countryCode = activity.application.countryCode;
            String userId = activity.application.userId;
            String request = XmlRequestBuilder.buildSearchCardRequest(transactionId, countryCode,
                    userId);
            ni = request(apiName, request, true);

            if (ni == null) {
                setStatusCode(100001);
                return false;
            } else if (ni.index == 0) {
                // parseCardList replaces the CommonVO created in onPreExecute, so that earlier
                // instance is only a placeholder.
                commonVO = new ResponseVoMapper().parseCardList(ni.name);
                cards = commonVO.getCards();
                return true;
            }
            // Any other server index is passed on unchanged as the status code given to
            // finishWithResult.
            setStatusCode(ni.index);
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            setStatusCode(100001);
            return false;
        }
    }

    protected void handleResult(Boolean result) {
        IapLogger.debug(ModifyActivity.TAG, "SearchCardTask onPostExecute() " + result);
        IapUtils.dismissProgressDialog(activity.progressDialog);
        if (result) {
            try {
                // A null or empty list leaves every logo as it was. Duplicates of one type just
                // set the same image visible again, and unknown type codes are ignored.
                if ((cards != null) && (cards.size() > 0)) {
                    Iterator iterator = cards.iterator();

                    while (iterator.hasNext()) {
                        CardVO card = (CardVO) iterator.next();
                        if ("001".equals(card.getCardType())) { // Visa
                            activity.visaImage.setVisibility(View.VISIBLE);
                        } else if ("002".equals(card.getCardType())) { // Master
                            activity.masterImage.setVisibility(View.VISIBLE);
                        } else if ("003".equals(card.getCardType())) { // Amex
                            activity.amaxImage.setVisibility(View.VISIBLE);
                        } else if ("004".equals(card.getCardType())) { // Discover
                            activity.discoverImage.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } catch (Exception e) {
                // A non-CardVO element or a missing image view lands here and finishes the
                // activity with status 100001.
                setStatusCode(100001);
                // result error vo
                activity.finishWithResult(this.context, this.getStatusCode(),
                        null);
            }
        } else {
            // result error vo
            activity.finishWithResult(this.context, this.getStatusCode(), null);
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        handleResult((Boolean) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        IapLogger.debug(ModifyActivity.TAG, "SearchCardTask onPreExecute() ");
        // Shows the progress dialog that handleResult dismisses before acting on the result.
        commonVO = new CommonVO();
        activity.progressDialog = IapUtils
                .showProgressDialog(context, R.string.IDS_SAPPS_BODY_WAITING_ING);
    }
}
