/*
 * A Callable run on a worker thread by ServiceStub.getItemsInbox; it fetches the inbox for the
 * request fields already stored on the application.
 */
package com.sec.android.iap.service;

import android.os.Bundle;

import java.util.concurrent.Callable;

class InboxTask implements Callable {
    final ServiceStub owner;

    InboxTask(ServiceStub owner) {
        this.owner = owner;
    }

    public Bundle call() {
        return fetchInbox();
    }

    public Bundle fetchInbox() {
        return owner.service.getItemsInbox(owner.service.app.purchaseItemInfo);
    }
}
