/*
 * Stand-in for Matisse (com.zhihu.matisse), which no registry here serves: a picking screen for the pictures and
 * videos on the device, started for a result that obtainResult / obtainPathResult read.
 */
package com.zhihu.matisse.internal.entity;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.ImageEngine;

import java.util.Set;

/** What the picking screen is asked for: the selection being made (one at a time, as the real library does). */
public final class SelectionSpec {
    private static SelectionSpec current = new SelectionSpec();

    public Set<MimeType> mimeTypes = MimeType.ofImage();
    public boolean capture;
    public CaptureStrategy captureStrategy;
    public boolean countable;
    public int maxSelectable = 1;
    public float thumbnailScale = 0.5f;
    public int themeId;
    public int orientation = -1;
    public int gridExpectedSize;
    public ImageEngine imageEngine;

    public static SelectionSpec newSpec(Set<MimeType> mimeTypes) {
        current = new SelectionSpec();
        current.mimeTypes = mimeTypes;
        return current;
    }

    public static SelectionSpec getInstance() {
        return current;
    }
}
