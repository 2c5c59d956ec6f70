/*
 * Stand-in for UMeng analytics (com.umeng.umsdk:common). The served SDK's classes fail the JVM's bytecode verifier,
 * so it can't run on the host; this stand-in takes the page calls that the app makes and reports nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
