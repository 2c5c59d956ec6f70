/*
 * Stand-in for PhotoView (com.github.chrisbanes.photoview), which no registry here serves: the photo viewers use it
 * as an ImageView only (Glide loads into it, a tap closes the viewer), so it is a plain ImageView without zooming.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
