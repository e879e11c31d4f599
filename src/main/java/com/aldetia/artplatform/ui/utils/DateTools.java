/*
 * Converts between epoch milliseconds and date text with SimpleDateFormat, creating a new
 * formatter on every call so that no formatter instance is shared between threads.
 */
package com.aldetia.artplatform.ui.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateTools {

    /** Epoch ms of a date text in the given pattern; 0 when it does not parse. */
    public static long stringToLong(String date, String pattern) {
        try {
            // Parsed in the device's default time zone, so the same text yields different epoch
            // values on devices set to different zones.
            return new SimpleDateFormat(pattern).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static String longToString(long millis, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    /** Epoch ms of an STS expiration ("yyyy-MM-dd'T'HH:mm:ss'Z'", UTC); 0 when empty or unparsable. */
    public static long dateToString(String expiration) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        // The quoted 'Z' is matched as a literal character and carries no zone, so UTC has to be
        // set here or the device offset would shift the result.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(expiration).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
