/*
 * A full-screen viewer that shows one image in a zoomable PhotoView, which closes on tap. The
 * image comes from the launching intent, either as a resource id or as a URL. The companion
 * starters put the image into the intent under "imgid" or "imgurl" and clear the shared hasAnimate
 * flag before launching. onCreate and finish then read that flag to apply a fade transition on
 * entry and exit.
 */
package com.dorlalin.imageSelector.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.github.chrisbanes.photoview.PhotoView
import com.dorlalin.imageSelector.R
import hence.matrix.library.utils.toast.ToastCompat

// 显示图片
open class PhotoActivity : AppCompatActivity() {

    @SuppressLint("ObsoleteSdkInt")
    companion object {
        var hasAnimate = true
        /**
         * Clears hasAnimate before launching, even when activity is null and nothing starts, so
         * later viewers fade as well.
         */
        private fun startActivity(view: View?, activity: Activity?, intent: Intent) {
            hasAnimate = false
            activity?.startActivity(intent)
        }

        // 显示图片
        fun showPhoto(activity: Activity, imgId: Int, view: View?) {
            val intent = Intent(activity, PhotoActivity::class.java)
            intent.putExtra("imgid", imgId)
            startActivity(view, activity, intent)
        }

        // 显示图片
        fun showPhoto(activity: Activity?, imgurl: String?, view: View?, toast: String?) {
            // A null or empty URL opens nothing. The toast is then shown only if its text is
            // non-empty, so a null toast gives no feedback at all.
            if (imgurl != null && imgurl.length > 0) {
                val intent = Intent(activity, PhotoActivity::class.java)
                intent.putExtra("imgurl", imgurl)
                startActivity(view, activity, intent)
            } else if (!toast.isNullOrEmpty()) {
                ToastCompat.show(activity, toast)
            }
        }
    }

    override fun finish() {
        super.finish()
        // Calling this after super.finish() makes the fade the exit animation of this activity.
        if (!hasAnimate) {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The light status bar flag, which asks for dark status bar icons, needs API 23. Assigning
        // systemUiVisibility replaces any other flags set on the decor view.
        if (Build.VERSION.SDK_INT >= 23) {
            val decorView = window.decorView
            val option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            decorView.systemUiVisibility = option
        }
        if (!hasAnimate) {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
        setContentView(R.layout.is_activity_photo)
        // "imgid" wins when both extras are present. With neither extra, the view stays empty.
        if (intent.hasExtra("imgid")) {
            Glide.with(this)
                    .load(intent.getIntExtra("imgid", 0))
                    .fitCenter()
                    .into(findViewById<PhotoView>(R.id.photo_view))
        } else if (intent.hasExtra("imgurl")) {
            Glide.with(this)
                    .loadUrl(intent.getStringExtra("imgurl"))
                    .fitCenter()
                    .into(findViewById<PhotoView>(R.id.photo_view))
        }
        findViewById<PhotoView>(R.id.photo_view).setOnClickListener {
            // Tapping the image acts like back, and a NullPointerException thrown from it is
            // swallowed.
            try {
                onBackPressed()
            } catch (e: NullPointerException) {
            }
        }
    }
}
