/*
 * Checks user input for email, phone number, empty strings and empty collections, and strips a
 * mobile number down to its local digits.
 */
package com.welvivan.ladooo.utils;

import android.telephony.PhoneNumberUtils;
import android.util.Patterns;

import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class Validators {
    public static Boolean isValidEmail(CharSequence target) {
        return android.text.TextUtils.isEmpty(target) ? false : Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public static Boolean validateMobileNumber(String number) {
        return PhoneNumberUtils.isGlobalPhoneNumber(number);
    }

    public static Boolean validatePaytm(String value) {
        // validateNullValues returns true for a null or empty value
        return !validateNullValues(value) && (validateMobileNumber(value) || Validators.isValidEmail(value));
    }

    public static Boolean validateNullValues(String value) {
        if (value == null || value.isEmpty() || value.length() == 0)
            return true;
        return false;
    }

    /**
     * Removes whitespace and the characters -+.^:, and then, in order, a leading 91 only when over
     * ten digits, 62, one 0 and one 1. "+62 0812-345" becomes "620812345", then "0812345", then
     * "812345".
     */
    public static String formatMobileNumber(final String mobile) {
        String formatted = mobile.replaceAll("\\s+", "");
        formatted = formatted.replaceAll("[-+.^:,]", "");
        if (formatted.length() > 10 && formatted.startsWith("91"))
            formatted = formatted.replaceFirst(Pattern.quote("91"), "");
        if (formatted.startsWith("62"))
            formatted = formatted.replaceFirst(Pattern.quote("62"), "");
        if (formatted.startsWith("0"))
            formatted = formatted.replaceFirst(Pattern.quote("0"), "");
        if (formatted.startsWith("1"))
            return formatted.substring(1);
        else
            return formatted;
    }

    /**
     * True only for a non-null, non-empty list; the Map overload applies the same rule.
     */
    public static Boolean nullSafe(List list) {
        if (list != null && !list.isEmpty() && list.size() > 0)
            return true;
        else
            return false;
    }

    public static Boolean nullSafe(Map map) {
        if (map != null && !map.isEmpty() && map.size() > 0)
            return true;
        else
            return false;
    }


}
