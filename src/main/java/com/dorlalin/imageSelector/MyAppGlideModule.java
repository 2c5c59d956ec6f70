package com.dorlalin.imageSelector;

import android.content.Context;

import com.bumptech.glide.load.b;
import com.bumptech.glide.load.p.b0.d_2;
import com.bumptech.glide.m.c_2;
import com.bumptech.glide.o.a;
import com.bumptech.glide.q.h_2;

@c_2
public class MyAppGlideModule extends a {

    @Override
    public void applyOptions(Context context, com.bumptech.glide.c_2 builder) {
        String path = context.getExternalCacheDir().getPath();
        int maxCacheSize = 100 * 1024 * 1024;//设置磁盘缓存大小100m M
        builder.j(new d_2(path, maxCacheSize))
                .h(new h_2().format(b.PREFER_RGB_565)
                        .disallowHardwareConfig());
    }
}
