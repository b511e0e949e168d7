/*
 * Holds five configuration values as plain fields: four URL strings and one PoolUrlData, all null
 * until their setters run.
 */
package io.bolt.mibwallet.Data;

public class ApiData {
    private String termsUrl = null;
    private String mibGoUrl = null;
    private String devUrl = null;
    private String liveUrl = null;
    private PoolUrlData poolUrlData = null;

    public void setTermsUrl(String url) {
        this.termsUrl = url;
    }

    public String getTermsUrl() {
        return this.termsUrl;
    }

    public void setMibGoUrl(String url) {
        this.mibGoUrl = url;
    }

    public String getMibGoUrl() {
        return this.mibGoUrl;
    }

    public void setDevUrl(String url) {
        this.devUrl = url;
    }

    public String getDevUrl() {
        return this.devUrl;
    }

    public void setLiveUrl(String url) {
        this.liveUrl = url;
    }

    public String getLiveUrl() {
        return this.liveUrl;
    }

    /**
     * The setter is named setPoolListData but fills the field that getPoolUrlData reads, and it
     * stores the object by reference, not a copy.
     */
    public void setPoolListData(PoolUrlData data) {
        this.poolUrlData = data;
    }

    public PoolUrlData getPoolUrlData() {
        return this.poolUrlData;
    }
}
