/*
 * Reads PieCharts.html from the app's assets, logs it, and renders it in webview_test after
 * WebViewHelper applies its web settings. The settings screen opens this page on a long press of
 * the version row.
 */
package com.lorrinix.matrix

import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import hence.matrix.library.utils.FileUtils
import hence.matrix.library.utils.WebViewHelper
import kotlinx.android.synthetic.main.activity_test.*

class TestActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test)

        val htmlData = FileUtils.getFromAssets(this, "PieCharts.html")
        Log.e("htmlData",htmlData)

        val webViewHelper = WebViewHelper.newInstance()
        webViewHelper.initWebSettings(webview_test)
        // The page is loaded as inline HTML with a local base URL, so relative references in it
        // resolve against that base.
        webview_test.loadDataWithBaseURL("http://localhost", htmlData, "text/html", "UTF-8", null)
    }
}
