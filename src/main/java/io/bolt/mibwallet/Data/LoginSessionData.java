/*
 * Holds a token type, an expiry value, an access token and a refresh token, and is Serializable so
 * the whole object can be passed between components.
 */
package io.bolt.mibwallet.Data;

import java.io.Serializable;

public class LoginSessionData implements Serializable {
    private String tokenType = null;
    /**
     * Starts at -1, so reading it before setExpiresIn is called returns -1 rather than 0; this
     * class sets no unit for the value.
     */
    private int expiresIn = -1;
    private String accessToken = null;
    private String refreshToken = null;

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public String getTokenType() {
        return this.tokenType;
    }

    public void setExpiresIn(int expiresIn) {
        this.expiresIn = expiresIn;
    }

    public int getExpiresIn() {
        return this.expiresIn;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return this.accessToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getRefreshToken() {
        return this.refreshToken;
    }
}
