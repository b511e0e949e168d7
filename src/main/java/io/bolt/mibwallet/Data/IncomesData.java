/*
 * Holds one transaction record as string fields named after the members of an Ethereum JSON-RPC
 * transaction, plus an id, an amount, a timestamp, two boolean flags and two dates. Every value is
 * stored as given, with no parsing or checks, so whether a number is hex or decimal text depends
 * on the caller. Because it implements Serializable, the whole record can pass through Java
 * serialization, for example as an Android Intent extra. All its fields are Strings, booleans or
 * Dates, which serialize by default.
 */
package io.bolt.mibwallet.Data;

import java.io.Serializable;
import java.util.Date;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape. Adding or removing a
 * member changes it, and earlier serialized copies then no longer read back.
 */
public class IncomesData implements Serializable {
    private String blockHash = null;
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
    private String status = null;
    private String transactionId = null;
    private String amount = null;
    private String timeStamp = null;
    /**
     * Both flags start false and change only through setIsHeader and setIsChangeView.
     */
    private boolean header = false;
    private boolean changeView = false;
    /**
     * dateDay and date are independent; nothing here derives one from the other.
     */
    private Date dateDay = null;
    private Date date = null;


    public void setBlockHash(String hash) {
        this.blockHash = hash;
    }

    public String getBlockHash() {
        return this.blockHash;
    }

    public void setBlockNumber(String number) {
        this.blockNumber = number;
    }

    public String getBlockNumber() {
        return this.blockNumber;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getFrom() {
        return this.from;
    }

    public void setGas(String gas) {
        this.gas = gas;
    }

    public String getGas() {
        return this.gas;
    }

    public void setGasPrice(String price) {
        this.gasPrice = price;
    }

    public String getGasPrice() {
        return this.gasPrice;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getHash() {
        return this.hash;
    }

    public void setInput(String input) {
        this.input = input;
    }

    public String getInput() {
        return this.input;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getNonce() {
        return this.nonce;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getTo() {
        return this.to;
    }

    public void setTransactionIndex(String index) {
        this.transactionIndex = index;
    }

    public String getTransactionIndex() {
        return this.transactionIndex;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

    /**
     * The v, r and s accessors read and write the signatureV, signatureR and signatureS fields.
     */
    public void setV(String v) {
        this.signatureV = v;
    }

    public String getV() {
        return this.signatureV;
    }

    public void setR(String r) {
        this.signatureR = r;
    }

    public String getR() {
        return this.signatureR;
    }

    public void setS(String s) {
        this.signatureS = s;
    }

    public String getS() {
        return this.signatureS;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return this.status;
    }

    public void setTransactionID(String id) {
        this.transactionId = id;
    }

    public String getTransactionID() {
        return this.transactionId;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getAmount() {
        return this.amount;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getTimeStamp() {
        return this.timeStamp;
    }

    public void setIsHeader(boolean isHeader) {
        this.header = isHeader;
    }

    public boolean getIsHeader() {
        return this.header;
    }

    public void setIsChangeView(boolean isChange) {
        this.changeView = isChange;
    }

    public boolean getIsChangeView() {
        return this.changeView;
    }

    public void setDateDay(Date d) {
        this.dateDay = d;
    }

    /**
     * Returns the stored Date itself, not a copy, so changing the returned Date changes this
     * record too.
     */
    public Date getDateDay() {
        return this.dateDay;
    }

    public void setDate(Date d) {
        this.date = d;
    }

    public Date getDate() {
        return this.date;
    }
}
