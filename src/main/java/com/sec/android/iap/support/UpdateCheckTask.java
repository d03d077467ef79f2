/*
 * Runs UpdateChecker.checkUpdate inside NetworkTask's background method and returns its answer;
 * updateChecker has to be assigned before the task runs.
 */
package com.sec.android.iap.support;

import com.sec.android.iap.network.NetworkTask;

/**
 * This class is used to perform the server search for an update in a background thread.
 */
class UpdateCheckTask extends NetworkTask {
    UpdateChecker updateChecker;

    protected UpdateCheckTask() {
        super(null, null);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean runInBackground(final String... params) {
        return updateChecker.checkUpdate();
    }
}
