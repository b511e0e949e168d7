/*
 * Pairs a country string and a currency string with a selected flag that starts false.
 */
package io.bolt.mibwallet.Data;

public class CurrencyData {
    private String country = null;
    private String currency = null;
    private boolean selected = false;

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountry() {
        return this.country;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCurrency() {
        return this.currency;
    }

    /**
     * Only this object's flag changes; nothing here clears the flag on other entries in a list.
     */
    public void setIsSelect(boolean status) {
        this.selected = status;
    }

    public boolean getIsSelect() {
        return this.selected;
    }
}
