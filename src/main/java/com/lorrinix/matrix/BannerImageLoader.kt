/*
 * Hands each banner image URL to Glide, which loads it into the given ImageView using the supplied
 * context.
 */
package com.lorrinix.matrix

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.yyydjk.library.BannerLayout

object BannerImageLoader: BannerLayout.f_2 {
    override fun f(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }
}
