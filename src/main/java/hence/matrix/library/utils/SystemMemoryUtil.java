/*
 * Reads device memory two ways: the total from the kernel's /proc/meminfo text, formatted for
 * display, and the currently available amount from ActivityManager as a raw byte count. Both need
 * a Context and keep no state.
 */
package hence.matrix.library.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.text.format.Formatter;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * 获取系统的运行状态的工具类
 */
public class SystemMemoryUtil {

    /**
     * 获取系统总内存,对用户无意义
     *
     * @param context
     * @return
     */
    public static String getTotalMemory(Context context) {
        String str1 = "/proc/meminfo";// 系统内存信息文件
        String str2;
        String[] arrayOfString;
        long initial_memory = 0;

        try {
            try (BufferedReader localBufferedReader = new BufferedReader(
                    new FileReader(str1), 8192)) {
            str2 = localBufferedReader.readLine();// 读取meminfo第一行，系统总内存

            // The first line looks like "MemTotal: 3882000 kB", so after splitting on whitespace
            // index 1 holds kilobytes, multiplied by 1024L into bytes; if the file cannot be read,
            // 0 is formatted.
            arrayOfString = str2.split("\\s+");
            initial_memory = Integer.valueOf(arrayOfString[1]).intValue() * 1024L;// 获得系统总内存，单位是KB，乘以1024转换为Byte
            }
        } catch (IOException e) {
        }
        return Formatter.formatFileSize(context, initial_memory);// Byte转换为KB或者MB，内存大小规格化
    }

    /**
     * 获取系统的剩余内存
     *
     * @param context
     * @return
     */
    public static long getAvailMemory(Context context) {// 获取android当前可用内存大小
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return mi.availMem;
    }
}
