/*
 * Holds a user's profile fields, setting flags and wallet list, and implements Serializable so the
 * whole object can be passed between components. Every field changes through its own setter with
 * no checks: id starts at -1, the flags at false and the rest at null.
 */
package io.bolt.mibwallet.Data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializing succeeds only if every UserWalletData in the list is itself Serializable. With no
 * serialVersionUID declared, changing the class shape also stops older serialized copies from
 * reading back.
 */
public class LoginSuccessUserData implements Serializable {
    private int id = -1;
    private String loginId = null;
    private String email = null;
    private String name = null;
    private String language = null;
    private String currency = null;
    private boolean pinCodeEnabled = false;
    private boolean fingerPointLoginEnabled = false;
    private boolean confirmed = false;
    /**
     * Both dates are kept as the strings given, with no parsing or format check.
     */
    private String createdAt = null;
    private String updatedAt = null;
    private ArrayList<UserWalletData> userWalletData = null;

    public void setID(int id) {
        this.id = id;
    }

    public int getID() {
        return this.id;
    }

    public void setLoginID(String loginId) {
        this.loginId = loginId;
    }

    public String getLoginID() {
        return this.loginId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return this.email;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getLanguage() {
        return this.language;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCurrency() {
        return this.currency;
    }

    public void setIsEnabledPinCode(boolean status) {
        this.pinCodeEnabled = status;
    }

    public boolean getIsEnabledPinCode() {
        return this.pinCodeEnabled;
    }

    public void setIsEnabledFingerPointLogin(boolean status) {
        this.fingerPointLoginEnabled = status;
    }

    public boolean getIsEnabledFingerPointLogin() {
        return this.fingerPointLoginEnabled;
    }

    public void setIsConfirmed(boolean status) {
        this.confirmed = status;
    }

    public boolean getIsConfirmed() {
        return this.confirmed;
    }

    public void setCreatedAt(String date) {
        this.createdAt = date;
    }

    public String getCreatedAt() {
        return this.createdAt;
    }

    public void setUpdatedAt(String date) {
        this.updatedAt = date;
    }

    public String getUpdatedAt() {
        return this.updatedAt;
    }

    /**
     * Stores and returns the list itself, not a copy, so edits made through either reference show
     * up in the other.
     */
    public void setUserWalletData(ArrayList<UserWalletData> data) {
        this.userWalletData = data;
    }

    public ArrayList<UserWalletData> getUserWalletData() {
        return this.userWalletData;
    }
}
