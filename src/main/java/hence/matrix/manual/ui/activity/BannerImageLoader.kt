/*
 * Loads each banner image URL into its ImageView with Glide; MainActivityMaual attaches one
 * instance to its banner before passing the URLs.
 */
package hence.matrix.manual.ui.activity

import android.content.Context
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.yyydjk.library.BannerLayout

internal class BannerImageLoader : BannerLayout.f_2 {
    override fun f(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }
}
