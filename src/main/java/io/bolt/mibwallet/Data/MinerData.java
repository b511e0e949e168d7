/*
 * Holds one record with the same transaction-named string fields as IncomesData, plus a type
 * string, a MinerCreateAtData for its time values and two boolean flags. Values are kept as given,
 * without parsing. Unlike IncomesData, it is not Serializable and keeps no transaction id,
 * timestamp or dates of its own, so its times live only in the nested object.
 */
package io.bolt.mibwallet.Data;

public class MinerData {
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
    private String amount = null;
    private String type = null;
    /**
     * Null until set, so reading dates through getMinerCreateAtData() before then throws a
     * NullPointerException. Once set, the object is shared by reference, so changes are seen by
     * every holder.
     */
    private MinerCreateAtData minerCreateAtData = null;
    /**
     * Both flags start false and change only through their setters.
     */
    private boolean header = false;
    private boolean changeView = false;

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

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getAmount() {
        return this.amount;
    }

    /**
     * Accepts any string, including null, with no check against a fixed set of types.
     */
    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return this.type;
    }

    public void setMinerCreateAtData(MinerCreateAtData data) {
        this.minerCreateAtData = data;
    }

    public MinerCreateAtData getMinerCreateAtData() {
        return this.minerCreateAtData;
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



}
