package hence.matrix.library.utils;

import java.util.Locale;

/**
 * Times of day for the status charts, whose values are hours since midnight.
 */
public class FormatUtil {

    /** A time of day given in hours, as "HH:mm" or "HH:mm:ss". */
    public static String setDayTimeToString(float hours, boolean withSeconds) {
        int seconds = Math.round(hours * 3600);
        return withSeconds
                ? String.format(Locale.ROOT, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
                : String.format(Locale.ROOT, "%02d:%02d", seconds / 3600, seconds / 60 % 60);
    }

    /** The hours from dev to next, two times of one day as "yyyy-MM-dd HH:mm:ss[.SSS]" (next may be "24:00:00"). */
    public static float timeDuring(String next, String dev) {
        return hoursOfDay(next) - hoursOfDay(dev);
    }

    private static float hoursOfDay(String time) {
        String[] parts = time.substring(time.indexOf(' ') + 1).split(":");
        return Integer.parseInt(parts[0]) + Integer.parseInt(parts[1]) / 60f + Float.parseFloat(parts[2]) / 3600f;
    }
}
