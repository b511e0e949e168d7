/*
 * Holds up to five address strings in fixed slots IP1 to IP5, each null until set. There is no
 * list form, so adding a slot means adding a new field and a setter and getter pair.
 */
package io.bolt.mibwallet.Data;

public class PoolUrlData {
    private String ip1 = null;
    private String ip2 = null;
    private String ip3 = null;
    private String ip4 = null;
    private String ip5 = null;

    public void setIP1(String ip) {
        this.ip1 = ip;
    }

    public String getIP1() {
        return this.ip1;
    }

    public void setIP2(String ip) {
        this.ip2 = ip;
    }

    public String getIP2() {
        return this.ip2;
    }

    public void setIP3(String ip) {
        this.ip3 = ip;
    }

    public String getIP3() {
        return this.ip3;
    }

    public void setIP4(String ip) {
        this.ip4 = ip;
    }

    public String getIP4() {
        return this.ip4;
    }

    public void setIP5(String ip) {
        this.ip5 = ip;
    }

    public String getIP5() {
        return this.ip5;
    }
}
