/*
 * Holds one worker record: three int ids, descriptive Strings, three boolean flags and two
 * timestamp Strings. The class is Serializable. No setter validates its input or affects any other
 * field, so each record is exactly what the caller filled in.
 */
package io.bolt.mibwallet.Data;

import java.io.Serializable;

public class UserWorkerData implements Serializable {

    /**
     * All three ids start at -1, so -1 means the id was never set, unless a caller stored -1
     * itself.
     */
    private int id = -1;
    private int userId = -1;
    private String deviceId = null;
    private String name = null;
    private int walletId = -1;
    /**
     * Kept as text, so any arithmetic on it needs parsing first.
     */
    private String hashRate = null;
    private String status = null;
    /**
     * The three flags default to false and are stored as passed; nothing here makes them depend on
     * each other or on status.
     */
    private boolean isDeleted = false;
    private boolean isOnline = false;
    private boolean isEnabledPush = false;
    private String createdAt = null;
    private String updatedAt = null;

    public void setID(int value) {
        id = value;
    }
    public int getID() {
        return id;
    }
    public void setUserID(int value) {
        userId = value;
    }
    public int getUserID() {
        return userId;
    }
    public void setDeviceID(String value) {
        deviceId = value;
    }
    public String getDeviceID() {
        return deviceId;
    }
    public void setName(String value) {
        name = value;
    }
    public String getName() {
        return name;
    }
    public void setWalletID(int value) {
        walletId = value;
    }
    public int getWalletID() {
        return walletId;
    }
    public void setHashRate(String value) { hashRate = value; }
    public String getHashRate() { return hashRate; }
    public void setStatus(String value) {
        status = value;
    }
    public String getStatus() { return status; }
    public void setIsDeleted(boolean value) {
        isDeleted = value;
    }
    public boolean getIsDeleted() {
        return isDeleted;
    }
    public void setIsOnline(boolean value) {
        isOnline = value;
    }
    public boolean getIsOnline() {
        return isOnline;
    }
    public void setIsEnabledPush(boolean value) {
        isEnabledPush = value;
    }
    public boolean getIsEnabledPush() {
        return isEnabledPush;
    }

    /**
     * Both timestamps are plain Strings with no format enforced.
     */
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
