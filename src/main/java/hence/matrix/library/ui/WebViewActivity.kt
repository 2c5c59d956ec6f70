/*
 * Hosts a WebViewFragment built from the "url" and "title" extras. Back presses step through the
 * page history before the activity closes.
 */
package hence.matrix.library.ui

import android.os.Bundle
import hence.matrix.library.R
import hence.matrix.library.base.BaseActivityLight

class WebViewActivity : BaseActivityLight() {
    /**
     * Kept so that back handling can reach the fragment's WebView.
     */
    private var webViewFragment: WebViewFragment? = null

    override fun onBackPressed() {
        val webView = webViewFragment?.getWebView()
        // A missing fragment or WebView counts as having no history, so back closes the activity.
        val canGoBack = webView?.canGoBack() ?: false
        if (canGoBack) {
            webView?.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.base_activity_webview)
        val url = intent.getStringExtra("url") ?: ""
        val title = intent.getStringExtra("title")
        webViewFragment = WebViewFragment.newInstance(url, title, true, true)
        // replace swaps out whatever fragment the container already holds, so the container ends
        // up holding only this instance.
        supportFragmentManager.beginTransaction()
                .replace(R.id.webview_layout, webViewFragment!!)
                .commit()
    }
}
