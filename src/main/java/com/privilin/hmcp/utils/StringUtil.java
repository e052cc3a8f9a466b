/*
 * Display text helpers: a millisecond duration as localized hours, minutes and seconds, a red HTML
 * font wrapper, substitution of the first '|' placeholder, and conversion of escaped line breaks.
 */
package com.privilin.hmcp.utils;

import android.content.Context;
import android.text.TextUtils;

import com.privilin.hmcp.R;

import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil
{
  public static String formatDuration(Context context, int durationMs)
  {
    // Formatting the duration as a GMT time of day yields its hours, minutes and seconds.
    // Durations of 24 hours or more wrap around, because HH runs only to 23.
    SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
    format.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
    String[] parts = format.format(Integer.valueOf(durationMs)).split(":");
    StringBuffer buffer = new StringBuffer();
    // Parts equal to zero are left out. Example: 3725000 ms formats as 01:02:05 and yields "1"
    // plus hour text, "2" plus minute text and "5" plus second text; 0 ms yields an empty string.
    if ((parts != null) && (parts.length == 3))
    {
      Integer hours = Integer.valueOf(parts[0]);
      if ((hours != null) && (hours.intValue() > 0))
      {
        StringBuilder builder = new StringBuilder();
        builder.append(hours);
        builder.append(context.getString(R.string.privilin_hmcp_hour));
        buffer.append(builder.toString());
      }
      Integer minutes = Integer.valueOf(parts[1]);
      if ((minutes != null) && (minutes.intValue() > 0))
      {
        StringBuilder builder = new StringBuilder();
        builder.append(minutes);
        builder.append(context.getString(R.string.privilin_hmcp_min));
        buffer.append(builder.toString());
      }
      Integer seconds = Integer.valueOf(parts[2]);
      if ((seconds != null) && (seconds.intValue() > 0))
      {
        StringBuilder builder = new StringBuilder();
        builder.append(seconds);
        builder.append(context.getString(R.string.privilin_hmcp_second));
        buffer.append(builder.toString());
      }
    }
    return buffer.toString();
  }
  
  public static String wrapRed(String text)
  {
    StringBuilder builder = new StringBuilder();
    builder.append("<font color='#FF0032'>");
    builder.append(text);
    builder.append("</font>");
    return builder.toString();
  }
  
  /**
   * Empty or null text gives "", and an empty or null value leaves the text unchanged. Example:
   * "Wait | min" with "5" gives "Wait 5 min".
   */
  public static String fillPlaceholder(String text, String value)
  {
    String str;
    if (TextUtils.isEmpty(text)) {
      str = "";
    } else if (!TextUtils.isEmpty(value)) {
      // the value is inserted literally in place of the first '|'
      str = Pattern.compile("\\|").matcher(text).replaceFirst(Matcher.quoteReplacement(value));
    } else {
      str = text;
    }
    return str;
  }

  /**
   * Server texts carry line breaks as the two characters "\\n"; this turns them into real ones.
   * Null gives "".
   */
  public static String formatText(String text)
  {
    return text == null ? "" : text.replace("\\n", "\n");
  }
}
