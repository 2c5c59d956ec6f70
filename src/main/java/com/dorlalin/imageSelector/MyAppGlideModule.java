/*
 * Configures the app-wide Glide instance with a disk cache in the app's external cache directory,
 * capped at 100 MiB, and with the default options every request starts from.
 */
package com.dorlalin.imageSelector;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;

@GlideModule
public class MyAppGlideModule extends AppGlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        String path = context.getExternalCacheDir().getPath();
        // 100 * 1024 * 1024 = 104,857,600 bytes.
        int maxCacheSize = 100 * 1024 * 1024;//设置磁盘缓存大小100m M
        // PREFER_RGB_565 stores 2 bytes per pixel instead of 4, so a 1000x1000 image takes about 2
        // MB instead of 4 MB; disallowHardwareConfig keeps pixels readable in software.
        builder.setDiskCache(new DiskLruCacheFactory(path, maxCacheSize))
                .setDefaultRequestOptions(new RequestOptions().format(DecodeFormat.PREFER_RGB_565)
                        .disallowHardwareConfig());
    }
}
