/*
 * Loads a Drawable with Glide and sets it as the background of one view. The sizing and the
 * request belong to a second view, target. A null drawable on failure leaves the current
 * background as it is.
 */
package com.dorlalin.imageSelector.ui

import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.request.target.CustomViewTarget

class BackgroundTarget internal constructor(private val view: View, target: View) : CustomViewTarget<View, Drawable>(
        target) {
    private fun setDrawable(drawable: Drawable?) {
        if (drawable != null) {
            view.setBackground(drawable)
        }
    }

    override fun onLoadFailed(drawable: Drawable?) {
        setDrawable(drawable)
    }

    override fun onResourceReady(drawable: Drawable, transition: com.bumptech.glide.request.transition.Transition<in Drawable>?) {
        setDrawable(drawable)
    }

    /**
     * Clearing does nothing, so the last background stays set after the request is cleared.
     */
    override fun onResourceCleared(drawable: Drawable?) {}
}
