/*
 * Static helpers that move between date strings, Date objects and epoch milliseconds through
 * SimpleDateFormat and Calendar, using the default time zone and locale. Each call builds its own
 * formatter instance. On top of these sit display helpers: one shortens a date when it falls in
 * the current year, one renders a start–end span whose layout depends on whether both ends are
 * this year and on the same day, and one renders the time left until a moment as days, hours,
 * minutes and seconds.
 */
package com.ralriro.tool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间工具类
 * 
 * 
 */
public class DateUtil {

    /**
     * 默认日期格式
     */
    public static final String FORMAT_YMD = "yyyy-MM-dd";

    /**
     * 默认全时间格式
     */
    public static final String FORMAT_YMDHMS = "yyyy-MM-dd HH:mm:ss";

    /**
     * 斜杠
     */
    public static final String FORMAT_YMD_XIEGANG = "yyyy/MM/dd";

    /**
     * 将日期格式的字符串，转换为日期对象
     * 
     * @param dateStr
     * @param formatStr
     * @return
     */
    public static Date dateStr2DateObj(String dateStr, String formatStr) throws ParseException {
        // SimpleDateFormat is lenient by default and parses from the start of the string, so
        // out-of-range fields roll over; only text that cannot be read at all raises
        // ParseException.
        SimpleDateFormat format = new SimpleDateFormat(formatStr);
        Date convertDate = format.parse(dateStr);
        return convertDate;
    }

