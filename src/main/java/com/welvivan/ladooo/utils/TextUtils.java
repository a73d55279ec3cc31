/*
 * Builds offer text with a highlighted currency amount, formats numbers for display, and looks up
 * resources by name at runtime. getFormattedText joins the user's currency code with an amount
 * from formatValue. It then either splices that in at a "~" marker or uses it as format arguments
 * for a string assembled from resources, and colours and bolds the amount's character range.
 * formatValue(Double, Boolean) takes its formatter from formatValue(Boolean), and
 * formatCurrencyValue rounds before delegating to it. The country-aware lookups first try the name
 * plus an underscore and the code from PulsaFreeUtils.getCountryCode, and use the plain name when
 * that throws.
 */
package com.welvivan.ladooo.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.ForegroundColorSpan;

import com.welvivan.ladooo.R;
import com.welvivan.ladooo.views.CustomTypefaceSpan;
import com.welvivan.model.AppMessage;
import com.welvivan.model.UserMessage;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class TextUtils {
    /**
     * Returns text whose amount is coloured btn_orange_red and set in the bold Gotham font.
     * userMessage supplies the currency code and the decimal flag, and appMessage supplies
     * topupValue.
     */
    public static Spanned getFormattedText(final Context context, final String text, final UserMessage userMessage, final AppMessage appMessage) {
        String txt = text;

        SpannableString spannableString;
        String value = userMessage.currencyCode +
                " " + formatValue(appMessage.topupValue, userMessage.currencyDecimal);
        // Only the pieces around the first "~" are kept. "Get ~ now" with value "IDR 5,000" gives
        // "Get IDR 5,000 now", styled from 4, the prefix length, to 13.
        if (text.contains("~")) {
            String[] array = text.split("~");
            txt = array[0] + value + array[1];
            spannableString = new SpannableString(txt);
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.btn_orange_red)), array[0].length(), array[0].length() + value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The font file is read from assets anew on each call.
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/GothamBold.otf");
            CustomTypefaceSpan boldSpan = new CustomTypefaceSpan("", typeface);
            spannableString.setSpan(boldSpan, array[0].length(), array[0].length() + value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            // A zero amount needs no highlighting. The value itself is compared, as the formatted
            // string may hold grouping or locale separators, such as "1,000", that Double can't read.
            final Double amount = appMessage.topupValue;
            if (amount == 0.0) {
                spannableString = new SpannableString(text);
            } else {
                // The currency code and amount fill the placeholders of text, wallet_txt and the
                // country-aware span_two string, joined into one format string.
                SpannedString original = new SpannedString(text + context.getText(R.string.wallet_txt) + getResourceString(context, "offer_userinfo_apptxt_span_two"));
                final String formattedText = String.format(original.toString(),
                        userMessage.currencyCode,
                        formatValue(appMessage.topupValue, userMessage.currencyDecimal));

                original = new SpannedString(text);
                // This is the prefix before the amount, formatted with no arguments. A literal "%"
                // in the text throws, and "%%" shrinks to one character, which keeps the span
                // start consistent with formattedText.
                final String head = String.format(original.toString());

                SpannedString textAndWallet = new SpannedString(text + context.getText(R.string.wallet_txt));
                // This formats the text up to and including the amount, so its length is where the
                // highlight ends. Text, wallet text and the arguments here must match the start of
                // formattedText, or the span offsets drift.
                final String upToAmount = String.format(textAndWallet.toString(), userMessage.currencyCode, formatValue(appMessage.topupValue, userMessage.currencyDecimal));

                spannableString = new SpannableString(formattedText);
                // Both spans cover what wallet_txt adds once formatted: if head is 10 characters
                // and upToAmount is 25, characters 10 to 24 are styled.
                spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.btn_orange_red)), head.length(), upToAmount.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                Typeface boldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/GothamBold.otf");
                CustomTypefaceSpan boldSpan = new CustomTypefaceSpan("", boldTypeface);
                spannableString.setSpan(boldSpan, head.length(), upToAmount.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }

    /**
     * Formats the string resource called name with value. If there is none, getIdentifier gives 0
     * and an integer resource of that name is returned through getString unformatted, or null if
     * neither exists.
     */
    public static String getResourceString(String name, String value, Context context) {
        int nameResourceID = context.getResources().getIdentifier(name, "string", context.getApplicationInfo().packageName);
        if (nameResourceID == 0) {
            nameResourceID = context.getResources().getIdentifier(name, "integer", context.getApplicationInfo().packageName);

            if (nameResourceID == 0)
                return null;
            else {
                return context.getString(nameResourceID);
            }
        } else {
            return String.format(context.getString(nameResourceID), value);
        }
    }

    /**
     * isRoundUp picks Math.round over Math.ceil, so 2.4 becomes 2 rather than 3. isDecimal then
     * selects two fixed decimals or the locale format.
     */
    public static String formatCurrencyValue(
            final Double amount,
            final Boolean isRoundUp, final Boolean isDecimal) {
        return formatValue(isRoundUp ? Math.round(amount) : Math.ceil(amount), isDecimal);
    }

    public static String formatValue(final Double value, final Boolean getDecimal) {
        DecimalFormat format = formatValue(getDecimal);
        format.setDecimalSeparatorAlwaysShown(false);
        return format.format(value);
    }

    /**
     * With getDecimal the pattern always shows two decimals and no grouping, so 1234.5 gives
     * "1234.50". Otherwise the default locale's format applies, such as "1,234.5" in US English,
     * except that in_ID uses the number format of Locale("en", "UK").
     */
    public static DecimalFormat formatValue(final Boolean getDecimal) {
        DecimalFormat formatter;

        if (getDecimal) {
            formatter = new DecimalFormat("#0.00");
        } else {
            Locale currentLocale = Locale.getDefault();
            if (currentLocale != null && "in_id".equalsIgnoreCase(currentLocale.toString()))
                formatter = (DecimalFormat) NumberFormat.getNumberInstance(new Locale("en", "UK"));
            else
                formatter = new DecimalFormat();
        }
        return formatter;
    }

    /**
     * An unknown name gives id 0, which getString rejects with Resources.NotFoundException;
     * getInteger fails the same way.
     */
    public static String getString(Context context, String name) {
        return context.getString(context.getResources().getIdentifier(name, "string", context.getApplicationInfo().packageName));
    }

    public static Integer getInteger(Context context, String name) {
        final int resId = context.getResources().getIdentifier(name, "integer", context.getApplicationInfo().packageName);
        return context.getResources().getInteger(resId);
    }

    /**
     * Reads a string resource whose value names a drawable, trying name_<country code> first. The
     * catch runs only when that string lookup throws, since getIdentifier returns 0 rather than
     * throwing for an unknown drawable.
     */
    public static int getImageId(Context context, String name) {
        try {
            String countryName = name + "_" + PulsaFreeUtils.getCountryCode(context);
            String uri = "drawable/" + context.getString(context.getResources().getIdentifier(countryName, "string", context.getApplicationInfo().packageName));
            return context.getResources().getIdentifier(uri, null, context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String uri = "drawable/" + context.getString(context.getResources().getIdentifier(name, "string", context.getApplicationInfo().packageName));
        return context.getResources().getIdentifier(uri, null, context.getPackageName());
    }

    public static String getImageUrl(Context context, String name) {

        String uri;
        try {
            String countryName = name + "_" + PulsaFreeUtils.getCountryCode(context);
            int resource = context.getResources().getIdentifier(countryName, "string", context.getApplicationInfo().packageName);
            uri = "drawable/" + context.getString(resource);
            uri = String.format("drawable://%s", context.getResources().getIdentifier(uri, null, context.getPackageName()));
            return uri;
        } catch (Exception e) {
            e.printStackTrace();
            int resource = context.getResources().getIdentifier(name, "string", context.getApplicationInfo().packageName);
            uri = "drawable/" + context.getString(resource);
            uri = String.format("drawable://%s", context.getResources().getIdentifier(uri, null, context.getPackageName()));
            return uri;

        }
    }

    /**
     * Prefers the country-specific string and falls back to the plain name, which still throws if
     * that is missing too.
     */
    public static String getResourceString(Context context, String name) {
        try {
            String countryName = name + "_" + PulsaFreeUtils.getCountryCode(context);
            return context.getString(context.getResources().getIdentifier(countryName, "string", context.getApplicationInfo().packageName));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return context.getString(context.getResources().getIdentifier(name, "string", context.getApplicationInfo().packageName));
    }

    /**
     * Same fallback for string arrays; Arrays.asList returns a fixed-size list over the array, so
     * adding or removing items throws.
     */
    public static List<String> getResourceStringArray(Context context, String name) {
        try {
            String countryName = name + "_" + PulsaFreeUtils.getCountryCode(context);
            int resId = context.getResources().getIdentifier(countryName, "array", context.getApplicationInfo().packageName);
            return Arrays.asList(context.getResources().getStringArray(resId));
        } catch (Exception e) {
            e.printStackTrace();
        }
        int resId = context.getResources().getIdentifier(name, "array", context.getApplicationInfo().packageName);
        return Arrays.asList(context.getResources().getStringArray(resId));
    }
}
