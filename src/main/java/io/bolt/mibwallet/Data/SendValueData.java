/*
 * Wraps one string, valueInfo, which stays null until setValueInfo is called.
 */
package io.bolt.mibwallet.Data;

public class SendValueData {
    private String valueInfo = null;

    public void setValueInfo(String valueInfo) {
        this.valueInfo = valueInfo;
    }

    public String getValueInfo() {
        return this.valueInfo;
    }
}
