/*
 * Groups runtime permissions into arrays, so that one request can ask for a whole set at once, for
 * example reading and writing storage together.
 */
package hence.matrix.library.utils;

import android.Manifest;

/**
 * The runtime permissions that the app asks for together.
 */
public class Permission {

    public static final String[] CAMERA = {Manifest.permission.CAMERA};

    public static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static final String[] CALENDAR = {
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR
    };
}
