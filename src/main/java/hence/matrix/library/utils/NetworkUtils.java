package hence.matrix.library.utils;

import hence.matrix.library.base.BaseApplication;

/**
 * Whether the device is online, for the screens that have no Context at hand.
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable() {
        return CommonUtils.isNetworkConnected(BaseApplication.getInstance());
    }
}
