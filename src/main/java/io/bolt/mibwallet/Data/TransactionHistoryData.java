/*
 * Holds one transaction record entirely as Strings, with one setter and one getter per field and
 * no link between fields. Values are stored as given and never parsed, so number-like fields such
 * as blockNumber, nonce, gas and transactionIndex keep whatever text the caller supplies. Any
 * field that was never set reads back as null. Unlike TransactionData and WalletData, this class
 * does not implement Serializable.
 */
package io.bolt.mibwallet.Data;

public class TransactionHistoryData {

    private String blockHash = null;
    /**
     * Text, not a number, so any numeric comparison or sorting must parse it first.
     */
    private String blockNumber = null;
    private String from = null;
    private String gas = null;
    private String gasPrice = null;
    private String hash = null;
    private String input = null;
    private String nonce = null;
    private String to = null;
    private String transactionIndex = null;
    private String value = null;
    private String signatureV = null;
    private String signatureR = null;
    private String signatureS = null;
    /**
     * Named status here, while TransactionData uses statue as an int, so the two classes are not
     * interchangeable field for field.
     */
    private String status = null;
    private String amount = null;
    private String type = null;
    private String date = null;
    /**
     * Held as a String here, while WalletCreateAtData holds timeZoneType as an int that starts at
     * -1.
     */
    private String timeZoneType = null;
    private String timeZone = null;

    public void setBlockHash(String value) {
        blockHash = value;
    }
    public String getBlockHash() {
        return blockHash;
    }
    public void setBlockNumber(String value) {
        blockNumber = value;
    }
    public String getBlockNumber() {
        return blockNumber;
    }
    public void setFrom(String value) { from = value; }
    public String getFrom() {
        return from;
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
    public void setNonce(String value) {
        nonce = value;
    }
    public String getNonce() {
        return nonce;
    }
    public void setTo(String value) { to = value; }
    public String getTo() {
        return to;
    }
    public void setTransactionIndex(String value) {
        transactionIndex = value;
    }
    public String getTransactionIndex() {
        return transactionIndex;
    }
    /**
     * this.value is needed because the parameter has the same name as the field and would
     * otherwise hide it.
     */
    public void setValue(String value) {
        this.value = value;
    }
    public String getValue() {
        return value;
    }
    /**
     * setV, setR and setS store into the signatureV, signatureR and signatureS fields.
     */
    public void setV(String value) {
        signatureV = value;
    }
    public String getV() {
        return signatureV;
    }
    public void setR(String value) {
        signatureR = value;
    }
    public String getR() {
        return signatureR;
    }
    public void setS(String value) {
        signatureS = value;
    }
    public String getS() {
        return signatureS;
    }
    public void setStatus(String value) {
        status = value;
    }
    public String getStatus() {
        return status;
    }
    public void setAmount(String value) {
        amount = value;
    }
    public String getAmount() {
        return amount;
    }
    public void setType(String value) {
        type = value;
    }
    public String getType() {
        return type;
    }
    public void setDate(String value) { date = value; }
    public String getDate() { return date; }
    public void setTimeZoneType(String value) { timeZoneType = value; }
    public String getTimeZoneType() { return timeZoneType; }
    public void setTimeZone(String value) { timeZone = value; }
    public String getTimeZone() { return timeZone; }
}
