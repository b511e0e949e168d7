/*
 * Holds one transaction record as separate mutable fields, each with its own setter and getter. No
 * method touches any field but its own, so calls may come in any order and the last value set
 * wins. Unset String fields read back as null and numeric fields as 0. Value and fee are each kept
 * twice, once as text and once as a number, and nothing here keeps the two copies in step, so
 * callers must set both. The class is Serializable, so every field, including the two boolean
 * flags, travels with the object when it is serialized.
 */
package io.bolt.mibwallet.Data;

import java.io.Serializable;

public class TransactionData implements Serializable {

    private int transactionTotal = 0;
    private String gas = null;
    private String gasPrice = null;
    private int transactionIndex = 0;
    private String value = null;
    /**
     * Numeric copy of value, held as an int, so it holds whole numbers only; setValue never
     * updates it.
     */
    private int valueNumber = 0;
    private String gasUsed = null;
    private String fee = null;
    /**
     * Numeric copy of fee, held as a double; setFee leaves it unchanged, so it stays 0 until
     * setFeeNumber is called.
     */
    private double feeNumber = 0;
    private String blockHash = null;
    /**
     * Held as an int, so the largest block number it can hold is 2147483647.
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
     * Held as a String here, while TransactionMinerData holds the same field as an int, so moving
     * data between the two classes needs a conversion.
     */
    private String timestamp = null;
    /**
     * Stored exactly as passed; nothing in this class checks the value or gives it meaning.
     */
    private int statue = 0;
    private String contractAddress = null;
    private int cumulativeGasUsed = 0;
    /**
     * These two flags default to false and nothing in this class reads them, so whatever they mean
     * is decided by the code that sets them.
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
     * The R, S and V accessors read and write the signatureR, signatureS and signatureV fields,
     * even though their names are shorter than the field names.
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
    public void setTimestamp(String value) {
        timestamp = value;
    }
    public String getTimestamp() {
        return timestamp;
    }
    /**
     * The spelling statue must be kept in callers, since it is both the field name and the
     * accessor name.
     */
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
