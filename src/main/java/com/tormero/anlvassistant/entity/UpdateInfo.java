/*
 * Plain holder of the update answer, read by UpdateManager to decide on, describe and verify an
 * upgrade.
 */
package com.tormero.anlvassistant.entity;

/**
 * The newest app version as user/update describes it (filled by update.UpdateInfoParser).
 * versionCode is kept as the server's text; md5 is the apk's hex MD5.
 */
public class UpdateInfo {
    /**
     * Empty means no update is offered; its last path segment names the downloaded file.
     */
    private String apkUrl;
    private String appName;
    /**
     * UpdateManager trims and parses it; null or non-numeric text counts as -1, so no update is
     * offered.
     */
    private String versionCode;
    private String versionName;
    private String changeLog;
    /**
     * Null or empty never matches a computed digest, so the download then fails verification.
     */
    private String md5;
    private String updateTips;
    /**
     * When true, the dialog cannot be cancelled, has no put-off button, and comes back after a
     * failed download.
     */
    private boolean forceUpgrade;

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getChangeLog() {
        return changeLog;
    }

    public void setChangeLog(String changeLog) {
        this.changeLog = changeLog;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getUpdateTips() {
        return updateTips;
    }

    public void setUpdateTips(String updateTips) {
        this.updateTips = updateTips;
    }

    public boolean isForceUpgrade() {
        return forceUpgrade;
    }

    public void setForceUpgrade(boolean forceUpgrade) {
        this.forceUpgrade = forceUpgrade;
    }
}
