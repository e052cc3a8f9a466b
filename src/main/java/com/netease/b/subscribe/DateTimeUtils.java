/*
 * Turns timestamps into display text for the device's local time. getFriendlyDateText and
 * formatFriendlyTime compare the source time field by field against now and pick a string
 * resource: seconds or minutes ago, a same-day time, yesterday, month and day, or a full date.
 * They fill that resource through the small format helpers below. getRelativeTimeText works from
 * the millisecond difference instead and uses shared static SimpleDateFormat fields. The rest are
 * standalone helpers for GMT+8 patterns, durations, same-day checks and the current weekday name;
 * a static initializer fixes the narrow-screen flag once, when the class loads.
 */
package com.netease.b.subscribe;

import android.content.Context;

import com.netease.juvpris.R;
import com.netease.pris.image.ScreenUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeUtils {

    /**
     * A null date gives the plain today text. A source in a later year than now matches no branch
     * and yields null. Both time-of-day branches compare calendar fields rather than elapsed time,
     * so a jump across midnight or a month boundary can move a nearby time into a coarser format.
     */
    public static String getFriendlyDateText(Context context, Date srcDate) {
        String strText = null;
        if (srcDate == null) {
            strText = context.getString(R.string.hour_mimute_zero_today_format_text);
        } else {
            Calendar curDate = Calendar.getInstance();
            int iCurrentYear = curDate.get(Calendar.YEAR);
            int iCurrentMonth = curDate.get(Calendar.MONTH);
            int iCurrentDay = curDate.get(Calendar.DAY_OF_MONTH);

            int iCurrentHour = curDate.get(Calendar.HOUR_OF_DAY);
            int iCurrentMinute = curDate.get(Calendar.MINUTE);
            int iCurrentSecond = curDate.get(Calendar.SECOND);

            Calendar srcCalendar = Calendar.getInstance();
            srcCalendar.setTime(srcDate);
            // A time of exactly 00:00:00 is treated as a date without a time. Only day-level text
            // is chosen for it: today, yesterday, month and day this year, or year, month and day
            // for earlier years.
            if (srcCalendar.get(Calendar.HOUR_OF_DAY) == 0
                    && srcCalendar.get(Calendar.MINUTE) == 0
                    && srcCalendar.get(Calendar.SECOND) == 0) {
                // 该段程序处理时分秒都为0情况下的，要按照日期格式进行显示。
                if (srcCalendar.get(Calendar.YEAR) == 0
                        && srcCalendar.get(Calendar.MONTH) == 0
                        && srcCalendar.get(Calendar.DAY_OF_MONTH) == 0) {
                    // 说明是今天，全部为0
                    strText = context.getString(R.string.hour_mimute_zero_today_format_text);
                } else {
                    // Yesterday is recognised only within the same month. For example, with now on
                    // March 1 and a source of Feb 28 at 00:00, MONTH differs, so
                    // formatThisYearDate is used rather than the yesterday text.
                    if (iCurrentYear == srcCalendar.get(Calendar.YEAR)) {
                        // 如果是今年的话
                        if (iCurrentMonth == srcCalendar.get(Calendar.MONTH)) {
                            // 如果是当月，就要根据是否今天和昨天进行显示
                            if (iCurrentDay == srcCalendar.get(Calendar.DAY_OF_MONTH)) {
                                // 如果是今天的话
                                strText = context
                                        .getString(R.string.hour_mimute_zero_today_format_text);
                            } else if (iCurrentDay - 1 == srcCalendar
                                    .get(Calendar.DAY_OF_MONTH)) {
                                // 如果是昨天
                                strText = context
                                        .getString(R.string.hour_mimute_zero_yesterday_format_text);
                            } else {
                                strText = formatThisYearDate(context, srcCalendar);
                            }
                        } else {
                            strText = formatThisYearDate(context, srcCalendar);
                        }
                    } else if (iCurrentYear >= srcCalendar.get(Calendar.YEAR)) {
                        strText = formatYearsBefore(context, srcCalendar);
                    }
                }
            } else {
                // Each branch below drops one more field from the match, and the first match wins.
                // Example: now 14:30:20 and source 14:30:05 on the same day give 15 seconds. A
                // source of 14:12:40 instead fails the minute check and reaches the next branch.
                if (iCurrentYear == srcCalendar.get(Calendar.YEAR)
                        && iCurrentMonth == srcCalendar.get(Calendar.MONTH)
                        && iCurrentDay == srcCalendar.get(Calendar.DAY_OF_MONTH)
                        && iCurrentHour == srcCalendar.get(Calendar.HOUR_OF_DAY)
                        && iCurrentMinute == srcCalendar.get(Calendar.MINUTE)) {
                    // 同一分钟内的，显示相差的秒数
                    int diffSecond = Math.abs(iCurrentSecond
                            - srcCalendar.get(Calendar.SECOND));
                    // A difference of zero means the same second, which has its own text with no
                    // number.
                    if (diffSecond == 0) {
                        // 说明是同一秒
                        strText = context
                                .getString(R.string.same_minute_same_second_format_text);

                    } else {
                        strText = context.getString(
                                R.string.same_minute_but_not_the_same_second_format_text,
                                diffSecond);
                    }
                } else if (iCurrentYear == srcCalendar.get(Calendar.YEAR)
                        && iCurrentMonth == srcCalendar.get(Calendar.MONTH)
                        && iCurrentDay == srcCalendar.get(Calendar.DAY_OF_MONTH)
                        && iCurrentHour == srcCalendar.get(Calendar.HOUR_OF_DAY)) {
                    // 这种情况为同一个小时内的，那么完成显示18分钟前这样的形式
                    int diffMinute = Math.abs(iCurrentMinute
                            - srcCalendar.get(Calendar.MINUTE));
                    // Only the minute fields are compared. A source of 14:05:59 against now
                    // 14:06:01 therefore gives 1 minute, although they are two seconds apart, and
                    // 14:12 against 14:30 gives 18.
                    strText = context.getString(R.string.during_one_hour_format_text,
                            diffMinute);

                } else if (iCurrentYear == srcCalendar.get(Calendar.YEAR)
                        && iCurrentMonth == srcCalendar.get(Calendar.MONTH)
                        && iCurrentDay == srcCalendar.get(Calendar.DAY_OF_MONTH)) {
                    // 显示一个小时以前，到一天内的之间的时间
                    int iDiffHour = Math.abs(iCurrentHour
                            - srcCalendar.get(Calendar.HOUR_OF_DAY));
                    // The same calendar day but a different hour shows the source's own hour and
                    // minute, not a count of hours.
                    strText = formatSameDayTime(context, srcCalendar);
                } else if (iCurrentYear == srcCalendar.get(Calendar.YEAR)
                        && iCurrentMonth == srcCalendar.get(Calendar.MONTH)) {
                    // 如果是当月，就要根据是否今天和昨天进行显示
                    int iDiffDay = Math.abs(iCurrentDay - srcCalendar.get(Calendar.DAY_OF_MONTH));
                    // A one-day gap within the month, such as now the 12th and the source the
                    // 11th, gives the yesterday text with hour and minute. Any larger gap gives
                    // month, day and time.
                    if (iDiffDay == 1) {
                        // 如果是昨天的话，显示昨天数字+时间
                        strText = formatYesterdayTime(context, srcCalendar);
                    } else {
                        // 其余的显示 XX月XX日 XX:XX
                        strText = formatMonthDayTime(context, srcCalendar);
                    }
                } else if (iCurrentYear == srcCalendar.get(Calendar.YEAR)) {
                    // 显示 XX月XX日 XX:XX
                    strText = formatMonthDayTime(context, srcCalendar);
                } else if (iCurrentYear > srcCalendar.get(Calendar.YEAR)) {
                    // For earlier years, a narrow screen gets the shorter year-month-day text
                    // without time. Other screens get the full date and time.
                    if (isNarrowScreen) {
                        strText = formatYearsBefore(context, srcCalendar);
                    } else {
                        // 显示 xxxx年XX月XX日 XX:XX
                        strText = formatFullDateTime(context, srcCalendar);
                    }
                }
            }
        }
        return strText;
    }

    /**
     * Calendar.MONTH is zero-based, hence the +1 (March becomes 3). Month, day, hour and minute
     * are passed in that order as format arguments.
     */
    public static String formatMonthDayTime(Context context, Calendar srcCalendar) {
        return context.getString(R.string.mm_dd_hh_mm_format_text, srcCalendar.get(Calendar.MONTH) + 1,
                srcCalendar.get(Calendar.DAY_OF_MONTH), srcCalendar.get(Calendar.HOUR_OF_DAY),
                srcCalendar.get(Calendar.MINUTE));
    }

    /**
     * Same as formatMonthDayTime with the four-digit year passed first, giving five format
     * arguments.
     */
    public static String formatFullDateTime(Context context, Calendar srcCalendar) {
        return context.getString(R.string.yy_mm_dd_hh_mm_format_text, srcCalendar.get(Calendar.YEAR),
                srcCalendar.get(Calendar.MONTH) + 1, srcCalendar.get(Calendar.DAY_OF_MONTH),
                srcCalendar.get(Calendar.HOUR_OF_DAY), srcCalendar.get(Calendar.MINUTE));
    }

    /**
     * Passes year, one-based month and day only; it is used for earlier years in
     * formatFriendlyTime.
     */
    public static String formatDateOnly(Context context, Calendar srcCalendar) {
        return context.getString(R.string.yy_mm_dd_format_text, srcCalendar.get(Calendar.YEAR),
                srcCalendar.get(Calendar.MONTH) + 1, srcCalendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Passes only the source's hour and minute; the yesterday wording is expected to come from the
     * resource itself.
     */
    public static String formatYesterdayTime(Context context, Calendar srcCalendar) {
        return context.getString(R.string.yesterday_time_format_text,
                srcCalendar.get(Calendar.HOUR_OF_DAY), srcCalendar.get(Calendar.MINUTE));
    }

    /**
     * Used for times earlier on the current day but outside the current hour, so only hour and
     * minute are passed.
     */
    public static String formatSameDayTime(Context context, Calendar srcCalendar) {
        return context.getString(R.string.one_hour_before_to_time_zero_format_text,
                srcCalendar.get(Calendar.HOUR_OF_DAY), srcCalendar.get(Calendar.MINUTE));
    }

    /**
     * Used for midnight-only dates this year that are neither today nor yesterday; it passes the
     * one-based month and the day.
     */
    public static String formatThisYearDate(Context context, Calendar srcCalendar) {
        return context.getString(
                R.string.hour_mimute_zero_this_year_days_before_yesterday_format_text,
                srcCalendar.get(Calendar.MONTH) + 1, srcCalendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Used for midnight-only dates in earlier years, and on narrow screens for any earlier-year
     * time in getFriendlyDateText.
     */
    public static String formatYearsBefore(Context context, Calendar srcCalendar) {
        return context.getString(R.string.hour_mimute_zero_years_before_this_year_format_text,
                srcCalendar.get(Calendar.YEAR), srcCalendar.get(Calendar.MONTH) + 1,
                srcCalendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Set once in the static block below from the width ScreenUtils reports for ShareTextHelper's
     * context; a width of 640 or less counts as narrow. Because it is fixed when the class loads,
     * later screen changes do not affect it.
     */
    private static boolean isNarrowScreen = false;
    static {
        isNarrowScreen = ScreenUtils.getScreenWidth(ShareTextHelper.getContext()) <= 640;
    }

    /**
     * getRelativeTimeText uses this to drop milliseconds from now by formatting and parsing again.
     * It also reads the day of month from characters 8 and 9 of the formatted text.
     */
    private static SimpleDateFormat fullDateTimeFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    /**
     * A null date gives null. A new formatter is built on each call and set to GMT+8, so a given
     * Date produces the same text whatever the device's zone.
     */
    public static String formatDateWithPattern(Date date, String pattern) {
        if (date == null) {
            return null;
        }
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        TimeZone timeZone = TimeZone.getTimeZone("GMT+8:00");
        formatter.setTimeZone(timeZone);
        return formatter.format(date);
    }

    /**
     * Returns the given hour and minute zero-padded as HH:mm, computed in GMT+8 on both the
     * calendar and the formatter so no zone shift occurs. For example, 9 and 5 give 09:05.
     * Out-of-range values roll over under the default lenient calendar, so hour 9 with minute 75
     * gives 10:15.
     */
    public static String formatTimeOfDay(int hour, int minute) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
        calendar.set(0, 0, 0);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        formatter.format(calendar.getTime());
        return formatter.format(calendar.getTime());
    }

    /**
     * Follows the same decision tree as getFriendlyDateText but takes epoch milliseconds instead
     * of a Date. Non-midnight times in earlier years always get year, month and day without a
     * time, regardless of screen width. A time in a later year matches no branch and yields null.
     */
    public static String formatFriendlyTime(Context context, long msTime) {
        String strText = null;

        Date srcDate = new java.util.Date(msTime);
        Calendar curDate = Calendar.getInstance();
        int iCurrentYear = curDate.get(Calendar.YEAR);
        int iCurrentMonth = curDate.get(Calendar.MONTH);
        int iCurrentDay = curDate.get(Calendar.DAY_OF_MONTH);

        int iCurrentHour = curDate.get(Calendar.HOUR_OF_DAY);
        int iCurrentMinute = curDate.get(Calendar.MINUTE);
        int iCurrentSecond = curDate.get(Calendar.SECOND);

        Calendar srcCalendar = Calendar.getInstance();
        srcCalendar.setTime(srcDate);
        // This uses the same midnight rule as above. For example, msTime at local 00:00:00
        // yesterday gives the yesterday text with no time.
        if (srcCalendar.get(Calendar.HOUR_OF_DAY) == 0
                && srcCalendar.get(Calendar.MINUTE) == 0
                && srcCalendar.get(Calendar.SECOND) == 0) {
            // 该段程序处理时分秒都为0情况下的，要按照日期格式进行显示。
            if (srcCalendar.get(Calendar.YEAR) == 0
                    && srcCalendar.get(Calendar.MONTH) == 0
                    && srcCalendar.get(Calendar.DAY_OF_MONTH) == 0) {
                // 说明是今天，全部为0
                strText = context.getString(R.string.hour_mimute_zero_today_format_text);
            } else {
                if (iCurrentYear == srcCalendar.get(Calendar.YEAR)) {
                    // 如果是今年的话
                    if (iCurrentMonth == srcCalendar.get(Calendar.MONTH)) {
                        // 如果是当月，就要根据是否今天和昨天进行显示
                        if (iCurrentDay == srcCalendar.get(Calendar.DAY_OF_MONTH)) {
                            // 如果是今天的话
                            strText = context
                                    .getString(R.string.hour_mimute_zero_today_format_text);
                        } else if (iCurrentDay - 1 == srcCalendar.get(Calendar.DAY_OF_MONTH)) {
                            // 如果是昨天
                            strText = context
                                    .getString(R.string.hour_mimute_zero_yesterday_format_text);
                        } else {
                            strText = formatThisYearDate(context, srcCalendar);
                        }
                    } else {
                        strText = formatThisYearDate(context, srcCalendar);
                    }
                } else if (iCurrentYear >= srcCalendar.get(Calendar.YEAR)) {
                    strText = formatYearsBefore(context, srcCalendar);
                }
            }
        } else {
            if (iCurrentYear == srcCalendar.get(Calendar.YEAR)
                    && iCurrentMonth == srcCalendar.get(Calendar.MONTH)
                    && iCurrentDay == srcCalendar.get(Calendar.DAY_OF_MONTH)
                    && iCurrentHour == srcCalendar.get(Calendar.HOUR_OF_DAY)
                    && iCurrentMinute == srcCalendar.get(Calendar.MINUTE)) {
                // 同一分钟内的，显示相差的秒数
                int diffSecond = Math.abs(iCurrentSecond - srcCalendar.get(Calendar.SECOND));
                if (diffSecond == 0) {
                    // 说明是同一秒
                    strText = context.getString(R.string.same_minute_same_second_format_text);

                } else {
                    strText = context.getString(
                            R.string.same_minute_but_not_the_same_second_format_text, diffSecond);
                }
            } else if (iCurrentYear == srcCalendar.get(Calendar.YEAR)
                    && iCurrentMonth == srcCalendar.get(Calendar.MONTH)
                    && iCurrentDay == srcCalendar.get(Calendar.DAY_OF_MONTH)
                    && iCurrentHour == srcCalendar.get(Calendar.HOUR_OF_DAY)) {
                // 这种情况为同一个小时内的，那么完成显示18分钟前这样的形式
                int diffMinute = Math.abs(iCurrentMinute - srcCalendar.get(Calendar.MINUTE));
                strText = context.getString(R.string.during_one_hour_format_text, diffMinute);

            } else if (iCurrentYear == srcCalendar.get(Calendar.YEAR)
                    && iCurrentMonth == srcCalendar.get(Calendar.MONTH)
                    && iCurrentDay == srcCalendar.get(Calendar.DAY_OF_MONTH)) {
                // 显示一个小时以前，到一天内的之间的时间
                int iDiffHour = Math.abs(iCurrentHour - srcCalendar.get(Calendar.HOUR_OF_DAY));
                strText = formatSameDayTime(context, srcCalendar);
            } else if (iCurrentYear == srcCalendar.get(Calendar.YEAR)
                    && iCurrentMonth == srcCalendar.get(Calendar.MONTH)) {
                // 如果是当月，就要根据是否今天和昨天进行显示
                int iDiffDay = Math.abs(iCurrentDay - srcCalendar.get(Calendar.DAY_OF_MONTH));
                if (iDiffDay == 1) {
                    // 如果是昨天的话，显示昨天数字+时间
                    strText = formatYesterdayTime(context, srcCalendar);
                } else {
                    // 其余的显示 XX月XX日 XX:XX
                    strText = formatMonthDayTime(context, srcCalendar);
                }
            } else if (iCurrentYear == srcCalendar.get(Calendar.YEAR)) {
                // 显示 XX月XX日 XX:XX
                strText = formatMonthDayTime(context, srcCalendar);
            } else if (iCurrentYear > srcCalendar.get(Calendar.YEAR)) {
                // Earlier years show the date only; the time of day is left out even when it is
                // not midnight.
                strText = formatDateOnly(context, srcCalendar);
            }
        }

        return strText;
    }

    /**
     * Any exception is printed and null is returned. This includes unboxing a null msTime or a
     * parse failure.
     */
    public static String getRelativeTimeText(Context context, Long msTime) {
        String relativeTime = null;
        try {
            String nowTime = fullDateTimeFormat.format(new Date());
            // Formatting and then parsing truncates now to whole seconds, so the differences below
            // are measured from a second-aligned now.
            Long nowTime_long = fullDateTimeFormat.parse(nowTime).getTime();

            String postTime = fullDateTimeFormat.format(new Date(msTime));

            // This splits the gap into days, hours within the day, minutes within the hour and
            // seconds. Example: a gap of 93,784,000 ms gives ss 93,784, dd 1, hh 2, mi 3 and sec
            // 4.
            long ms = nowTime_long - msTime;// 时间差
            long ss = ms / 1000;// 秒

            long dd = ss / 3600 / 24; // 天
            long hh = ss % (3600 * 24) / 3600; // 时
            long mi = ss % 3600 / 60; // 分
            long sec = ss % 60; // 秒

            // Characters 8 and 9 of the yyyy-MM-dd HH:mm:ss text are the day of month; only these
            // two numbers are compared below.
            int nowday = Integer.parseInt(nowTime.subSequence(8, 10).toString());
            int postday = Integer.parseInt(postTime.subSequence(8, 10).toString());

            // When the posts are a day or more apart, one whole day with day numbers one apart
            // shows the yesterday text plus HH:mm. Otherwise the full yyyy-MM-dd HH:mm is shown.
            // Example: a post at 20:00 on the 8th against now at 09:00 on the 10th gives 37 h, so
            // dd is 1 but the days differ by 2, and the full date is shown.
            if (dd > 0) {
                if (dd == 1 && (nowday - postday) == 1) {
                    relativeTime = context.getString(R.string.hour_mimute_zero_yesterday_format_text)
                            + " " + timeOfDayFormat.format(new Date(msTime));
                } else {
                    relativeTime = formatMinuteDateTime(msTime);
                }
            } else {
                // Example: a post at 23:50 against now at 00:10 gives dd 0 with differing day
                // numbers, so the text reads as yesterday at 23:50.
                if (nowday != postday) { // 跨天但小于24小时
                    relativeTime = context.getString(R.string.hour_mimute_zero_yesterday_format_text)
                            + " " + timeOfDayFormat.format(new Date(msTime));
                } else {
                    // One hour or more earlier on the same day shows the today text plus the
                    // post's HH:mm.
                    if (hh > 0) {
                        relativeTime = context
                                .getString(R.string.hour_mimute_zero_today_format_text)
                                + " "
                                + timeOfDayFormat.format(new Date(msTime));
                    } else {
                        if (mi > 0) {
                            relativeTime = mi + context.getString(R.string.time_before_minutes);

                        } else {
                            // A second count of zero or below shows as 1, so a post at exactly now
                            // reads as one second ago.
                            relativeTime = (sec <= 0 ? 1 : sec)
                                    + context.getString(R.string.time_before_second);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return relativeTime;

    }

    /**
     * Supplies the HH:mm suffix in getRelativeTimeText, in the device's default zone.
     */
    private static SimpleDateFormat timeOfDayFormat = new SimpleDateFormat("HH:mm");

    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private static SimpleDateFormat shortDateTimeFormat = new SimpleDateFormat("MM-dd HH:mm",
            Locale.CHINA);

    /**
     * Locale.CHINA fixes the locale so the numeric output does not follow the device language.
     */
    private static SimpleDateFormat minuteDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm",
            Locale.CHINA);

    /**
     * DateFormat.format(Object) accepts a Number as epoch milliseconds, so no Date is built here;
     * the device's default zone applies.
     */
    public static String formatMinuteDateTime(long srcTimeMill) {
        return minuteDateTimeFormat.format(srcTimeMill);
    }

    /**
     * Hours within the day are folded into minutes, and only the part below one day contributes.
     * Example: 3,723,000 ms (1 h 2 min 3 s) gives minutes 60 + 2 = 62 and seconds 3, so the result
     * is 62:03.
     */
    public static String formatDuration(long duration) {
        long minutes = duration % 86400000L / 3600000L * 60
                + (duration % 3600000L / 60000L);
        long seconds = duration % 60000L / 1000L;
        // Seconds are padded to two digits, but minutes are never padded: 5 seconds in 0 minutes
        // gives 0:05.
        return seconds <= 9 ? minutes + ":0" + seconds : minutes + ":" + seconds;
    }

    /**
     * Times 24 hours or more apart are never the same day. Closer times are compared by local day
     * index, so 23:59 and 00:01 on the next day are one minute apart but give false.
     */
    public static boolean isSameDay(long t1, long t2) {
        long diff = t1 - t2;
        if (diff < 86400000L && diff > -86400000L) {
            return getDayIndex(t1) == getDayIndex(t2);
        } else {
            return false;
        }
    }

    private static long getDayIndex(long t) {
        TimeZone tz = TimeZone.getDefault();
        // The offset is taken at t itself, so daylight-saving shifts are applied per instant
        // before dividing into whole days.
        return (tz.getOffset(t) + t) / 86400000L;
    }

    /**
     * Reads the current device-local weekday and maps each Calendar constant to its Chinese
     * weekday name. An unmatched value leaves the empty string.
     */
    public static String getWeekdayName() {
        String weekdayName = "";
        Calendar calendar = Calendar.getInstance();
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY:
                weekdayName = "星期一";
                break;
            case Calendar.TUESDAY:
                weekdayName = "星期二";
                break;
            case Calendar.WEDNESDAY:
                weekdayName = "星期三";
                break;
            case Calendar.THURSDAY:
                weekdayName = "星期四";
                break;
            case Calendar.FRIDAY:
                weekdayName = "星期五";
                break;
            case Calendar.SATURDAY:
                weekdayName = "星期六";
                break;
            case Calendar.SUNDAY:
                weekdayName = "星期日";
                break;
            default:
        }
        return weekdayName;
    }

    public DateTimeUtils() {
    }

}
