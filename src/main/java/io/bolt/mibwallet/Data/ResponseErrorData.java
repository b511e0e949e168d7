/*
 * Holds the fields of an error reply: three strings that start at null and three integer codes
 * that start at 0.
 */
package io.bolt.mibwallet.Data;

public class ResponseErrorData {
    private String error = null;
    private String message = null;
    private String code = null;
    /**
     * Because these codes start at 0, a value of 0 cannot be told apart from one that was never
     * set.
     */
    private int errorNumber = 0;
    private int errorCodeSignUpId = 0;
    private int errorCodeSignUpEmail = 0;

    public void setError(String error) {
        this.error = error;
    }

    public String getError() {
        return this.error;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return this.message;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return this.code;
    }

    public void setErrorNumber(int number) {
        this.errorNumber = number;
    }

    public int getErrorNumber() {
        return this.errorNumber;
    }

    public void setErrorCodeSignUpID(int errorCode) {
        this.errorCodeSignUpId = errorCode;
    }

    public int getErrorCodeSignUpId() {
        return this.errorCodeSignUpId;
    }

    public void setErrorCodeSignUpEmail(int errorCode) {
        this.errorCodeSignUpEmail = errorCode;
    }

    /**
     * This getter, spelled getErrorCodeSingUpEmail, returns the value stored by
     * setErrorCodeSignUpEmail.
     */
    public int getErrorCodeSingUpEmail() {
        return this.errorCodeSignUpEmail;
    }

}
