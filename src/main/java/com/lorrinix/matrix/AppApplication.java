package com.lorrinix.matrix;

import com.alibaba.android.arouter.launcher.ARouter;

import hence.matrix.library.base.BaseApplication;

/**
 * The app's Application: the library's BaseApplication, reachable under the app's own name.
 */
public class AppApplication extends BaseApplication {

    private static AppApplication instance;

    public static AppApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ARouter.init(this);
    }
}
