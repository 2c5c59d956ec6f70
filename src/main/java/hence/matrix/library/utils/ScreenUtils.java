/*
 * Static helpers that read pixel sizes from DisplayMetrics and the status-bar dimension, with
 * three vendor paths for dark status-bar icons. Flyme is handed to FlymeStatusbarColorUtils. MIUI
 * is reached through reflection on its layout-params class and the window's setExtraFlags. The
 * OPPO path toggles a bit in the decor view's system UI visibility.
 */
package hence.matrix.library.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Screen sizes, and the status-bar icon colour on the systems (Flyme, MIUI, ColorOS) that set it their own way.
 */
public class ScreenUtils {

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before truncating rounds the result: 10dp at density 2.75 gives 27.5 + 0.5,
        // which becomes 28 px.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getWidth() {
        // Resources.getSystem uses the system's display metrics rather than an activity's, so
        // these two methods need no Context.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static int getStatusHeight(Context context) {
        // getIdentifier returns 0 when the resource does not exist, and the height then falls back
        // to 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static boolean isFlyme() {
        return Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme");
    }

    public static void processFlyMe(boolean isLightStatusBar, Activity activity) {
        FlymeStatusbarColorUtils.setStatusBarDarkIcon(activity, isLightStatusBar);
    }

    /** MIUI's own dark-icon flag; false where the system is not MIUI. */
    public static boolean MIUISetStatusBarLightMode(Window window, boolean dark) {
        if (window == null) return false;
        try {
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            // The field is static, so the object passed to getInt is ignored.
            int darkModeFlag = field.getInt(layoutParams);
            Method setExtraFlags = window.getClass().getMethod("setExtraFlags", int.class, int.class);
            // The mask is the flag itself, so passing the flag as the value sets the bit and
            // passing 0 clears it.
            setExtraFlags.invoke(window, dark ? darkModeFlag : 0, darkModeFlag);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void setOPPOStatusTextColor(boolean lightStatusBar, Activity activity) {
        final int oppoDarkIconFlag = 0x00000010;
        View decor = activity.getWindow().getDecorView();
        int vis = decor.getSystemUiVisibility();
        // OR sets the bit and AND-NOT clears it, leaving the other visibility flags unchanged.
        decor.setSystemUiVisibility(lightStatusBar ? vis | oppoDarkIconFlag : vis & ~oppoDarkIconFlag);
    }
}
