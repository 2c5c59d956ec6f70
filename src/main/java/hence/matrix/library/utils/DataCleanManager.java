package hence.matrix.library.utils;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * The app's cache: how much it holds, and clearing it.
 */
public class DataCleanManager {

    /** Deletes everything in the app's internal cache folder, which itself stays. */
    public static void cleanInternalCache(Context context) {
        deleteContents(context.getCacheDir());
    }

    /** The size of all that the folder holds, e.g. "0K", "12.50KB", "1.20MB". */
    public static String getCacheSize(File dir) throws Exception {
        double size = sizeOf(dir) / 1024.0;
        if (size < 1) return "0K";
        String[] units = {"KB", "MB", "GB", "TB"};
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f%s", size, units[unit]);
    }

    private static long sizeOf(File file) {
        File[] children = file.listFiles();
        if (children == null) return file.length();
        long size = 0;
        for (File child : children) size += sizeOf(child);
        return size;
    }

    private static void deleteContents(File dir) {
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            deleteContents(child);
            child.delete();
        }
    }
}
