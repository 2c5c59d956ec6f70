/*
 * Static helpers with no shared state, each working only on its arguments, the clock or the app's
 * string resources. They turn millisecond times into display text, test and pad strings, read a
 * stream fully into memory, and reshape URLs or names for display; none depends on another being
 * called first.
 */
package hence.matrix.library.utils;

import android.content.Context;

import androidx.annotation.NonNull;

import hence.matrix.library.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * 备注：字符串处理工具类
 */
public class StringUtils {


    /**
     * 计算出该TimeInMillis距离现在还有多久
     * @param time
     * @return
     */
    public static String calTime(long time){
        StringBuilder tv = new StringBuilder();

        // Splits the gap into whole days, hours, minutes and seconds by subtracting each larger
        // unit before dividing, e.g. 90061000 ms gives 1天1小时1分1秒. Zero parts are left out, so
        // 3600000 ms gives only 1小时, and a time already past yields an empty string.
        long difference = time - System.currentTimeMillis();
        int days = (int) (difference / (1000L * 60 * 60 * 24));
        int hours = (int) ((difference - (1000L * 60 * 60 * 24) * days) / (1000L * 60 * 60));
        int minutes = (int) ((difference - (1000L * 60 * 60 * 24) * days - (1000L * 60 * 60)*hours) / (1000L * 60));
        int seconds = (int) (difference  - (1000L * 60 * 60 * 24) * days -(1000L * 60 * 60)*hours - (1000L * 60)*minutes ) / 1000;
        if (days > 0) {
            tv.append(String.valueOf(days)).append("天");
        }
        if (hours > 0) {
            tv.append(String.valueOf(hours)).append("小时");
        }
        if (minutes > 0) {
            tv.append(String.valueOf(minutes)).append("分");
        }
        if (seconds > 0) {
            tv.append(String.valueOf(seconds)).append("秒");
        }
        return tv.toString();
    }


    /**
     * 获取当前时间
     * @return
     */
    public static String getCurrentTime(){

        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Fixing the zone to GMT+8 makes the label ignore the device's own time zone.
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));

        String currentTime = "最近更新："+ timeFormat.format(new Date(System.currentTimeMillis()));
        return currentTime;
    }

    /**
     * 判断是否是字符串是空的
     * @param s
     * @return 空的就返回true
     */
    public static boolean isEmpty(String s) {
        if (null == s || "".equals(s)) {
            return true;
        }
        // A string made only of spaces, tabs, carriage returns and line feeds also counts as
        // empty; the first other character returns false.
        for (int i = 0; i < s.length(); i++) {
            if (!(s.charAt(i) == ' ' ||
                    s.charAt(i) == '\t' ||
                    s.charAt(i) == '\r' ||
                    s.charAt(i) == '\n')) {
                return false;
            }
        }
        return true;
    }

    /**
     * 验证是否匹配
     *
     * @param s
     * @param regex
     * @return
     */
    private static boolean match(String s, String regex) {
        return Pattern.compile(regex).matcher(s).find();
    }

    /**
     * 向左补充
     *
     * @param str
     * @param len
     * @param c
     * @return
     */
    public static String padLeft(String str, int len, char c) {
        // When str is already len long or longer, num is zero or negative and str comes back
        // unchanged; otherwise c is prepended num times, e.g. ("7", 3, '0') gives "007".
        int num = len - str.length();
        for (int i = 0; i < num; i++) {
            str = c + str;
        }
        return str;
    }

    /**
     * 读取输入流
     *
     * @param inputStream
     * @return
     * @throws Exception
     */
    public static byte[] readStream(InputStream inputStream) throws Exception {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        try {
            // Copies up to 1024 bytes per read until read returns -1; the finally block closes the
            // caller's stream even when reading throws.
            while ((len = inputStream.read(buffer)) != -1) {
                bout.write(buffer, 0, len);
            }
            bout.close();
        } finally {
            inputStream.close();
        }

        return bout.toByteArray();
    }


    /**
     * 用 _ 替换url中的 / | & ? : % 字符
     *
     * @param urlStr
     * @return
     */
    public static String replaceUrlWithPlus(String urlStr) {
        // 正则
        if (urlStr != null) {
            return urlStr.replaceAll("[/|&|?|:|%]+", "_");
        } else {
            return null;
        }
    }

    /**
     * 隐藏企业名称，只显示数值签
     * @param str
     * @return
     */
    @NonNull
    public static String setHiddenNames(Context context,String str){
        String num ="";
        // Only strings longer than two characters keep their first two; shorter ones give just the
        // resource text.
        if (str.length()>2){
            num = str.substring(0,2);
        }
        return num + context.getResources().getString(R.string.digital_company);
    }

}
