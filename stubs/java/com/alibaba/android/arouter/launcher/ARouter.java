/*
 * Stand-in for ARouter (com.alibaba.android.arouter): the served arouter-api looks its routes up in classes that
 * its annotation processor generates and that it finds by scanning the app's dex files, which don't exist on a JVM
 * host. This router resolves a path from the @Route annotations of the activities that the manifest declares, and
 * opens the screen with the extras that the Postcard carries.
 */
package com.alibaba.android.arouter.launcher;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;

import java.util.HashMap;
import java.util.Map;

public final class ARouter {

    private static final String TAG = "ARouter";
    private static final ARouter instance = new ARouter();

    private Context context;
    private Map<String, Class<?>> routes;

    public static void init(Application application) {
        instance.context = application;
        instance.routes = null;
    }

    public static ARouter getInstance() {
        return instance;
    }

    public Postcard build(String path) {
        return new Postcard(path);
    }

    /** The activity whose @Route names this path, among those of the manifest; null when none does. */
    private synchronized Class<?> find(Context from, String path) {
        if (routes == null) {
            routes = new HashMap<>();
            try {
                ActivityInfo[] activities = from.getPackageManager()
                        .getPackageInfo(from.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
                for (ActivityInfo info : activities == null ? new ActivityInfo[0] : activities) {
                    try {
                        Class<?> type = Class.forName(info.name, false, ARouter.class.getClassLoader());
                        Route route = type.getAnnotation(Route.class);
                        if (route != null) routes.put(route.path(), type);
                    } catch (ClassNotFoundException e) {
                        Log.w(TAG, "declared but not built: " + info.name);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "no package info", e);
            }
        }
        return routes.get(path);
    }

    /** Opens the screen of the postcard's path from this activity (requestCode >= 0: for a result). */
    public Object navigation(Context from, Postcard postcard, int requestCode) {
        Context start = from != null ? from : context;
        if (start == null) throw new IllegalStateException("ARouter.init(application) was not called");
        Class<?> target = find(start, postcard.getPath());
        if (target == null) {
            Log.w(TAG, "There's no route matched! Path = [" + postcard.getPath() + "]");
            return null;
        }
        Intent intent = new Intent(start, target).putExtras(new Bundle(postcard.getExtras()));
        if (start instanceof Activity) {
            if (requestCode >= 0) ((Activity) start).startActivityForResult(intent, requestCode);
            else start.startActivity(intent);
        } else {
            start.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        return null;
    }
}
