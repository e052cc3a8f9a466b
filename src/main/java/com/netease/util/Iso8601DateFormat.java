/*
 * Formats dates as ISO 8601 text with a colon in the zone offset, and parses such text with a
 * hand-written field scanner. format renders through a new SimpleDateFormat on each call and then
 * rewrites the offset. parse(String) turns empty input into null and otherwise goes through
 * DateFormat.parse, which calls the two-argument parse with a ParsePosition at 0. The scanner
 * reads year, month, day, hour, minute, second, a fraction and a zone offset, then builds the date
 * in a Calendar set to that offset.
 */
package com.netease.util;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class Iso8601DateFormat
  extends DateFormat
{
  private static final long serialVersionUID = 1L;
  private static Iso8601DateFormat sharedInstance;
  
  public Iso8601DateFormat() {}
  
  public static DateFormat sharedInstance()
  {
    if (sharedInstance == null) {
      sharedInstance = new Iso8601DateFormat();
    }
    return sharedInstance;
  }
  
  @Override
  public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition fieldPosition)
  {
    // The pattern's Z gives a four-digit offset such as +0800 in the default time zone, so the
    // last two characters are the zone minutes.
    String formatted = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(date);
    // Insert a colon into the zone offset ("+0800" becomes "+08:00")
    return toAppendTo.append(formatted.substring(0, formatted.length() - 2)).append(':').append(formatted.substring(formatted.length() - 2));
  }
  
  @Override
  public Date parse(String source)
    throws ParseException
  {
    // Null or empty text gives null instead of a ParseException.
    if (TextUtils.isEmpty(source)) {
      return null;
    }
    return super.parse(source);
  }
  
  @Override
  public Date parse(String source, ParsePosition position)
  {
    int index = position.getIndex();
    Calendar calendar = Calendar.getInstance();
    // Clearing leaves fields the scanner never sets, such as milliseconds, at zero instead of the
    // current time.
    calendar.clear();
    int length = source.length() - index;
    // Only remaining lengths of 4, 7, 10, 17, 20 or at least 22, counted from the position's
    // index, are accepted; any other length throws IllegalArgumentException.
    if (length != 4 && length != 7 && length != 10 && length != 17 && length != 20 && length < 22) {
      throw new IllegalArgumentException("");
    }
    int sign = 1;
    // fieldEnd is the exclusive end offset of the field being read, so the year occupies the first
    // four characters.
    int fieldEnd = 4;
    int pos = 0;
    int field = 0;
    int offsetMinutes = 0;
    int offsetHours = 0;
    int second = 0;
    int minute = 0;
    int hour = 0;
    int day = 1;
    int month = 1;
    int year = 1900;
    int value = 0;
    int next;
    while (true)
    {
      if (pos >= length)
      {
        next = pos;
        break;
      }
      next = pos + 1;
      char c = source.charAt(pos);
      if (!Character.isDigit(c)) {
        throw new IllegalArgumentException(Integer.toString(next - 1));
      }
      value = (c - '0') + value * 10;
      if (next != fieldEnd)
      {
        pos = next;
        continue;
      }
      // Store the field that has just been completed
      switch (field)
      {
      case 0: 
        year = value;
        break;
      case 1: 
        month = value;
        break;
      case 2: 
        day = value;
        break;
      case 3: 
        hour = value;
        break;
      case 4: 
        minute = value;
        break;
      case 5: 
        second = value;
        break;
      case 6: 
        // fraction of a second is ignored
        break;
      case 7: 
        offsetHours = sign * value;
        break;
      case 8: 
        offsetMinutes = value;
        break;
      default: 
        break;
      }
      if (next == length) {
        break;
      }
      // Read the separator after the field and find where the next field ends
      switch (field)
      {
      // Traced on 2012-05-06T12:30:45+08:00: each separator sets fieldEnd two past itself, so
      // month ends at 7, day at 10, hour at 13, minute at 16, second at 19, offset hours at 22 and
      // offset minutes at 25, where next equals the length and the loop stops.
      case 0: 
      case 1: 
        if (source.charAt(next++) == '-') {
          fieldEnd = next + 2;
        }
        break;
      case 2: 
        if (source.charAt(next++) == 'T') {
          fieldEnd = next + 2;
        }
        break;
      case 3: 
      case 7: 
        if (source.charAt(next++) == ':') {
          fieldEnd = next + 2;
        }
        break;
      case 4: 
      {
        char separator = source.charAt(next++);
        if (separator == ':')
        {
          fieldEnd = next + 2;
        }
        else if (separator == '+' || separator == '-')
        {
          // no seconds, the zone offset follows
          fieldEnd = next + 2;
          sign = separator == '-' ? -1 : 1;
          // Adding two here and one at the bottom of the loop jumps from minute straight to the
          // offset-hours field.
          field += 2;
        }
        break;
      }
      case 5: 
      {
        char separator = source.charAt(next++);
        if (separator == '.')
        {
          // The fraction runs to the first non-digit, which case 6 then reads as the offset sign.
          fieldEnd = next;
          do {
            fieldEnd++;
          } while (Character.isDigit(source.charAt(fieldEnd)));
        }
        else if (separator == '+' || separator == '-')
        {
          // With no fraction, this increment plus the one at the bottom skips field 6.
          field++;
          fieldEnd = next + 2;
          sign = separator == '-' ? -1 : 1;
        }
        break;
      }
      case 6: 
      {
        char separator = source.charAt(next++);
        if (separator == '+' || separator == '-')
        {
          fieldEnd = next + 2;
          sign = separator == '-' ? -1 : 1;
        }
        break;
      }
      default: 
        break;
      }
      field++;
      value = 0;
      pos = next;
    }
    position.setIndex(next);
    // Builds a custom ID such as GMT+8:00 from the parsed offset, padding the minutes to two
    // digits.
    calendar.setTimeZone(TimeZone.getTimeZone((sign < 0 ? "GMT-" : "GMT+") + Math.abs(offsetHours) + ":"
        + (offsetMinutes < 10 ? "0" + offsetMinutes : Integer.toString(offsetMinutes))));
    calendar.set(Calendar.YEAR, year);
    // Calendar months are zero-based, so May (5) is stored as 4.
    calendar.set(Calendar.MONTH, month - 1);
    calendar.set(Calendar.DAY_OF_MONTH, day);
    calendar.set(Calendar.HOUR_OF_DAY, hour);
    calendar.set(Calendar.MINUTE, minute);
    calendar.set(Calendar.SECOND, second);
    return calendar.getTime();
  }
}
