/*
 * Sets or clears Flyme's dark status-bar icon bit in the activity's window attributes by
 * reflection on WindowManager.LayoutParams, leaving the other bits as they are; where these fields
 * don't exist, the exception is swallowed and nothing changes.
 */
package hence.matrix.library.utils;

import android.app.Activity;
import android.view.WindowManager;

import java.lang.reflect.Field;

/**
 * Flyme's dark status-bar icons, set through its own WindowManager.LayoutParams flag; nothing elsewhere.
 */
public class FlymeStatusbarColorUtils {

    public static void setStatusBarDarkIcon(Activity activity, boolean dark) {
        try {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            // The flag is a static field, so it is read with a null instance.
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            // With value 5 and bit 2, dark gives 7 and light gives 5.
            meizuFlags.setInt(lp, dark ? value | bit : value & ~bit);
            // The changed attributes take effect only once they are set on the window again.
            activity.getWindow().setAttributes(lp);
        } catch (Exception ignored) {
            // not Flyme
        }
    }
}
