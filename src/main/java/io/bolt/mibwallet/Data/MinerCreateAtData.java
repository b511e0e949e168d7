/*
 * Holds two Dates, a time zone string and an integer time zone type for one record; the type
 * starts at -1 and the rest start at null.
 */
package io.bolt.mibwallet.Data;

import java.util.Date;

public class MinerCreateAtData {
    private Date date = null;
    private Date dateDay = null;
    private int timeZoneType = -1;
    private String timeZone = null;

    public void setDate(Date date) {
        this.date = date;
    }

    public Date getDate() {
        return this.date;
    }

    public void setTimeZoneType(int type) {
        this.timeZoneType = type;
    }

    public int getTimeZoneType() {
        return this.timeZoneType;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getTimeZone() {
        return this.timeZone;
    }

    /**
     * Stored as the given reference, and no check links dateDay to date.
     */
    public void setDateDay(Date date) {
        this.dateDay = date;
    }

    public Date getDateDay() {
        return this.dateDay;
    }
}
