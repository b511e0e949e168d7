/*
 * Holds a user's id and email as plain Strings, both null until set; the setter is named setID
 * while the getter is named getId.
 */
package io.bolt.mibwallet.Data;

public class UserInformationData {

    private String id = null;
    private String email = null;

    public void setID(String value) {
        id = value;
    }
    public String getId() {
        return id;
    }
    public void setEmail(String value) {
        email = value;
    }
    public String getEmail() {
        return email;
    }
}
