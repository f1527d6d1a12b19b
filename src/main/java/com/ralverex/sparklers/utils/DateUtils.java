/*
 * Converts between stored date-time strings and display text. Stored values use FORMAT_LONG_INPUT
 * and are read and written in GMT. Display methods format in the device zone held in
 * TIME_ZONE_Default. getOrderDate labels nearby days by comparing yyyy-MM-dd strings from currDay,
 * afterDay and befoDay, all formatted in one zone. Each call builds its own SimpleDateFormat, so
 * the methods share no formatter state. Parse failures are absorbed rather than thrown: display
 * methods fall back to " " or "", and the stringtoDate overloads return either null or the current
 * time.
 */
package com.ralverex.sparklers.utils;

import android.text.TextUtils;
import android.util.Log;

import com.ralverex.sparklers.Application;
import com.ralverex.sparklers.R;
import com.ralverex.sparklers.communication.network.response.Order;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

  /**
   * Day-only pattern used by the isToday family, which compares days as strings: two instants on
   * the same calendar day in the same zone format to identical text.
   */
  public static final String DATE_FORMATTER = "yyyy-MM-dd";
  public static final String TIME_FORMATTER_12 = "hh:mm aa";
  public static final String DAY_MONTH_FORMATTER = "EEE, d MMM ";
  /**
   * Format of stored timestamps. Every parse of a stored value and both journey stamps use it with
   * GMT, so a string written by getStartJourneyDate parses back to the same second in getLogDate.
   */
  public static final String FORMAT_LONG_INPUT = "yyyy-MM-dd HH:mm:ss";
  public static final String DAY_MONTH_TIME_FORMATTER = "EEE, d MMM 'at' hh:mm a";
  public static final String DOB_DATE_FORMATTER = "EEE, MMM dd, yyyy";

  public static final TimeZone GMT = TimeZone.getTimeZone("GMT");
  /**
   * Read once when the class loads. The display methods pass this value, so a device zone change
   * while the process runs is not reflected in their output.
   */
  public static final TimeZone TIME_ZONE_Default = TimeZone.getDefault();

  public static Calendar sCachedCalendar = Calendar.getInstance();


  /**
   * Turns a GMT "yyyy-MM-dd HH:mm:ss" string into device-zone text in DAY_MONTH_TIME_FORMATTER. Empty or
   * unparsable input gives a single space, never null.
   */
  public static String getLogDate(String date) {
    String formattedDate = " ";
    if (!TextUtils.isEmpty(date)) {
      try {
        SimpleDateFormat formatter =
          new SimpleDateFormat(FORMAT_LONG_INPUT, Locale.getDefault());
        formatter.setTimeZone(GMT);
        Date d1 = formatter.parse(date);
        formattedDate = dateToString(d1, DAY_MONTH_TIME_FORMATTER, TIME_ZONE_Default);
      } catch (ParseException e) {
        e.printStackTrace();
      }
    }
    return formattedDate;
  }

  /**
   * Checks, in this order, whether a stored GMT timestamp falls today, tomorrow or yesterday in
   * the device zone and returns that label; otherwise it returns weekday, day and month. Empty or
   * unparsable input yields " ".
   */
  public static String getOrderDate(String date) {
    String formattedDate = " ";
    if (!TextUtils.isEmpty(date)) {
      try {
        SimpleDateFormat formatter =
          new SimpleDateFormat(FORMAT_LONG_INPUT, Locale.getDefault());
        formatter.setTimeZone(GMT);
        Date d1 = formatter.parse(date);

        // Today, tomorrow and yesterday are judged on the device zone's calendar day, the zone
        // every date and time is shown in.
        if (isToday(d1, TIME_ZONE_Default)) {
          formattedDate = Application.string(R.string.today);
        } else if (isTomorrow(d1, TIME_ZONE_Default)) {
          formattedDate = Application.string(R.string.tomorrow);
        } else if (isYesterday(d1, TIME_ZONE_Default)) {
          formattedDate = Application.string(R.string.yesterday);
        } else {
          formattedDate = dateToString(d1, DAY_MONTH_FORMATTER, TIME_ZONE_Default);
        }

      } catch (ParseException e) {
        e.printStackTrace();
      }
    }
    return formattedDate;
  }

  /**
   * Returns only the 12-hour clock time in the device zone. For example, a stored 14:05:00 GMT
   * shows as 04:05 PM in a zone two hours ahead of GMT, with the AM/PM text taken from the default
   * locale.
   */
  public static String getOrderTime(String date) {
    String formattedDate = " ";
    if (!TextUtils.isEmpty(date)) {
      try {
        SimpleDateFormat formatter =
          new SimpleDateFormat(FORMAT_LONG_INPUT, Locale.getDefault());
        formatter.setTimeZone(GMT);
        Date d1 = formatter.parse(date);
        formattedDate = dateToString(d1, TIME_FORMATTER_12, TIME_ZONE_Default);
      } catch (ParseException e) {
        e.printStackTrace();
      }
    }
    return formattedDate;
  }

  /**
   * Parses arriveTime and finishTime strictly as GMT and hands them to TimeUtils only when both
   * parse. A null order, or either value missing or malformed, leaves " ".
   */
  public static String getOrderTotalTime(Order order) {
    String formattedDate = " ";
    if (order != null) {
      Date startTime = DateUtils.stringtoDate(order.arriveTime, FORMAT_LONG_INPUT);
      Date endTime = DateUtils.stringtoDate(order.finishTime, FORMAT_LONG_INPUT);
      if (startTime != null && endTime != null) {
        formattedDate = TimeUtils.millisToLongDHMS(TimeUtils.timeDiff(startTime, endTime));
      }
    }
    return formattedDate;
  }

  /**
   * Formats in GMT, not the device zone. Any exception from format, such as one caused by a null
   * date, gives an empty string.
   */
  public static String dateToString(Date date, String format) {
    SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
    sdf.setTimeZone(GMT);
    String str;
    try {
      str = sdf.format(date);
    } catch (Exception e) {
      str = "";
    }
    return str;
  }

  /**
   * Same as the GMT overload, but in the given zone; every display method calls this with
   * TIME_ZONE_Default.
   */
  public static String dateToString(Date date, String format, TimeZone timeZone) {
    SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
    sdf.setTimeZone(timeZone);
    String str;
    try {
      str = sdf.format(date);
    } catch (Exception e) {
      str = "";
    }
    return str;
  }

  /**
   * These zone-less checks compare the GMT calendar day of the date with that of now. getOrderDate
   * uses the zone-taking overloads instead.
   */
  public static boolean isToday(Date date) {
    return currDay().equals(dateToString(date, DATE_FORMATTER));
  }

  public static boolean isTomorrow(Date date) {
    return afterDay().equals(dateToString(date, DATE_FORMATTER));
  }

  public static boolean isYesterday(Date date) {
    return dateToString(date, DATE_FORMATTER).equals(befoDay());
  }

  /**
   * Both sides are formatted in the same zone, so any time during the current day in that zone
   * matches, whether earlier or later than now.
   */
  public static boolean isToday(Date date, TimeZone timeZone) {
    return currDay(timeZone).equals(dateToString(date, DATE_FORMATTER, timeZone));
  }

  /**
   * Tomorrow's text comes from nextDay, which adds one day on a default-zone Calendar; the result
   * is then formatted in timeZone.
   */
  public static boolean isTomorrow(Date date, TimeZone timeZone) {
    return afterDay(timeZone).equals(dateToString(date, DATE_FORMATTER, timeZone));
  }

  public static boolean isYesterday(Date date, TimeZone timeZone) {
    return dateToString(date, DATE_FORMATTER, timeZone).equals(befoDay(timeZone));
  }

  /**
   * Counts whole 24-hour blocks from date1 to date2, truncated toward zero: 36 hours apart gives
   * 1, and -36 hours gives -1. Because it counts elapsed milliseconds, two midnights 47 hours
   * apart across a DST change count as 1.
   */
  public static long dayDiff(Date date1, Date date2) {
    long days = 0;
    Calendar calendar1 = Calendar.getInstance();
    calendar1.setTime(date1);
    Calendar calendar2 = Calendar.getInstance();
    calendar2.setTime(date2);
    long milliseconds1 = calendar1.getTimeInMillis();
    long milliseconds2 = calendar2.getTimeInMillis();
    days = ((milliseconds2 - milliseconds1) / (24 * 60 * 60 * 1000));

    return days;
  }

  public static String getCurrDate(String format) {
    return dateToString(new Date(), format);
  }

  /**
   * Adds offset days on a Calendar in the default zone, so month and year ends roll over and a
   * negative offset goes back. A null date starts from now.
   */
  public static Date nextDay(Date date, int offset) {
    Calendar calendar = Calendar.getInstance();
    if (date != null) {
      calendar.setTime(date);
    }
    calendar.add(Calendar.DAY_OF_YEAR, offset);
    return calendar.getTime();
  }

  public static String nextDay(int offset, String format) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(new Date());
    calendar.add(Calendar.DAY_OF_YEAR, offset);
    return dateToString(calendar.getTime(), format);
  }

  /**
   * Today's date as yyyy-MM-dd in GMT. The zone-taking overload below gives the local day instead.
   */
  public static String currDay() {
    return dateToString(Calendar.getInstance().getTime(), DATE_FORMATTER);
  }

  public static String befoDay() {
    return befoDay(DATE_FORMATTER);
  }

  public static String befoDay(String format) {
    return dateToString(nextDay(new Date(), -1), format);
  }

  public static String afterDay() {
    return dateToString(nextDay(Calendar.getInstance().getTime(), 1), DATE_FORMATTER);
  }

  public static String currDay(TimeZone timeZone) {
    return dateToString(new Date(), DATE_FORMATTER, timeZone);
  }

  public static String befoDay(TimeZone timeZone) {
    return befoDay(DATE_FORMATTER, timeZone);
  }

  public static String befoDay(String format, TimeZone timeZone) {
    return dateToString(nextDay(new Date(), -1), format, timeZone);
  }

  public static String afterDay(TimeZone timeZone) {
    return dateToString(nextDay(new Date(), 1), DATE_FORMATTER, timeZone);
  }

  /**
   * Strict parse in GMT, so out-of-range fields such as month 13 are rejected. Null input or any
   * parse failure returns null, which callers test for.
   */
  public static Date stringtoDate(String date, String formate) {
    SimpleDateFormat sdf = new SimpleDateFormat(formate, Locale.getDefault());
    sdf.setTimeZone(GMT);
    Date dt = null;
    try {
      sdf.setLenient(false);
      dt = sdf.parse(date);
    } catch (Exception e) {
      dt = null;
    }
    return dt;
  }

  /**
   * Unlike the GMT overload, a failure here returns the current time instead of null, so a caller
   * cannot tell a bad string apart from now.
   */
  public static Date stringtoDate(String date, String formate, TimeZone timeZone) {
    SimpleDateFormat sdf = new SimpleDateFormat(formate, Locale.getDefault());
    sdf.setTimeZone(timeZone);
    Date dt;
    try {
      sdf.setLenient(false);
      dt = sdf.parse(date);
    } catch (Exception e) {
      dt = new Date();
    }
    return dt;
  }

  /**
   * Truncates each instant to whole minutes before subtracting, so the result counts minute
   * boundaries crossed: 12:00:59 to 12:01:00 gives 1, while 12:00:00 to 12:00:59 gives 0. A null
   * on either side gives 0.
   */
  public static int minutesDiff(Date earlierDate, Date laterDate) {
    if (earlierDate == null || laterDate == null) return 0;

    return (int) ((laterDate.getTime() / 60000) - (earlierDate.getTime() / 60000));
  }

  /**
   * Current instant in the stored GMT format, so getLogDate and the order methods can read it
   * back.
   */
  public static String getStartJourneyDate() {
    return dateToString(new Date(), FORMAT_LONG_INPUT);
  }

  public static String getCompleteJourneyDate() {
    return dateToString(new Date(), FORMAT_LONG_INPUT);
  }

  /**
   * SimpleDateFormat.parse with a ParsePosition reports failure by returning null and setting pp's
   * error index, not by throwing. A malformed string therefore returns null here, and only an
   * exception, such as one caused by null input, returns the current time.
   */
  public static Date stringtoDate(String date, String formate, ParsePosition pp) {
    SimpleDateFormat sdf = new SimpleDateFormat(formate, Locale.getDefault());
    sdf.setTimeZone(GMT);
    Date dt;
    try {
      sdf.setLenient(false);
      dt = sdf.parse(date, pp);
    } catch (Exception e) {
      dt = new Date();
    }
    return dt;
  }
  /**
   * The calendar's day, read in the calendar's own zone.
   */
  public static String dateOfBirth(Calendar calendar) {
    SimpleDateFormat simpleDateFormat =
      new SimpleDateFormat(DOB_DATE_FORMATTER, Locale.getDefault());
    simpleDateFormat.setTimeZone(calendar.getTimeZone());
    return simpleDateFormat.format(calendar.getTime());
  }

  /**
   * Reads a day strictly as GMT yyyy-MM-dd. A null or unparsable value leaves the Calendar at the
   * current time in the default zone, so callers always get a Calendar rather than null.
   */
  public static Calendar getDateOfBirth(String dob) {
    Date date = DateUtils.stringtoDate(dob, DATE_FORMATTER);

    Calendar calendar = Calendar.getInstance();
    if (date != null) {
      calendar.setTime(date);
    }
    return calendar;
  }

  /**
   * Writes the day as yyyy-MM-dd in GMT, matching the GMT parse in getDateOfBirth, so a round trip
   * through both keeps the same day.
   */
  public static String getDOBDate(Calendar calendar) {
    SimpleDateFormat simpleDateFormat;

    Log.e("CrashlyticsCore", "getDOBDate: date arabic  " + calendar.getTime() + " loc "
      + Locale.getDefault());
    // Any default locale whose name contains "ar" is formatted with the French locale. All
    // locales format in GMT, the zone the date pickers build the day in.
    if (Locale.getDefault().toString().contains("ar")) {
      simpleDateFormat =
        new SimpleDateFormat(DATE_FORMATTER, Locale.FRENCH);
      simpleDateFormat.setTimeZone(GMT);

      Log.e("CrashlyticsCore", "getDOBDate: date arabic 2 " + simpleDateFormat.format(calendar.getTime())
        + " loc "
        + Locale.getDefault());
      return simpleDateFormat.format(calendar.getTime());
    } else {
      simpleDateFormat =
        new SimpleDateFormat(DATE_FORMATTER, Locale.getDefault());
      simpleDateFormat.setTimeZone(GMT);
      Log.e("CrashlyticsCore", "getDOBDate: date arabic  " + calendar.getTime() + " loc "
        + Locale.getDefault()
        + " formater "
        + simpleDateFormat.format(calendar.getTime()));
      return simpleDateFormat.format(calendar.getTime());
    }
  }
}
