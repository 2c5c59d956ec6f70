/*
 * Stand-in for Matisse (com.zhihu.matisse), which no registry here serves: a picking screen for the pictures and
 * videos on the device, started for a result that obtainResult / obtainPathResult read.
 */
package com.zhihu.matisse.internal.entity;

/** Where a photo taken from the picking screen goes: a FileProvider authority and a folder of the app's pictures. */
public class CaptureStrategy {
    public final boolean isPublic;
    public final String authority;
    public final String directory;

    public CaptureStrategy(boolean isPublic, String authority, String directory) {
        this.isPublic = isPublic;
        this.authority = authority;
        this.directory = directory;
    }
}
