/*
 * Has the same shape as TransactionData: separate mutable fields, each with its own setter and
 * getter, and no method that touches another field. The one difference is timestamp, which is an
 * int here instead of a String. Unset Strings read back as null and numbers as 0. Value and fee
 * each have a text copy and a numeric copy that the class never reconciles, so callers must set
 * both. The class is Serializable, so all fields, including the two flags, travel with the object.
 */
package io.bolt.mibwallet.Data;

import java.io.Serializable;

public class TransactionMinerData implements Serializable {

    private int transactionTotal = 0;
    private String gas = null;
    private String gasPrice = null;
    private int transactionIndex = 0;
    private String value = null;
    /**
     * Numeric copy of value as an int; it is not derived from value and stays 0 until set.
     */
    private int valueNumber = 0;
    private String gasUsed = null;
    private String fee = null;
    /**
     * Numeric copy of fee as a double; setting fee leaves it unchanged.
     */
    private double feeNumber = 0;
    private String blockHash = null;
    /**
     * An int, so its largest possible value is 2147483647.
     */
    private int blockNumber = 0;
    private String from = null;
    private String hash = null;
    private String input = null;
    private int nonce = 0;
    private String signatureR = null;
    private String signatureS = null;
    private String to = null;
    private String signatureV = null;
    /**
     * Held as an int, so it cannot go beyond 2147483647; a String timestamp from TransactionData
     * has to be parsed before it can be stored here.
     */
    private int timestamp = 0;
    /**
     * Stored as passed with no range check; the spelling statue carries through to setStatue and
     * getStatue.
     */
    private int statue = 0;
    private String contractAddress = null;
    private int cumulativeGasUsed = 0;
    /**
     * Both flags default to false and nothing here reads them; only the code that sets them gives
     * them meaning.
     */
    private boolean isHeader = false;
    private boolean isChangeView = false;

    public void setTransactionTotal(int value) {
        transactionTotal = value;
    }
    public int getTransactionTotal() {
        return transactionTotal;
    }
    public void setGas(String value) {
        gas = value;
    }
    public String getGas() {
        return gas;
    }
    public void setGasPrice(String value) {
        gasPrice = value;
    }
    public String getGasPrice() {
        return gasPrice;
    }
    public void setTransactionIndex(int value) {
        transactionIndex = value;
    }
    public int getTransactionIndex() {
        return transactionIndex;
    }
    public void setValue(String price) { value = price; }
    public String getValue() { return value; }
    public void setValueNumber(int price) { valueNumber = price; }
    public int getValueNumber() { return valueNumber; }
    public void setGasUsed(String value) {
        gasUsed = value;
    }
    public String getGasUsed() {
        return gasUsed;
    }
    public void setFee(String value) {
        fee = value;
    }
    public String getFee() { return fee; }
    public void setFeeNumber(double value) {
        feeNumber = value;
    }
    public double getFeeNumber() { return feeNumber; }
    public void setBlockHash(String value) {
        blockHash = value;
    }
    public String getBlockHash() {
        return blockHash;
    }
    public void setBlockNumber(int value) {
        blockNumber = value;
    }
    public int getBlockNumber() {
        return blockNumber;
    }
    public void setFrom(String value) {
        from = value;
    }
    public String getFrom() {
        return from;
    }

    public void setHash(String value) {
        hash = value;
    }
    public String getHash() {
        return hash;
    }
    public void setInput(String value) {
        input = value;
    }
    public String getInput() {
        return input;
    }
    public void setNonce(int value) {
        nonce = value;
    }
    public int getNonce() {
        return nonce;
    }
    /**
     * The R, S and V accessors map onto the signatureR, signatureS and signatureV fields.
     */
    public void setR(String value) {
        signatureR = value;
    }
    public String getR() {
        return signatureR;
    }
    public void setS(String value) { signatureS = value; }
    public String getS() { return signatureS; }
    public void setV(String value) { signatureV = value; }
    public String getV() { return signatureV; }
    public void setTo(String value) { to = value; }
    public String getTo() { return to; }
    /**
     * Takes an int, so a text timestamp must be converted before it is passed in.
     */
    public void setTimestamp(int value) {
        timestamp = value;
    }
    public int getTimestamp() {
        return timestamp;
    }
    public void setStatue(int value) { statue = value; }
    public int getStatue() { return statue; }
    public void setContractAddress(String value) { contractAddress = value; }
    public String getContractAddress() { return contractAddress; }
    public void setCumulativeGasUsed(int value) { cumulativeGasUsed = value; }
    public int getCumulativeGasUsed() { return cumulativeGasUsed; }

    public void setIsHeader(boolean value) { isHeader = value; }
    public boolean getIsHeader() { return isHeader; }
    public void setIsChangeView(boolean value) { isChangeView = value; }
    public boolean getIsChangeView() { return isChangeView; }
}
