/*
 * Holds one user's account fields and three boolean options that are set from int codes. Strings
 * are stored as passed and read back as null until set. The id starts at -1, and each option
 * starts as false.
 */
package io.bolt.mibwallet.Data;

public class UserInfoData {

    /**
     * Starts at -1, so reading -1 means setID was never called, unless the caller passed -1
     * itself.
     */
    private int id = -1;
    private String loginId = null;
    /**
     * Stored and returned as given, with no change; getPassword returns exactly the String that
     * was set.
     */
    private String password = null;
    private String email = null;
    private String language = null;
    private String accessToken = null;
    private String address = null;
    private String idxJoin = null;
    /**
     * These three options can only be set through int setters, while their getters return
     * booleans.
     */
    private boolean isDoubleAuth = false;
    private boolean isFingerPrintLogin = false;
    private boolean isPinCode = false;
    private String pinCodeNumber = null;

    public void setID(int value) {
        id = value;
    }
    public int getID() {
        return id;
    }
    public void setLoginID(String value) { loginId = value; }
    public String getLoginID() { return loginId; }
    public void setPassword(String value) {
        password = value;
    }
    public String getPassword() { return password; }
    public void setEmail(String value) {
        email = value;
    }
    public String getEmail() {
        return email;
    }
    public void setLanguage(String value) {
        language = value;
    }
    public String getLanguage() {
        return language;
    }
    public void setAccessToken(String value) {
        accessToken = value;
    }
    public String getAccessToken() {
        return accessToken;
    }
    public void setAddress(String value) { address = value; }
    public String getAddress() { return address; }
    public void setIdxJoin(String value) {
        idxJoin = value;
    }
    public String getIdxJoin() { return idxJoin; }
    /**
     * An input of 0 stores true, and any other int, such as 1 or -1, stores false.
     */
    public void setIsDoubleAuth(int value) { isDoubleAuth = (value == 0) ? true : false; }
    public boolean getIsDoubleAuth() { return isDoubleAuth; }
    /**
     * Same mapping as setIsDoubleAuth: 0 stores true, and every other value stores false.
     */
    public void setIsFingerPrintLogin(int value) { isFingerPrintLogin = (value == 0) ? true : false; }
    public boolean getIsFingerPrintLogin() { return isFingerPrintLogin; }
    /**
     * 0 stores true and any other value stores false. pinCodeNumber is stored separately and is
     * not cleared by this setter.
     */
    public void setIsPinCode(int value) { isPinCode = (value == 0) ? true : false; }
    public boolean getIsPinCode() { return isPinCode; }
    public void setPinCodeNumber(String value) { pinCodeNumber = value; }
    public String getPinCodeNumber() { return pinCodeNumber; }
}
