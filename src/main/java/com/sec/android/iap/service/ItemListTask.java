/*
 * A Callable run by ServiceStub.getItemList2 on a worker thread. It fetches the item list for the
 * request fields stored on the application, unless UpdateChecker reports an update.
 */
package com.sec.android.iap.service;

import android.os.Bundle;

import com.sec.android.iap.network.response.vo.CodeMessageVO;
import com.sec.android.iap.support.ErrorMessages;
import com.sec.android.iap.support.ResultBundle;
import com.sec.android.iap.support.UpdateChecker;

import java.util.concurrent.Callable;

class ItemListTask implements Callable {
    final ServiceStub owner;

    ItemListTask(ServiceStub owner) {
        this.owner = owner;
    }

    public Bundle call() {

        return fetchItemList();
    }

    public Bundle fetchItemList() {
        Bundle result = null;
        UpdateChecker updateChecker = new UpdateChecker(owner.service.getApplicationContext());
        if (!updateChecker.checkUpdate()) {
            result = owner.service.getItemList(owner.service.app.purchaseItemInfo);
        } else {
            // In that case no request is sent. The reply is built from -1001 with an empty
            // third-party name, sequence 0 and a null list, and resultCode keeps -1001 on the
            // service.
            owner.service.resultCode = -1001;
            CodeMessageVO codeMessage = ErrorMessages.toErrorResult(owner.service.getApplicationContext(), owner.service.resultCode);
            result = ResultBundle.createListBundle("", 0, codeMessage.getCode(),
                    codeMessage.getMessage(), null);
        }
        return result;
    }
}
