/*
 * Limits a text field to an optional minus sign, a bounded number of integer digits and an
 * optional fraction with bounded decimals, and rejects any edit whose result would break that
 * shape.
 */
package io.bolt.mibwallet.Utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Pattern;

public class DecimalDigitsInputFilter implements InputFilter {

    private int integerDigits = 100;
    private int decimalDigits = 100;
    private Pattern pattern;

    public DecimalDigitsInputFilter(Integer integerDigits, Integer decimalDigits) {
        this.integerDigits = integerDigits != null ? integerDigits : this.integerDigits;
        this.decimalDigits = decimalDigits != null ? decimalDigits : this.decimalDigits;
        // Both limits default to 100 when null. The alternation also accepts empty text or a lone
        // dot.
        pattern = Pattern.compile("-?[0-9]{0," + this.integerDigits + "}+((\\.[0-9]{0," + this.decimalDigits
                + "})?)||(\\.)?");
    }

    /**
     * With limits 3 and 2, typing 4 after 12.3 gives 12.34 and is accepted; a further 5 is
     * dropped. A rejected deletion returns the removed characters, so they stay.
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                               int dstart, int dend) {

        String formatted = source.subSequence(start, end).toString();
        formatted = dest.subSequence(0, dstart).toString() + formatted
                + dest.subSequence(dend, dest.length()).toString();

        if (pattern.matcher(formatted).matches()) {
            return null;
        }

        if (TextUtils.isEmpty(source)) { // Deleted
            return dest.subSequence(dstart, dend);
        }

        return "";
    }
}