    public static String milliseconds2dateStr(long milliseconds, String formatStr) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliseconds);

        return dateObj2DateStr(calendar.getTime(), formatStr);
    }

    public static String millis2DateStr(long millis, String formatStr) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);

        int year = calendar.get(Calendar.YEAR);

        Calendar current = Calendar.getInstance();
        current.setTime(new Date());
        int currentYear = current.get(Calendar.YEAR);
        // In the current year, everything before the first "MM" is dropped, e.g. "yyyy-MM-dd
        // HH:mm" becomes "MM-dd HH:mm"; the contains check keeps indexOf from returning -1 and
        // substring from throwing.
        if (year == currentYear && formatStr.contains("MM")) {
            formatStr = formatStr.substring(formatStr.indexOf("MM"));
        }

        return dateObj2DateStr(calendar.getTime(), formatStr);
    }

    public static String formatLiveStartEndTime(long startTime, long endTime) {
    	StringBuffer sbTime = new StringBuffer();
    	Calendar cal = java.util.Calendar.getInstance();
    	// Three layouts: same day this year gives "MM月dd日 H:mm-H:mm"; different days this year
    	// repeat the month-day before the end time with " - " between; if either end is in another
    	// year, the year is added to both dates. Hours are not padded, minutes are padded to two
    	// digits.
    	if(isThisYear(startTime) && isThisYear(endTime)){
    		if(isSameDay(startTime, endTime)){
    			// 同一天：日期后接起止时间
    			cal.setTimeInMillis(startTime);
    			SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
    			sbTime.append(sdf.format(cal.getTime())).append(" ");
    			String strTime = "";
				strTime = strTime+cal.get(java.util.Calendar.HOUR_OF_DAY)+":";
				strTime = strTime+(cal.get(java.util.Calendar.MINUTE)>=10 ? cal.get(java.util.Calendar.MINUTE) : "0"+cal.get(java.util.Calendar.MINUTE));
				sbTime.append(strTime).append("-");
				cal.setTimeInMillis(endTime);
				strTime = "";
				strTime = strTime+cal.get(java.util.Calendar.HOUR_OF_DAY)+":";
				strTime = strTime+(cal.get(java.util.Calendar.MINUTE)>=10 ? cal.get(java.util.Calendar.MINUTE) : "0"+cal.get(java.util.Calendar.MINUTE));
				sbTime.append(strTime);
    		}else{
    			//只显示月和日
    			cal.setTimeInMillis(startTime);
    			SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
    			sbTime.append(sdf.format(cal.getTime())).append(" ");
    			String strTime = "";
				strTime = strTime+cal.get(java.util.Calendar.HOUR_OF_DAY)+":";
				strTime = strTime+(cal.get(java.util.Calendar.MINUTE)>=10 ? cal.get(java.util.Calendar.MINUTE) : "0"+cal.get(java.util.Calendar.MINUTE));
				sbTime.append(strTime).append(" - ");
				cal.setTimeInMillis(endTime);
				sbTime.append(sdf.format(cal.getTime())).append(" ");
				strTime = "";
				strTime = strTime+cal.get(java.util.Calendar.HOUR_OF_DAY)+":";
				strTime = strTime+(cal.get(java.util.Calendar.MINUTE)>=10 ? cal.get(java.util.Calendar.MINUTE) : "0"+cal.get(java.util.Calendar.MINUTE));
				sbTime.append(strTime);
    		}
    	}else{
    		cal.setTimeInMillis(startTime);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
			sbTime.append(sdf.format(cal.getTime())).append(" ");
			String strTime = "";
			strTime = strTime+cal.get(java.util.Calendar.HOUR_OF_DAY)+":";
			strTime = strTime+(cal.get(java.util.Calendar.MINUTE)>=10 ? cal.get(java.util.Calendar.MINUTE) : "0"+cal.get(java.util.Calendar.MINUTE));
			sbTime.append(strTime).append(" - ");
			cal.setTimeInMillis(endTime);
			sbTime.append(sdf.format(cal.getTime())).append(" ");
			strTime = "";
			strTime = strTime+cal.get(java.util.Calendar.HOUR_OF_DAY)+":";
			strTime = strTime+(cal.get(java.util.Calendar.MINUTE)>=10 ? cal.get(java.util.Calendar.MINUTE) : "0"+cal.get(java.util.Calendar.MINUTE));
			sbTime.append(strTime);
    	}
    	return sbTime.toString();
	}
    
    /**
     * Compares year, month and day of month in the default time zone, so two instants a minute
     * apart can fall on different days.
     */
    private static boolean isSameDay(long date,long sameDate){
        Calendar nowCalendar = Calendar.getInstance();
        nowCalendar.setTimeInMillis(sameDate);
        Calendar dateCalendar = Calendar.getInstance();
        dateCalendar.setTimeInMillis(date);
        if (nowCalendar.get(Calendar.YEAR) == dateCalendar.get(Calendar.YEAR) 
        		&&
                nowCalendar.get(Calendar.MONTH) == dateCalendar
                        .get(Calendar.MONTH)
                && nowCalendar.get(Calendar.DAY_OF_MONTH) == dateCalendar.get(Calendar.DAY_OF_MONTH)) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * The comparison is against the clock at call time, so the same input can change result across
     * a new year.
     */
    private static boolean isThisYear(long date){
        Calendar nowCalendar = Calendar.getInstance();
        nowCalendar.setTimeInMillis(System.currentTimeMillis());
        Calendar dateCalendar = Calendar.getInstance();
        dateCalendar.setTimeInMillis(date);
        if (nowCalendar.get(Calendar.YEAR) == dateCalendar.get(Calendar.YEAR)
        	) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * 将"yyyy-MM-dd"格式的时间转换为日期对象
     * 
     * @param dateStr
     * @return
     */
    public static Date dateStr2DateYYMMdd(String dateStr) throws ParseException {
        return dateStr2DateObj(dateStr, FORMAT_YMD);
    }

    /**
     * 将时间格式"yyyy-MM-dd HH:mm:ss"的字符串，转换为日期时间对象
     * 
     * @param dateStr
     * @return
     */
    public static Date dateStr2Date(String dateStr) throws ParseException {
        return dateStr2DateObj(dateStr, FORMAT_YMDHMS);
    }

    /**
     * 
     * 将Date对象，转换为yyyy-MM-dd HH:mm:ss格式字符串；为null时返回null。
     * 
     * @param date
     * @return
     * @throws ParseException
     */
    public static String date2String(Date date) throws ParseException {
        if (date == null) {
            return null;
        }
        return dateObj2DateStr(date, FORMAT_YMDHMS);
    }

    /**
     * 将日期对象，转换为指定格式的字符串。如：yyyy-MM-dd HH:mm:ss
     * 
     * @param dateObj
     *            日期对象
     * @param formatStr
     *            转换格式
     * @return 转换后的日期字符串
     */
    public static String dateObj2DateStr(Date dateObj, String formatStr) {
        SimpleDateFormat format = new SimpleDateFormat(formatStr);
        return format.format(dateObj);
    }

    /**
     * 获取当前毫秒<br>
     * 用于方法运行时间计算。
     * 
     * @return 当前毫秒。System.currentTimeMillis();
     */
    public static long nowTime() {
        return System.currentTimeMillis();
    }

    /**
     * 计算时间
     * 
     * @param startTime
     *            开始毫秒
     * @return 当前毫秒(System.currentTimeMillis())减去开始毫秒
     */
    public static long calcUseTime(long startTime) {
        return System.currentTimeMillis() - startTime;
    }

    /**
     * 对于给定格式的时间字符串，加上或者减去天数就是其他的时间
     * 
     * @param dateStr
     *            原始时间
     * @param format
     *            时间格式
     * @param day
     *            差距的天数
     * @return 目标时间
     * @throws Exception
     */
    public static String dateAddDay(String dateStr, String format, int day) throws Exception {
        // Parses with the given pattern, shifts by whole days and formats back with the same
        // pattern, so the output keeps the input's layout.
        Date date = dateStr2DateObj(dateStr, format);
        Date newDate = dateAddDay(date, day);
        return dateObj2DateStr(newDate, format);
    }

    public static Date dateAddDay(Date date, int day) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar.add carries over month and year boundaries, so adding 1 to the last day of a
        // month gives the first of the next, and a negative day moves backwards.
        cal.add(Calendar.DAY_OF_MONTH, day);
        return cal.getTime();
    }

    public static Long utcDays(Date date) { // 60 * 60 * 24 * 1000
        // Integer division by the 86,400,000 ms in a day, then plus one, makes the count 1-based:
        // any instant in the first UTC day after the epoch gives 1.
        Long utcDays = date.getTime() / (60 * 60 * 24 * 1000) + 1;
        return utcDays;
    }

    public static String countdown(Long startMillis) {
        Long current = System.currentTimeMillis();

        Long remaining = startMillis - current;

        // Null means the target moment has been reached or passed.
        if (remaining <= 0) {
            return null;
        } else {
            // Breaks the remaining milliseconds down by successive division and remainder; e.g.
            // 90,061,000 ms gives 90,061 s, 1,501 min and 1 s, 25 h and 1 min, 1 day and 1 h, so
            // the result is "01天01时01分01秒".
            long m = remaining / 1000;

            long fz = m / 60;
            long m1 = m % 60;

            long xs = fz / 60;
            long fz1 = fz % 60;

            long t = xs / 24;
            long t1 = xs % 24;

            String format = "";
            // Values up to 9 get a leading zero; days above 99 simply print with more digits.
            if (t > 9) {
                format = format + t + "天";
            } else {
                format += "0" + t + "天";
            }

            if (t1 > 9) {
                format = format + t1 + "时";
            } else {
                format += "0" + t1 + "时";
            }

            if (fz1 > 9) {
                format = format + fz1 + "分";
            } else {
                format += "0" + fz1 + "分";
            }

            if (m1 > 9) {
                format = format + m1 + "秒";
            } else {
                format += "0" + m1 + "秒";
            }

            return format;
        }
    }
    public static void main(String[] args) {
		// Prints the layout for two timestamps 30 minutes apart.
		System.out.print(formatLiveStartEndTime(1495263600000l, 1495265400000l));
	}
}
