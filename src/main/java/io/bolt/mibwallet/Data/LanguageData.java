/*
 * Pairs a language string with a selected flag that starts false; setting the flag here does not
 * touch other entries.
 */
package io.bolt.mibwallet.Data;

public class LanguageData {
    private String language = null;
    private boolean selected = false;

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getLanguage() {
        return this.language;
    }

    public void setIsSelect(boolean status) {
        this.selected = status;
    }

    public boolean getIsSelect() {
        return this.selected;
    }
}
