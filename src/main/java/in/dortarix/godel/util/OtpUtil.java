package in.dortarix.godel.util;

import android.content.Context;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import in.dortarix.godel.R;
import in.dortarix.godel.core.OtpSms;

/**
 * Finds the OTP in the text of a bank's SMS. A bank's own pattern is the string resource
 * "godel_otp_regex_" + bank (lower case); others use "godel_otp_regex". The first group of the
 * pattern that matches is the OTP.
 */
public class OtpUtil {

    private final Context context;

    public OtpUtil(Context context) {
        this.context = context;
    }

    /** The OTP found, or an OtpSms without SMS when the text holds none. */
    public OtpSms extractOtpFromText(String bank, String text) {
        Matcher matcher = Pattern.compile(regexFor(bank)).matcher(text);
        if (matcher.find()) {
            for (int group = 1; group <= matcher.groupCount(); group++) {
                if (matcher.group(group) != null) {
                    return new OtpSms(text, matcher.group(group));
                }
            }
        }
        return new OtpSms(null, null);
    }

    private String regexFor(String bank) {
        int id = bank == null ? 0 : context.getResources().getIdentifier(
                "godel_otp_regex_" + bank.toLowerCase(), "string", context.getPackageName());
        return context.getString(id != 0 ? id : R.string.godel_otp_regex);
    }
}
