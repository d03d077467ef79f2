/*
 * The answer of an update check, as UpdateChecker.parseUpdateInfo fills it.
 */
package com.sec.android.iap.model;

public class UpdateInfo {
    public String upgrade = "";
    public boolean updateAvailable = false;
    public String downloadUri = "";
    public String guid = "";
    public String version = "";
    public String loadType = "";
    public String contentSize = "";
}
