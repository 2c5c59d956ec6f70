/*
 * A Glide target that uses one view for sizing and request tracking but paints the loaded or error
 * drawable as the background of a second view. A null drawable leaves that background unchanged,
 * and clearing the request keeps the last background.
 */
package com.dorlalin.imageSelector.ui

import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.request.target.CustomViewTarget

class MultiImageSelectFragment1BackgroundTarget(private val view: View, target: View) : CustomViewTarget<View, Drawable>(target) {

    private fun setDrawable(drawable: Drawable?) {
        if (drawable != null) {
            view.background = drawable
        }
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        setDrawable(errorDrawable)
    }

    override fun onResourceReady(resource: Drawable, transition: com.bumptech.glide.request.transition.Transition<in Drawable>?) {
        setDrawable(resource)
    }

    override fun onResourceCleared(placeholder: Drawable?) {

    }

}
