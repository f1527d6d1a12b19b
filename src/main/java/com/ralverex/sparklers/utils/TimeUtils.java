package com.ralverex.sparklers.utils;

import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    private static final long SECOND = 1000;
    private static final long MINUTE = 60 * SECOND;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * end - start in milliseconds.
     */
    public static long timeDiff(Date start, Date end) {
        return end.getTime() - start.getTime();
    }

    /**
     * A duration in words, e.g. "1 hour, 5 minutes, 3 seconds"; zero parts are left out and less
     * than a second gives "0 seconds".
     */
    public static String millisToLongDHMS(long millis) {
        StringBuilder text = new StringBuilder();
        appendPart(text, millis / DAY, "day");
        appendPart(text, millis % DAY / HOUR, "hour");
        appendPart(text, millis % HOUR / MINUTE, "minute");
        appendPart(text, millis % MINUTE / SECOND, "second");
        return text.length() == 0 ? "0 seconds" : text.toString();
    }

    /**
     * A duration as hours, minutes and seconds, e.g. "01:05:03" (days count as 24 hours).
     */
    public static String millisToHMS(long millis) {
        return String.format(Locale.US, "%02d:%02d:%02d", millis / HOUR, millis % HOUR / MINUTE, millis % MINUTE / SECOND);
    }

    private static void appendPart(StringBuilder text, long value, String unit) {
        if (value > 0) {
            if (text.length() > 0) {
                text.append(", ");
            }
            text.append(value).append(' ').append(unit).append(value > 1 ? "s" : "");
        }
    }
}
