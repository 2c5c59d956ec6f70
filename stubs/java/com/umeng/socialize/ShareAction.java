/*
 * Stand-in for UMeng share (com.umeng.socialize), which no registry here serves: a sharing service that hands the
 * content to WeChat or QQ is not rebuilt. Each share is kept (getShared()) with its platform and media, and the
 * listener hears what the service would say: onStart, then onResult when the platform's client app is installed,
 * else onError.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseMediaObject;

import java.util.ArrayList;
import java.util.List;

public class ShareAction {
    private static final List<ShareAction> shared = new ArrayList<>();

    private final Activity activity;
    private SHARE_MEDIA platform;
    private BaseMediaObject media;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    /** The shares made so far, oldest first. */
    public static List<ShareAction> getShared() {
        return shared;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(BaseMediaObject media) {
        this.media = media;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public SHARE_MEDIA getPlatform() {
        return platform;
    }

    public BaseMediaObject getMedia() {
        return media;
    }

    public void share() {
        shared.add(this);
        if (callback == null) return;
        callback.onStart(platform);
        try {
            activity.getPackageManager().getPackageInfo(platform.getClientPackage(), 0);
            callback.onResult(platform);
        } catch (PackageManager.NameNotFoundException e) {
            callback.onError(platform, new IllegalStateException("client app not installed: " + platform.getClientPackage()));
        }
    }
}
