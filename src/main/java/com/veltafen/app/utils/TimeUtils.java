/*
 * Formats and parses dates with one SimpleDateFormat held by a lazily created shared instance. The
 * pattern is mutable state on that one formatter, so each parse or format method applies its own
 * pattern right before using it and never relies on the previous call's pattern. isToday does not
 * use the formatter and compares calendar fields in the default time zone.
 */
package com.veltafen.app.utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {

    public static final String STAND_DATETIME = "yyyy-MM-dd HH:mm:ss";

    private static TimeUtils timeUtils;
    private static final Object object_sync = new Object();

    public static TimeUtils getInst() {
        if (timeUtils == null) {
            synchronized (object_sync) {
                timeUtils = new TimeUtils();
            }
        }
        return timeUtils;
    }

    /**
     * Created with the default pattern, which every method replaces through applyPattern before
     * use.
     */
    @SuppressLint("SimpleDateFormat")
    SimpleDateFormat format = new SimpleDateFormat();

    /****
     * 格式化字符串
     *
     * @param strplate
     * @param template
     */
    public Date parseDate(String strplate, String template) throws ParseException {
        format.applyPattern(template);
        return format.parse(strplate);
    }

    /***
     * 格式化日期
     *
     * @param strplate
     * @param template
     */
    public String date2Str(Date strplate, String template) throws ParseException {
        format.applyPattern(template);
        return format.format(strplate);
    }

    public boolean isToday(Date date) {
        boolean flg = true;
        Calendar today = Calendar.getInstance();
        Calendar theDate = Calendar.getInstance();
        theDate.setTime(date);
        // Only year, month and day of month are compared, so 00:01 and 23:59 on today's date both
        // give true; yesterday at the same clock time gives false.
        if (theDate.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && theDate.get(Calendar.MONTH) == today.get(Calendar.MONTH)
                && theDate.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH)) {
            flg = true;
        } else {
            flg = false;
        }
        return flg;
    }

    /***
     * 格式化毫秒时间
     *
     * @param milliseconds
     */
    public String long4Str(long milliseconds) {
        // This pattern has two spaces between the date and the time, unlike STAND_DATETIME.
        format.applyPattern("yyyy-MM-dd  HH:mm:ss");
        return format.format(milliseconds);
    }

    /*****
     * 获取传入时间的小时数（24小时制）
     */
    public int getCurTime(long milliseconds) {
        format.applyPattern("HH");
        // Formats only the hour of day and parses it back, e.g. 14:05 gives "14" and returns 14;
        // the result lies in 0 to 23.
        return Integer.valueOf(format.format(new Date(milliseconds)));
    }

    /**** 获取头像的文件名称 */
    public String getPhotoFileName(long milliseconds) {
        // The quoted 'Photo' is literal text, so the name is Photo_, eight date digits, an
        // underscore, six time digits and .png, e.g. a time of 09:05:07 ends in _090507.png.
        format.applyPattern("'Photo'_yyyyMMdd_HHmmss");
        return format.format(milliseconds) + ".png";
    }
}
