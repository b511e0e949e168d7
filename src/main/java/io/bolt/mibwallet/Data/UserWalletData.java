/*
 * Holds one wallet record as an int id and several Strings, and is Serializable. Each setter
 * stores its value unchecked.
 */
package io.bolt.mibwallet.Data;

import java.io.Serializable;

public class UserWalletData implements Serializable {

    /**
     * Starts at -1, so -1 shows that setID was never called, unless -1 was passed.
     */
    private int    id = -1;
    private String address = null;
    private String createdAt = null;
    private String updatedAt = null;
    /**
     * balance and balanceNodeSrv are two separate Strings; nothing here relates them or keeps them
     * equal.
     */
    private String balance = null;
    private String balanceNodeSrv = null;

    public void setID(int value) {
        id = value;
    }
    public int getID() {
        return id;
    }
    public void setAddress(String value) { address = value; }
    public String getAddress() { return address; }
    public void setCreatedAt(String value) {
        createdAt = value;
    }
    public String getCreatedAt() { return createdAt; }
    public void setUpdatedAt(String value) {
        updatedAt = value;
    }
    public String getUpdatedAt() {
        return updatedAt;
    }
    public void setBalance(String value) {
        balance = value;
    }
    public String getBalance() {
        return balance;
    }
    public void setBalanceNodeSrv(String value) { balanceNodeSrv = value; }
    public String getBalanceNodeSrv() { return balanceNodeSrv; }
}
