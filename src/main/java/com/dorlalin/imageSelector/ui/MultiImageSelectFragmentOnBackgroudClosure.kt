package com.dorlalin.imageSelector.ui

import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.q.l.f_2

class MultiImageSelectFragmentOnBackgroudClosure internal constructor(private val view: View, target: View) : f_2<View, Drawable>(
        target) {
    private fun setDrawable(drawable: Drawable?) {
        if (drawable != null) {
            view.setBackground(drawable)
        }
    }

    override fun onLoadFailed(drawable: Drawable?) {
        setDrawable(drawable)
    }

    override fun onResourceReady(drawable: Drawable, transition: com.bumptech.glide.q.m.f_2<in Drawable>?) {
        setDrawable(drawable)
    }

    override fun onResourceCleared(drawable: Drawable?) {}
}
