/*
 * Stand-in for UMeng share's image (see ShareAction): keeps the picture's file path or url and how it may be
 * compressed.
 */
package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

public class UMImage extends BaseMediaObject {
    public enum CompressStyle { QUALITY }

    public CompressStyle compressStyle;
    private final String path;

    public UMImage(Context context, File file) {
        path = file.getPath();
    }

    public UMImage(Context context, String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
