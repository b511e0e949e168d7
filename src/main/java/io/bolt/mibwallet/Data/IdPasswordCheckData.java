/*
 * Holds a login id string and an email string, both null until set.
 */
package io.bolt.mibwallet.Data;

public class IdPasswordCheckData {
    private String loginId = null;
    private String email = null;

    public void setLoginID(String id) {
        this.loginId = id;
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
}
