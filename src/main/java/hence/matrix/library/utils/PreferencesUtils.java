/*
 * Reads and writes single string and boolean entries of a named preferences file. The Context
 * overloads only turn the package name into the file name and pass the call to the String
 * overloads. Every file is opened through the application instance, never through the Context that
 * was passed in.
 */
package hence.matrix.library.utils;

import android.content.Context;
import android.content.SharedPreferences;

import hence.matrix.library.base.BaseApplication;

/**
 * Preferences by file: a Context stands for the app's own file (its package name), a String names the file.
 */
public class PreferencesUtils {

    /**
     * Private mode keeps the file to this app; a name that has not been used yet gives a new,
     * empty file.
     */
    private static SharedPreferences file(String name) {
        return BaseApplication.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static String getStringPreferences(Context context, String key, String defValue) {
        return getStringPreferences(context.getPackageName(), key, defValue);
    }

    public static String getStringPreferences(String name, String key, String defValue) {
        return file(name).getString(key, defValue);
    }

    public static void setStringPreferences(Context context, String key, String value) {
        setStringPreferences(context.getPackageName(), key, value);
    }

    public static void setStringPreferences(String name, String key, String value) {
        // apply writes to disk in the background, but a get made right after it already sees the
        // new value in memory.
        file(name).edit().putString(key, value).apply();
    }

    public static boolean getBooleanPreferences(String name, String key, boolean defValue) {
        return file(name).getBoolean(key, defValue);
    }

    public static void setBooleanPreferences(String name, String key, boolean value) {
        file(name).edit().putBoolean(key, value).apply();
    }
}
