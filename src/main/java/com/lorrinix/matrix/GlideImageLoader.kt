/*
 * Loads each banner path into its ImageView with Glide, bound to the caller's context.
 */
package com.lorrinix.matrix

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.yyydjk.library.BannerLayout

internal object GlideImageLoader : BannerLayout.f_2 {
    override fun f(context:Context, path:String, imageView:ImageView) {
        Glide.with(context).load(path).into(imageView)
    }
}
