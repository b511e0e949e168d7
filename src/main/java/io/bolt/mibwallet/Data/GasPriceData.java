/*
 * Holds fields named after the jsonrpc, id and result members of a JSON-RPC reply, with id
 * starting at 0 and the strings at null.
 */
package io.bolt.mibwallet.Data;

public class GasPriceData {
    private String jsonRpc = null;
    private int id = 0;
    private String result = null;
    private String rawValue = null;

    public void setJsonRpc(String jsonRpc) {
        this.jsonRpc = jsonRpc;
    }

    public String getJsonRpc() {
        return this.jsonRpc;
    }

    public void setID(int id) {
        this.id = id;
    }

    public int getID() {
        return this.id;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getResult() {
        return this.result;
    }
}
