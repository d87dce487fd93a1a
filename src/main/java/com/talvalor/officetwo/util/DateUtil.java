/*
 * Static helpers that convert between date strings, Date and Calendar objects, and 10-digit second
 * counts, plus current-time and weekday lookups. Every call builds its own SimpleDateFormat, so no
 * formatter is shared between calls. Patterns use the default locale and time zone. Parse failures
 * are handled differently per method: some throw, some fall back to the current time, and some
 * return null.
 */
package com.talvalor.officetwo.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具类
 */
public class DateUtil {

    /**
     * 转换日期字符串格式
     *@param source 待转换日期字符串
     *@param oldFormat 待转换日期字符串格式
     *@param newFormat 欲转换日期字符串格式
     *@return 返回新格式日期字符串
     *@throws ParseException
     */
    public static String changeDateStr( String source, String oldFormat, String newFormat )
        throws ParseException {
        // Parses with the old pattern and formats with the new one; a source that does not fit
        // oldFormat throws ParseException to the caller.
        SimpleDateFormat sdf = new SimpleDateFormat(oldFormat);
        SimpleDateFormat dateFormater = new SimpleDateFormat(newFormat);
        Date date = sdf.parse(source);
        String dateString = dateFormater.format(date);
        return dateString;
    }

    /**
     * 获取当前月天数
     * @return current month days
     */
    public static int getCurrentMonthDay() {

        Calendar a = Calendar.getInstance();
        // Setting day 1 and then rolling back one day wraps inside the same month instead of into
        // the previous one, so it lands on the month's last day: in a 30-day month, 1 rolled by -1
        // gives 30.
        a.set(Calendar.DATE, 1);
        a.roll(Calendar.DATE, -1);
        int maxDate = a.get(Calendar.DATE);
        return maxDate;
    }

    /**
     * 获取日期相应位数 规则：format:yyyy年MM月dd日 HH:mm:ss SSS
     * @param format
     * @return
     */
    public static int getDate( String format ) {
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String dateStr = formatter.format(curDate);
        // The formatted text must be all digits. A pattern such as "MM" yields text like "03",
        // which parses to 3, while any letters or separators make parseInt throw.
        return Integer.parseInt(dateStr);
    }

    /**
     * 根据秒数转换成相应日期
     * @param variable 秒数
     * @param format 日期格式
     * @return String
     */
    public static String longToDate( String variable, String format ) {
        DateFormat formatter = new SimpleDateFormat(format);
        Calendar calendar = Calendar.getInstance();
        // The input is in seconds, so it is scaled to milliseconds; a non-numeric string throws
        // NumberFormatException.
        calendar.setTimeInMillis(Long.parseLong(variable) * 1000);
        String date = formatter.format(calendar.getTime());

        return date;
    }

    /**
     * 根据日期转换相应秒数
     * @param time 日期字符串
     * @param format 日期格式
     * @return String
     */
    public static String DateToLong( String time, String format ) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        // Starts at the current time, so an unparsable time yields the current time's seconds
        // instead of failing.
        Date date = new Date();
        try {
            date = sdf.parse(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Taking the first 10 digits of a 13-digit millisecond count drops its last three, which
        // gives whole seconds.
        return (date.getTime() + "").substring(0, 10);
    }

    /**
     * 根据日期传回对应的秒
     * @param time
     * @return String
     */
    public static String data( Date time ) {
        String times = null;
        try {
            long date = time.getTime();
            // Uses the same 10-digit cut as DateToLong; a null time lands in the catch block and
            // the method returns null.
            times = String.valueOf(date).substring(0, 10);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return times;
    }

    /**
     * 获取当前时间的相应格式
     * @return
     */
    public static String getDateNow( String formate ) {
        SimpleDateFormat formatter = new SimpleDateFormat(formate);
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String date = formatter.format(curDate);
        return date;
    }

    /**
	 * 日期转字符窜 适用所有格式
	 * 
	 * @param date
	 * @return
	 */
	public static String formatDateToString(Date date, String formatStr) {
		return new SimpleDateFormat(formatStr).format(date);
	}
    
    /**
     * 根据做传的时间返回对应的星期几
     * 
     * @param c
     * @return
     */
    public static String StringData( Calendar c ) {

        // Calendar numbers Sunday as 1 through Saturday as 7, so 1 maps to 日, and 2 to 7 map to 一
        // through 六, before the 周 prefix is added.
        String mWay = String.valueOf(c.get(Calendar.DAY_OF_WEEK));

        if ("1".equals(mWay)) {
            mWay = "日";
        } else if ("2".equals(mWay)) {
            mWay = "一";
        } else if ("3".equals(mWay)) {
            mWay = "二";
        } else if ("4".equals(mWay)) {
            mWay = "三";
        } else if ("5".equals(mWay)) {
            mWay = "四";
        } else if ("6".equals(mWay)) {
            mWay = "五";
        } else if ("7".equals(mWay)) {
            mWay = "六";
        }

        return "周" + mWay;

    }

    /**
     * 根据做传的时间返回对应的星期几
     * 
     * @param date
     * @param format
     * @return
     */
    public static String StringData( String date, String format ) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date d = null;
        try {
            d = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        // Applies the same weekday mapping as the Calendar overload, after parsing date with
        // format.
        String mWay = String.valueOf(c.get(Calendar.DAY_OF_WEEK));
        if ("1".equals(mWay)) {
            mWay = "日";
        } else if ("2".equals(mWay)) {
            mWay = "一";
        } else if ("3".equals(mWay)) {
            mWay = "二";
        } else if ("4".equals(mWay)) {
            mWay = "三";
        } else if ("5".equals(mWay)) {
            mWay = "四";
        } else if ("6".equals(mWay)) {
            mWay = "五";
        } else if ("7".equals(mWay)) {
            mWay = "六";
        }

        return "周" + mWay;

    }

    /**
     * 将字符串转日期格式
     * @param style
     * @param date
     * @return
     */
    public static Date strToDate( String style, String date ) {
        SimpleDateFormat formatter = new SimpleDateFormat(style);
        Date d;
        try {
            d = formatter.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            // A string that does not match style falls back to the current time rather than null.
            d = new Date();
        }
        return d;
    }

    /**
     * 将日期转字符串格式
     * @param style
     * @param date
     * @return
     */
    public static String dateToStr( String style, Date date ) {
        SimpleDateFormat formatter = new SimpleDateFormat(style);
        return formatter.format(date);
    }
}
