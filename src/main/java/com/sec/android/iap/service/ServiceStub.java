/*
 * The binder that IAPService.onBind hands to clients. Each request method reloads the application
 * object, writes the call's parameters into its shared purchaseItemInfo, then submits a task class
 * to a new single-thread executor. It blocks on the Future, so the client gets its result
 * synchronously. The tasks read their parameters back from that shared object instead of receiving
 * them as arguments.
 */
package com.sec.android.iap.service;

import android.os.Bundle;

import com.sec.android.iap.IAPApplication;
import com.sec.android.iap.IAPServiceCallback;
import com.sec.android.iap.IAPServiceInterface;
import com.sec.android.iap.network.response.vo.CodeMessageVO;
import com.sec.android.iap.support.ErrorMessages;
import com.sec.android.iap.support.ResultBundle;
import com.sec.android.iap.util.IapLogger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

class ServiceStub extends IAPServiceInterface {
    final IAPService service;

    ServiceStub(IAPService service) {
        super();
        this.service = service;
    }

	@Override
	public boolean registerCallback(IAPServiceCallback callback,
			Bundle bundle) {
		// Null is refused without touching the list; otherwise the result is whatever
		// RemoteCallbackList.register returns.
		return callback != null && service.callbacks.register(callback);
	}

	@Override
	public Bundle init2(int developerFlag) {
        IapLogger.debug(IAPService.logTag, "init()" + developerFlag);
        try {
            // Loaded here because the service's request methods read app, and nothing else sets
            // it.
            service.app = (IAPApplication) service.getApplicationContext();
            service.app.purchaseItemInfo.setDeveloperFlag(service
                    .resolveDeveloperFlag(developerFlag));
            // With this reset, a failed init reports -1000 unless InitTask stores -1001; 0 is set
            // only after the task returns true.
            service.resultCode = -1000;

            ExecutorService exec = Executors.newSingleThreadExecutor();
            Boolean result = false;
            Future<Boolean> task = exec.submit(new InitTask(this));
            // Blocks this binder thread until InitTask finishes, including any token waits of up
            // to 5 seconds each.
            result = task.get();

            if (result) {
                IapLogger.info(IAPService.logTag, "init() success");
                service.resultCode = 0;
            } else {
                IapLogger.error(IAPService.logTag, "init() fail");
            }

        } catch (Exception e) {
            IapLogger.error(IAPService.logTag, "init() exception!!!");
            e.printStackTrace();
        }

        // Even after an exception from the task, a status bundle is built from whatever resultCode
        // holds.
        CodeMessageVO result = ErrorMessages.toErrorResult(service.getApplicationContext(), service.resultCode);
        return ResultBundle.createStatusBundle(result.getCode(), result.getMessage());
    }

	@Override
	public Bundle getItemList2(int developerFlag, String thirdPartyName,
			String itemGroupId, int startNum, int endNum, String itemType) {
		IapLogger.debug(IAPService.logTag, "getItemList()" + developerFlag);
		try {
			service.app = (IAPApplication) service.getApplicationContext();
			service.app.purchaseItemInfo.setDeveloperFlag(service
					.resolveDeveloperFlag(developerFlag));
			service.app.purchaseItemInfo.setThirdPartyName(thirdPartyName);
			// The transaction id is reset and the item fields are overwritten before the task
			// reads them back.
			service.app.purchaseItemInfo.setTransactionId(0);
			service.app.purchaseItemInfo.setItemGroupId(itemGroupId);
			service.app.purchaseItemInfo.setStartNum(startNum);
			service.app.purchaseItemInfo.setEndNum(endNum);
			service.app.purchaseItemInfo.setItemType(itemType);

			ExecutorService exec = Executors.newSingleThreadExecutor();
			Future<Bundle> task = exec.submit(new ItemListTask(this));
			// Any exception, including one thrown inside the task and wrapped by Future.get, makes
			// this call return null instead of a bundle.
			return task.get();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public Bundle getItemsInbox(String thirdPartyName, String itemGroupId,
			int startNum, int endNum, String startDate, String endDate) {
		try {
			service.app = (IAPApplication) service.getApplicationContext();
			// The developer flag is not set here, so the request sends whatever value
			// purchaseItemInfo already holds.
			service.app.purchaseItemInfo.setThirdPartyName(thirdPartyName);
			service.app.purchaseItemInfo.setTransactionId(0);
			service.app.purchaseItemInfo.setItemGroupId(itemGroupId);
			service.app.purchaseItemInfo.setStartNum(startNum);
			service.app.purchaseItemInfo.setEndNum(endNum);
			service.app.purchaseItemInfo.setStartDate(startDate);
			service.app.purchaseItemInfo.setEndDate(endDate);

			ExecutorService exec = Executors.newSingleThreadExecutor();
			Future<Bundle> task = exec.submit(new InboxTask(this));
			return task.get();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public boolean unregisterCallback(IAPServiceCallback callback) {
        boolean result = false;
        // A null callback returns false without calling the list.
        if (callback != null) {
            IapLogger.debugIfEnabled(IAPService.logTag, "callback unregister:" + callback.toString());
            result = service.callbacks.unregister(callback);
        }
        return result;
	}
}
