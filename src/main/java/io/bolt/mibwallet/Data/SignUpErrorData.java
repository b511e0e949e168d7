/*
 * Holds four independent error flags for the login id, email, password and PIN, all starting
 * false. Several can be true at once, and nothing in the class resets them.
 */
package io.bolt.mibwallet.Data;

public class SignUpErrorData {
    private boolean errorLoginId = false;
    private boolean errorEmail = false;
    private boolean errorPassword = false;
    private boolean errorPin = false;

    public void setErrorLoginID(boolean isError) {
        this.errorLoginId = isError;
    }

    public boolean getErrorLoginID() {
        return this.errorLoginId;
    }

    public void setErrorEmail(boolean isError) {
        this.errorEmail = isError;
    }

    public boolean getErrorEmail() {
        return this.errorEmail;
    }

    public void setErrorPassword(boolean isError) {
        this.errorPassword = isError;
    }

    public boolean getErrorPassword() {
        return this.errorPassword;
    }

    public void setErrorPin(boolean isError) {
        this.errorPin = isError;
    }

    public boolean getErrorPin() {
        return this.errorPin;
    }

}
