/*
 * Holds the date information for one wallet transaction: two Dates, an int time zone type and a
 * time zone String. The class is Serializable, so it can be stored inside WalletData and
 * serialized with it.
 */
package io.bolt.mibwallet.Data;

import java.io.Serializable;
import java.util.Date;

public class WalletCreateAtData implements Serializable {

    /**
     * The setters keep the Date reference they are given, so changing that Date object later also
     * changes what the getters return.
     */
    private Date date = null;
    private Date dateDay = null;
    /**
     * Starts at -1 until it is set.
     */
    private int timeZoneType = -1;
    private String timeZone = null;

    public void setDate(Date value) {
        date = value;
    }
    public Date getDate() { return date; }
    public void setTimeZoneType(int value) { timeZoneType = value; }
    public int getTimeZoneType() { return timeZoneType; }
    public void setTimeZone(String value) { timeZone = value; }
    public String getTimeZone() { return timeZone; }
    public void setDateDay(Date value) { dateDay = value; }
    public Date getDateDay() { return dateDay; }
}
