/*
 * Stand-in for JPush (cn.jpush.android.api), a push service that no registry here serves (io.github.jpush:jiguang-sdk
 * is its server-side client). Push needs the service's own servers: here the device's registration keeps the alias
 * that the app sets for the user, in the preferences "jpush", and clearing the notifications cancels the app's
 * notifications.
 */
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;

public class JPushInterface {

    private static final String FILE = "jpush";

    public static void setAlias(Context context, int sequence, String alias) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString("alias", alias).apply();
    }

    public static void deleteAlias(Context context, int sequence) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().remove("alias").apply();
    }

    public static void clearAllNotifications(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }
}
