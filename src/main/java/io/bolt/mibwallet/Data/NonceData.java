/*
 * Holds three integer nonce counts, each starting at 0.
 */
package io.bolt.mibwallet.Data;

public class NonceData {
    private int addressNonce = 0;
    private int txpoolNonce = 0;
    private int totalNonce = 0;

    public void setAddressNonce(int nonce) {
        this.addressNonce = nonce;
    }

    public int getAddressNonce() {
        return this.addressNonce;
    }

    public void setTxpoolNonce(int nonce) {
        this.txpoolNonce = nonce;
    }

    public int getTxpoolNonce() {
        return this.txpoolNonce;
    }

    /**
     * totalNonce is stored as set, not computed from addressNonce and txpoolNonce, so callers must
     * keep the three consistent.
     */
    public void setTotalNonce(int nonce) {
        this.totalNonce = nonce;
    }

    public int getTotalNonce() {
        return this.totalNonce;
    }

}
