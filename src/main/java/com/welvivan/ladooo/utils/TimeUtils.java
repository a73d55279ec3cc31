/*
 * Turns timestamps and "yyyy-MM-dd" strings into display text, day lists and remaining offer time,
 * with parsers and calendars using the default time zone and locale. getTimeAgo takes "now" from
 * getCurrentTime and picks a localized phrase by how much time has passed. getDurationString and
 * getDaysAfterCurrentDay build their labels through twoDigitString and getDayNumberSuffix. Each
 * parser builds its own SimpleDateFormat per call. getDateStringAsDate, compareTwoDates and
 * getOfferExpiryTime print parse failures and return null, false or 0 instead.
 */
package com.welvivan.ladooo.utils;

import android.content.Context;
import android.content.res.Resources;

import com.welvivan.ladooo.PulsaFreeConstants;
import com.welvivan.ladooo.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class TimeUtils implements PulsaFreeConstants {

    private final static long sAppLoadTime;
    private static final int SECOND_MILLIS = 1000;
    private static final int HOUR_MILLIS = 60 * 60 * 1000;
    private static final int DAY_MILLIS = 24 * HOUR_MILLIS;
    private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;

    static {
        sAppLoadTime = System.currentTimeMillis();
    }


    /**
     * Returns null when the time, after the seconds check, is zero, negative or later than now.
     * For example, 1,500,000,000 is below 10^12 and becomes 1,500,000,000,000 ms.
     */
    public static String getTimeAgo(long time, Context context) {
        if (time < 1000000000000L) {
            // if timestamp given in seconds, convert to millis
            time *= 1000;
        }

        long currentTime = getCurrentTime(context);
        String relativeDate = null;
        if (time <= currentTime && time > 0) {
            Resources res = context.getResources();

            final long diff = currentTime - time;
            if (diff < MINUTE_MILLIS) {
                // less than a minute
                relativeDate = res.getString(R.string.just_now);
            } else if (diff < 50 * MINUTE_MILLIS) {
                // less than 50 minutes
                final int minutes = (int) diff / MINUTE_MILLIS;
                // The count is truncated, so 49 minutes 59 seconds gives 49.
                relativeDate = res.getString(R.string.time_ago,
                        res.getQuantityString(R.plurals.minutes, minutes, minutes));
            } else if (diff < DAY_MILLIS) {
                // less than a day
                final int hours = (int) diff / HOUR_MILLIS;
                relativeDate = res.getString(R.string.time_ago,
                        res.getQuantityString(R.plurals.hours, hours, hours));
            } else if (diff < 2 * DAY_MILLIS) {
                // less than 2 days
                relativeDate = res.getString(R.string.yesterday);
            } else {
                // From two days on, whole days are counted: 75 hours gives 3.
                final int days = (int) (diff / DAY_MILLIS);
                relativeDate = res.getString(R.string.time_ago,
                        res.getQuantityString(R.plurals.days, days, days));
            }
        }

        return relativeDate;
    }

    public static long getCurrentTime(Context context) {
        return System.currentTimeMillis();
    }

    /**
     * R.array.months is indexed by Calendar.MONTH, which counts January as 0, so the array needs
     * twelve names starting with January. The result is that name, a space and the year.
     */
    public static String getCurrentMonth(Context context) {
        String[] months = context.getResources().getStringArray(R.array.months);
        Calendar calendar = Calendar.getInstance();
        int year = Calendar.getInstance().get(Calendar.YEAR);
        return String.format("%s %s", months[calendar.get(Calendar.MONTH)], String.valueOf(year));
    }

    /**
     * 3725 gives "01 : 02 : 05", while 125 gives "02 : 05" because a zero hour part is left out.
     */
    public static String getDurationString(int seconds) {

        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        seconds = seconds % 60;

        StringBuilder builder = new StringBuilder();
        if (hours > 0)
            builder.append(twoDigitString(hours)).append(" : ");
        builder.append(twoDigitString(minutes)).append(" : ")
                .append(twoDigitString(seconds));
        return builder.toString();
    }

    /**
     * Pads single digits with a leading zero, so 7 gives "07" and 123 stays "123".
     */
    private static String twoDigitString(int number) {

        if (number == 0) {
            return "00";
        }

        if (number / 10 == 0) {
            return "0" + number;
        }

        return String.valueOf(number);
    }

    public static List<Date> getDates(String startDate, String endDate) {
        List<Date> dates = new ArrayList<Date>();
        DateFormat formatter;
        formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date sDate = null;
        Date eDate = null;
        try {
            sDate = formatter.parse(startDate);
            eDate = formatter.parse(endDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A failed parse leaves the date null, and setTime then throws.
        // Setting the startDate as the 1st day of the week
        Calendar sCal = Calendar.getInstance();
        sCal.setTime(sDate);

        Calendar endCal = Calendar.getInstance();
        endCal.setTime(eDate);

        // DAY_OF_WEEK counts Sunday as 1, so a Wednesday (4) moves back 3 days to the Sunday of
        // its week.
        sCal.add(Calendar.DAY_OF_MONTH, -(sCal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));


        // Days are added one at a time through endDate inclusive; an endDate before that Sunday
        // gives an empty list.
        while (!sCal.after(endCal)) {
            dates.add(sCal.getTime());
            sCal.add(Calendar.DATE, 1);
        }
        return dates;
    }

    /**
     * Compares the full start time with midnight of endDate, strictly, so a startDate later on
     * that same day returns false.
     */
    public static boolean isFirstDateSooner(Date startDate, String endDate) {
        DateFormat formatter;
        formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date eDate = null;
        try {
            eDate = formatter.parse(endDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar sCal = Calendar.getInstance();
        Calendar eCal = Calendar.getInstance();
        sCal.setTime(startDate);
        eCal.setTime(eDate);
        return (sCal.before(eCal));
    }

    /**
     * Counts elapsed time in whole hours: an offer valid 24 hours and stamped 5 h 40 min ago gets
     * 19 hours, 68,400,000 ms. It returns 0 for a stamp now or in the future, an offer that has
     * run out, or a failed parse.
     */
    public static long getOfferExpiryTime(String offerTimeStamp, Integer offerValidHours) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long timeDiff = 0;
        try {
            Date date = simpleDateFormat.parse(offerTimeStamp);
            Long millis = System.currentTimeMillis() - date.getTime();
            if (millis > 0) {
                long elapsed = millis / 1000L;
                elapsed = elapsed / 60;
                elapsed = elapsed / 60;
                if (offerValidHours > elapsed)
                    timeDiff = TimeUnit.HOURS.toMillis(offerValidHours - elapsed);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return timeDiff;
    }

    /**
     * Gives midnight of that day in the default time zone, or null if parsing fails.
     */
    public static Date getDateStringAsDate(String dateString) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = formatter.parse(dateString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }


    /**
     * True only when both strings parse to the same day; any error gives false.
     */
    public static Boolean compareTwoDates(String currentDate, String selectedDate) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Boolean isSelectedDate = false;
        try {
            Date date1 = format.parse(selectedDate);
            Date date2 = format.parse(currentDate);
            isSelectedDate = (date1.compareTo(date2) == 0);
        } catch (Exception e) {
            e.printStackTrace();
            isSelectedDate = false;
        }
        return isSelectedDate;
    }

    /**
     * The suffix is quoted in the pattern so its letters stay literal. If the target day is the
     * 22nd, the pattern is dd'nd' MMMM, giving "22nd" and the full month name.
     */
    public static String getDaysAfterCurrentDay(int numberOfDays) {
        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, numberOfDays);
        String dayOfTheMonth = getDayNumberSuffix(cal.get(Calendar.DAY_OF_MONTH));
        SimpleDateFormat df = new SimpleDateFormat("dd'" + dayOfTheMonth + "' MMMM");
        return df.format(cal.getTime());
    }

    /**
     * Days 11 to 13 take "th"; otherwise the last digit decides, so 1, 21 and 31 get "st", 22
     * "nd", 23 "rd" and 24 "th".
     */
    public static String getDayNumberSuffix(int day) {
        String suffix;
        if (day >= 11 && day <= 13) {
            suffix = "th";
        } else {
            switch (day % 10) {
                case 1:
                    suffix = "st";
                    break;
                case 2:
                    suffix = "nd";
                    break;
                case 3:
                    suffix = "rd";
                    break;
                default:
                    suffix = "th";
                    break;
            }
        }
        return suffix;
    }
}
