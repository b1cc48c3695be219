package com.drarevel.expresscash.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Receipt text helpers, as the screens' own copies (PayUpDown, OneCardPay, NewReports) do them.
 */
public class UtilsFunctions {

    // Locale.US keeps Western digits even when an Arabic default locale is set.
    public String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    public String getCurrentTime() {
        return new SimpleDateFormat("HH:mm", Locale.US).format(new Date());
    }

    /**
     * Reverses the bytes of the text (platform charset), for the built-in printer's right-to-left
     * lines: "abc" becomes "cba".
     */
    public String reverse(String s) {
        byte[] b = s.getBytes();
        byte[] reverse = new byte[b.length];
        for (int i = 0; i < b.length; i++) {
            reverse[i] = b[b.length - i - 1];
        }
        return new String(reverse);
    }

    /**
     * True on the first code point in U+0600..U+06E0; an empty string gives false.
     */
    public boolean isProbablyArabic(String s) {
        for (int i = 0; i < s.length(); ) {
            int c = s.codePointAt(i);
            if (c >= 0x0600 && c <= 0x06E0)
                return true;
            i += Character.charCount(c);
        }
        return false;
    }

    /**
     * The number in a text such as "10" or "10.5 جنيه": every character but digits and the dot is
     * dropped.
     */
    public Double getDoubleFromString(String s) {
        return Double.parseDouble(s.replaceAll("[^0-9.]", ""));
    }
}
