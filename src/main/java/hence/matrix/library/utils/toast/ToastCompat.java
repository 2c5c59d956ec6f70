/*
 * Shows short Toasty notices in the normal style, either with the caller's context or, when none
 * is at hand, with the application context from BaseApplication.
 */
package hence.matrix.library.utils.toast;

import android.content.Context;

import es.dmoral.toasty.Toasty;

import hence.matrix.library.base.BaseApplication;

/**
 * 使用 Toasty 显示提示
 */

public class ToastCompat
{
    public static void show(Context context, String message)
    {
        Toasty.normal(context, message).show();
    }

    public static void show(String message)
    {
        Toasty.normal(BaseApplication.getInstance().getApplicationContext(), message).show();
    }
}
