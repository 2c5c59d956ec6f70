/*
 * Drives WebViewActivity under Robolectric to check three things: it loads the url passed in its
 * intent, it shows the caller's title, and after a main-frame load error it reloads the page only
 * when a connectivity broadcast reports a connected network. open() builds and starts the activity
 * with the "url" and "title" extras. online() sets the active network that the shadow
 * ConnectivityManager reports, and a later CONNECTIVITY_ACTION broadcast lets the activity see it.
 */
package hence.matrix.library.ui

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import hence.matrix.library.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {

    private val url = "http://news.company.example/knowledge-list.html?kid=1103"

    private fun open() = Robolectric.buildActivity(WebViewActivity::class.java,
        Intent().putExtra("url", url).putExtra("title", "使用帮助")).setup().get()

    /**
     * True maps to DetailedState.CONNECTED with isConnected true, and false to DISCONNECTED with
     * isConnected false; both describe an available Wi-Fi network with subtype 0.
     */
    private fun online(context: Context, connected: Boolean) {
        val state = if (connected) NetworkInfo.DetailedState.CONNECTED else NetworkInfo.DetailedState.DISCONNECTED
        shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true, connected))
    }

    @Test
    fun loadsTheUrlAndShowsTheCallersTitle() {
        val activity = open()
        val webView = activity.findViewById<WebView>(R.id.webView)
        assertEquals(url, shadowOf(webView).lastLoadedUrl)

        // Progress 100 is reported to the activity's chrome client before the title bar is read,
        // so the title checked is the one shown once loading has completed.
        shadowOf(webView).webChromeClient.onProgressChanged(webView, 100)

        assertEquals("使用帮助", activity.findViewById<TextView>(R.id.titlebar_name).text.toString())
    }

    @Test
    fun aFailedPageIsLoadedAgainOnlyOnceTheNetworkIsBack() {
        val activity = open()
        val webView = activity.findViewById<WebView>(R.id.webView)
        // Simulates a failed host lookup for the main-frame request of the same url, which is the
        // failure the activity should recover from.
        shadowOf(webView).webViewClient.onReceivedError(webView, object : WebResourceRequest {
            override fun getUrl(): Uri = Uri.parse(this@WebViewActivityTest.url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }, object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        })
        // Clears the shadow's record of the last loaded url, so any later non-null lastLoadedUrl
        // can only come from a reload.
        ReflectionHelpers.setField(shadowOf(webView), "lastUrl", null)

        online(activity, false)
        activity.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        // Runs the broadcast receiver's work on the main looper before the assertion reads the
        // result.
        shadowOf(activity.mainLooper).idle()
        assertNull(shadowOf(webView).lastLoadedUrl)

        online(activity, true)
        activity.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        shadowOf(activity.mainLooper).idle()
        assertEquals(url, shadowOf(webView).lastLoadedUrl)
    }
}
