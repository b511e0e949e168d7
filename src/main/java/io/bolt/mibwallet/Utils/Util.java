/*
 * Static helpers for the wallet screens. They validate email and password-style text, turn amounts
 * from Convert into display strings with US separators, and move between epoch timestamps, Date
 * objects and date strings. They also wrap AES256Chiper encode and decode so failures come back as
 * null, and hold InputFilter instances that reject typed characters. The methods keep no state:
 * each call builds its own Pattern, formatter or Calendar, and callers attach the public static
 * filters to their fields. Timestamp inputs are epoch seconds, except in changeDate, which reads
 * milliseconds.
 */
package io.bolt.mibwallet.Utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;

import io.bolt.mibwallet.ConvertUtil.Convert;
import io.bolt.mibwallet.Data.TransactionData;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class Util {

    public static boolean checkEmail(String email) {
        final String REGEX = "^([_a-zA-Z0-9-\\.]+)@([a-zA-Z0-9-]+\\.)+([a-zA-Z])+$";
        Pattern pattern = Pattern.compile(REGEX);
        // A null email makes Pattern.matcher throw NullPointerException.
        Matcher matcher = pattern.matcher(email);
        boolean isValid = matcher.matches();

        MibLog.d("checkEmail : " + isValid);
        return isValid;
    }

    public static boolean textValidate(String msg) {
        // The string must be 8 to 18 characters, using only ASCII letters, digits and the listed
        // symbols: "abcd1234" passes, "abc 1234" fails on the space and "abc123" fails on length.
        String ps = "^[a-zA-Z0-9!@.#$%^&*?_~]{8,18}$";
        Pattern pattern = Pattern.compile(ps);
        Matcher matcher = pattern.matcher(msg);
        return matcher.matches();
    }

    /**
     * Null or empty input gives null, not an empty string.
     */
    private static String replaceCommaWithDot(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }

        // Every comma becomes a dot, so a locale decimal such as "0,5" turns into "0.5" before
        // parsing.
        if (text.contains(",")){
            return text.replace(",", ".");
        } else {
            return text;
        }
    }

    /**
     * The Convert result is turned into a double and rounded half-up to 8 places, then printed
     * with thousands grouping and trailing zeros dropped; a converted 1234.5 gives "1,234.5", and
     * any exception along the way yields "".
     */
    public static String mibConvert(String jaden) {
        try {
            Double mib = Double.parseDouble(String.valueOf(Convert.fromJaden(replaceCommaWithDot(jaden), Convert.Unit.MIB)));
            // %.8f rounds to eight places, e.g. 0.123456789 becomes 0.12345679.
            Double reformat = Double.parseDouble(replaceCommaWithDot(String.format(Locale.US, "%.8f", mib)));

            DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
            // The instance only decides whether the DecimalFormat branch runs; any other
            // NumberFormat subclass falls through to the empty result.
            NumberFormat format = NumberFormat.getInstance();

            if (format instanceof DecimalFormat) {
                // The pattern allows up to nine fraction digits but forces none, so 2.0 prints as
                // "2".
                DecimalFormat decimalFormat = new DecimalFormat("#,###.#########", otherSymbols);
                return decimalFormat.format(reformat);
            }
        } catch (Exception e){
        }
        return "";
    }

    /**
     * This follows the same steps as mibConvert but rounds to two places: 1234.567 becomes
     * "1234.57" after %.2f and then "1,234.57" after grouping.
     */
    public static String mibSendReceiveConvert(String jaden) {
        try {
            Double mib = Double.parseDouble(String.valueOf(Convert.fromJaden(replaceCommaWithDot(jaden), Convert.Unit.MIB)));
            Double reformat = Double.parseDouble(replaceCommaWithDot(String.format(Locale.US, "%.2f", mib)));

            DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
            NumberFormat format = NumberFormat.getInstance();

            if (format instanceof DecimalFormat) {
                DecimalFormat decimalFormat = new DecimalFormat("#,###.##", otherSymbols);
                return decimalFormat.format(reformat);
            }
        } catch (Exception e){
        }
        return "";
    }

    /**
     * Unlike the two methods above, empty input returns null, commas are not rewritten, and the
     * output has no grouping, e.g. 1234.567 gives "1234.57".
     */
    public static String convertTwoDecimalPlaces(String jaden) {

        if (TextUtils.isEmpty(jaden)) {
            return null;
        }

        try {
            Double mib = Double.parseDouble(String.valueOf(Convert.fromJaden(jaden, Convert.Unit.MIB)));
            Double reformat = Double.parseDouble(replaceCommaWithDot(String.format(Locale.US, "%.2f", mib)));

            DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
            NumberFormat format = NumberFormat.getInstance();

            if (format instanceof DecimalFormat) {
                // Nine fraction digits are allowed, but the value was already rounded by %.2f, so
                // at most two appear.
                DecimalFormat decimalFormat = new DecimalFormat("#.#########", otherSymbols);
                return decimalFormat.format(reformat);
            }
        } catch (Exception e){
        }
        return "";
    }

    /**
     * The input is in milliseconds, and a non-numeric string throws NumberFormatException; "hh"
     * prints the hour as 01–12.
     */
    public static String changeDate(String inpTime) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(Long.parseLong(inpTime));
        return DateFormat.format("dd-MM-yyyy hh:mm:ss", cal).toString();
    }

    /**
     * The seconds are scaled to milliseconds, formatted and parsed back in the default time zone,
     * so the Date keeps second precision; on a ParseException the stack trace is printed and null
     * is returned.
     */
    public static Date convertTimeStampToDate(String timeStamp) {

        if (TextUtils.isEmpty(timeStamp)) {
            return null;
        }

        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(Long.parseLong(timeStamp) * 1000L);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM dd, yyyy, HH:mm:ss", Locale.US);
        String ConvertedDate = simpleDateFormat.format(calendar.getTime());
        if (TextUtils.isEmpty(ConvertedDate)) {
            return null;
        }

        Date date = null;

        try {
            date = simpleDateFormat.parse(ConvertedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    /**
     * Formatting with "yyyy-MM-dd" and parsing back drops the time of day, so a timestamp at 15:30
     * local maps to 00:00 of that day; convertCheckDate relies on this to count calendar days.
     */
    public static Date convetStringToDate(String timeStamp) {

        if (TextUtils.isEmpty(timeStamp)) {
            return null;
        }

        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(Long.parseLong(timeStamp) * 1000L);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String ConvertedDate = simpleDateFormat.format(calendar.getTime());
        if (TextUtils.isEmpty(ConvertedDate)) {
            return null;
        }

        Date date = null;

        try {
            date = simpleDateFormat.parse(ConvertedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    /**
     * Amounts containing a dot are rounded to two places through Double, so "2.5678" becomes
     * "2.57", "3.10" becomes "3.1" and "12345678.9" becomes "1.23456789E7"; strings without a dot
     * come back unchanged, even if not numeric.
     */
    public static String setAmount(String amount){

        if (TextUtils.isEmpty(amount)) {
            return null;
        }

        String result = "";

        if (amount.indexOf(".") != -1) {
            Double price = Double.valueOf(amount);
            // The cast turns the long from Math.round into a double before dividing; without it
            // the division would be in integers and drop the cents.
            result = "" + (double) Math.round(price * 100) / 100;
        } else {
            result = amount;
        }

        return result;
    }

    public static String dateToString(Date date) {

        if (date == null) {
            return null;
        }

        // The Locale.US formatter keeps ASCII digits whatever the device locale is.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return simpleDateFormat.format(date);
    }

    public static String dateToTimeString(Date date) {

        if (date == null) {
            return null;
        }

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
        return simpleDateFormat.format(date);
    }

    /**
     * Both today and fixedDate (epoch seconds) are cut to local midnight, and their gap is divided
     * by the milliseconds in a day and rounded. A fixedDate late two days ago therefore gives "2",
     * even across a 23- or 25-hour daylight-saving day. data is only read for logging, and a null
     * data ends in the catch and returns null.
     */
    public static String convertCheckDate(String fixedDate, TransactionData data) {

        if (TextUtils.isEmpty(fixedDate)) {
            return null;
        }

        try {
            // The current time is passed in seconds because convetStringToDate multiplies its
            // input by 1000.
            Date currentDate = convetStringToDate(Long.valueOf(System.currentTimeMillis() / 1000).toString());
            Date oldDate = convetStringToDate(fixedDate);

            if ((currentDate != null) && (oldDate != null)) {
                // difference in whole days
                long dif = Math.abs(Math.round((currentDate.getTime() - oldDate.getTime()) / (60 * 60 * 24 * 1000.0)));
                MibLog.d("tracer, xxxxxxxxxxxxxxxxx = " + dif + " / Timestamp = " + data.getTimestamp() + " / Amount = " + data.getValue());
                return String.valueOf(dif);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The text is "Mon dd, yyyy" with English month names whatever the locale, and the day keeps
     * its leading zero, so month 03 and day 07 give "Mar 07, " followed by the year.
     */
    public static String calDate(Date getDate) {

        if (getDate == null) {
            return null;
        }

        SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.US);
        SimpleDateFormat monthFormat = new SimpleDateFormat("MM", Locale.US);
        SimpleDateFormat dayFormat = new SimpleDateFormat("dd", Locale.US);

        String year = yearFormat.format(getDate);
        String month = monthFormat.format(getDate);
        String day = dayFormat.format(getDate);


        // "MM" always yields 01–12, so one of the cases matches.
        switch (month) {
            case "01":
                month = "Jan";
                break;
            case "02":
                month = "Feb";
                break;
            case "03":
                month = "Mar";
                break;
            case "04":
                month = "Apr";
                break;
            case "05":
                month = "May";
                break;
            case "06":
                month = "Jun";
                break;
            case "07":
                month = "Jul";
                break;
            case "08":
                month = "Aug";
                break;
            case "09":
                month = "Sep";
                break;
            case "10":
                month = "Oct";
                break;
            case "11":
                month = "Nov";
                break;
            case "12":
                month = "Dec";
                break;
        }
        return month + " " + day + ", " + year;
    }

    public static String getTime() {
        long currentTimeMillis = System.currentTimeMillis();
        Date d1 = new Date(currentTimeMillis);

        // No Locale is given here, so the device's default locale formats the date, unlike the
        // other helpers.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        return sdf.format(d1);
    }

    /**
     * This converts epoch seconds to a local "yyyy-MM-dd" string; there is no empty check, so null
     * or "" throws NumberFormatException.
     */
    public static String matchTimeStamp(String timeStamp) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(Long.parseLong(timeStamp) * 1000L);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return simpleDateFormat.format(calendar.getTime());
    }

    /**
     * The input is parsed with the caller's pattern and the default locale, then moved back by
     * days calendar days (a negative value moves it forward). Calendar.add carries across months,
     * so one day back from the first of a month is the last day of the month before. A
     * ParseException reaches the caller.
     */
    public static String yesterDayDate(String date, String dateFormat, int days) throws ParseException {
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        Date myDate = formatter.parse(date);

        Calendar cal = new GregorianCalendar();
        cal.setTime(myDate);
        cal.add(Calendar.DATE, -days);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return simpleDateFormat.format(cal.getTime());
    }

    /**
     * Empty input and each checked crypto or encoding exception give null after printing the stack
     * trace; unchecked exceptions pass through.
     */
    public static String aceEncode(String jsonData) {
        try {
            if (TextUtils.isEmpty(jsonData)) {
                return null;
            }
            return AES256Chiper.AES_Encode(jsonData);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The null rules are the same as in aceEncode: empty input or a caught exception returns null.
     */
    public static String aceDecode(String jsonData) {
        try {
            if (TextUtils.isEmpty(jsonData)) {
                return null;
            }

            return AES256Chiper.AES_Decode(jsonData);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returning "" drops the whole inserted chunk, and returning null keeps it, so pasting "ab-c"
     * inserts nothing. A deletion's empty source fails the match, but replacing nothing with ""
     * still deletes.
     */
    public static InputFilter setInputFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {

            Pattern ps = Pattern.compile("^([a-zA-Z0-9])+$");
            Matcher ms = ps.matcher(source);
            if (!ms.matches()) {
                return "";
            }

            return null;
        }
    };

    /**
     * The allowed set is Hangul jamo and syllables, ASCII letters and digits; inside the brackets
     * "|" is a literal, so the pipe character passes too.
     */
    public static InputFilter setWalletNameInputFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {

            Pattern ps = Pattern.compile("^([ㄱ-ㅎ|ㅏ-ㅣ|가-힣|a-z|A-Z|0-9])+$");
            Matcher ms = ps.matcher(source);
            if (!ms.matches()) {
                return "";
            }

            return null;
        }
    };

    /**
     * This applies the same letters-and-digits rule as setInputFilter, matched against the full
     * source.
     */
    public static InputFilter setIDFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Pattern ps = Pattern.compile("^([a-zA-Z0-9])+$");
            Matcher ms = ps.matcher(source);
            if (!ms.matches()) {
                return "";
            }

            return null;
        }
    };

    public static InputFilter blankSpaceFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence src, int start, int end, Spanned dst, int dstart, int dend) {

            // Only the inserted range start to end is scanned, and a single whitespace character
            // rejects the whole insertion, e.g. pasting "ab cd".
            for (int i = start; i < end; i++) {
                if (Character.isWhitespace(src.charAt(i)))
                    return "";
            }
            return null;
        }
    };

    public static InputFilter setFilterNumber = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {

            // The pattern comes down to one or more ASCII digits, so "12" is accepted, while "1.5"
            // and "-3" are rejected.
            Pattern ps = Pattern.compile("^([0-9])*([0-9])+$");
            Matcher ms = ps.matcher(source);
            if (!ms.matches()) {
                return "";
            }

            return null;
        }
    };
}
