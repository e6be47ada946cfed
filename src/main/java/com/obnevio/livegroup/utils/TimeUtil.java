/*
 * Formats epoch milliseconds, or re-formats a date string, into text using SimpleDateFormat
 * patterns such as FORMAT_1 and FORMAT_2, always with the device's default locale and time zone.
 */
package com.obnevio.livegroup.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    public static final String FORMAT_1 = "yyyy-MM-dd HH:mm:ss";
    public static final String FORMAT_2 = "yyyy-MM-dd HH:mm";

    /**
     * The result depends on the device time zone; for example, 0 with FORMAT_2 gives "1970-01-01
     * 00:00" only where the zone is UTC. An invalid pattern throws IllegalArgumentException.
     */
    public static String getTimeFormated(long millesec, String format /* example is FORMAT_1 */) {
        Date date = new Date(millesec);
        DateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
        return formatter.format(date);
    }

    /**
     * Parses oldDate with oldFormat and writes it out with newFormat. When parsing fails the stack
     * trace is printed and the input comes back unchanged, e.g. "abc" returns "abc". Only
     * ParseException is caught, so an invalid pattern still throws.
     */
    public static String getTimeFormated(String oldDate, String oldFormat /* example is FORMAT_1 */, String newFormat /* example is FORMAT_2 */) {
        try {
            DateFormat oldFormatter = new SimpleDateFormat(oldFormat, Locale.getDefault());
            Date startDate = oldFormatter.parse(oldDate);
            DateFormat newFormatter = new SimpleDateFormat(newFormat, Locale.getDefault());
            oldDate = newFormatter.format(startDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return oldDate;
    }

}
