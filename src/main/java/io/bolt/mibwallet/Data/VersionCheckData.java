/*
 * Holds one version-check record: text fields for platform, app kind, display version, change log,
 * download URL and timestamps, plus an int versionNumber. Every setter stores its value as passed.
 */
package io.bolt.mibwallet.Data;

public class VersionCheckData {

    private String platform = null;
    private String appKind = null;
    /**
     * Starts at -1, so until it is set it compares below any non-negative version number.
     */
    private int versionNumber = -1;
    /**
     * Kept apart from versionNumber; nothing here checks that the two describe the same version.
     */
    private String displayVersion = null;
    private String changeLog = null;
    private String downLoadUrl = null;
    private String createdAt = null;
    private String updatedAt = null;

    public void setPlatform(String value) {
        platform = value;
    }
    public String getPlatform() {
        return platform;
    }
    public void setAppKind(String value) {
        appKind = value;
    }
    public String getAppKind() {
        return appKind;
    }
    public void setVersionNumber(int value) {
        versionNumber = value;
    }
    public int getVersionNumber() {
        return versionNumber;
    }
    public void setDisplayVersion(String value) {
        displayVersion = value;
    }
    public String getDisplayVersion() {
        return displayVersion;
    }
    public void setChangeLog(String value) {
        changeLog = value;
    }
    public String getChangeLog() {
        return changeLog;
    }
    /**
     * Stored without any URL validation.
     */
    public void setDownLoadUrl(String value) { downLoadUrl = value; }
    public String getDownLoadUrl() {
        return downLoadUrl;
    }
    public void setCreatedAt(String value) {
        createdAt = value;
    }
    public String getCreatedAt() {
        return createdAt;
    }
    public void setUpdatedAt(String value) {
        updatedAt = value;
    }
    public String getUpdatedAt() {
        return updatedAt;
    }
}
