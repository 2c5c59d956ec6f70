/*
 * Hosts a WebView that loads one URL passed in through the fragment arguments, with an optional
 * title bar and back button around it. newInstance packs url, name and the two visibility flags
 * into a Bundle, and onCreate unpacks them into the public fields. onViewCreated then configures
 * and loads the WebView, sets up the title bar and registers a connectivity receiver. The
 * WebViewClient and the receiver share the isLoadFailed flag: an error sets it, and the next
 * connectivity broadcast that finds a network clears it and reloads the page. The title is chosen
 * only when loading reaches 100 percent.
 */
package hence.matrix.library.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import hence.matrix.library.R
import hence.matrix.library.base.BaseFragment
import hence.matrix.library.utils.NetworkUtils
import hence.matrix.library.utils.WebViewHelper

class WebViewFragment : BaseFragment() {

    /**
     * Read from the arguments in onCreate and loaded once by initWebView; a null value makes it
     * load an empty string.
     */
    var url: String? = null
    var name: String? = null
    /**
     * Set by onReceivedError and cleared only by the network receiver just before it reloads.
     */
    var isLoadFailed = false
    var showTitle = true
    var showBack = true

    // Reloads the current page once the network comes back after a failed load
    private val networkReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (NetworkUtils.isNetworkAvailable() && isLoadFailed) {
                isLoadFailed = false
                // Reloads the address the WebView currently holds, which can differ from the url
                // field after in-page navigation.
                requireView().findViewById<WebView>(R.id.webView).loadUrl(requireView().findViewById<WebView>(R.id.webView).url ?: "")
            }
        }
    }


    private fun setupTitlebar() {
        if (showTitle) {
            requireView().findViewById<FrameLayout>(R.id.titlebar)?.visibility = View.VISIBLE
        } else {
            requireView().findViewById<FrameLayout>(R.id.titlebar)?.visibility = View.GONE
        }

        // With showBack false the back button keeps whatever visibility the layout gives it and
        // gets no click listener.
        if (showBack) {
            requireView().findViewById<ImageView>(R.id.titlebar_back)?.visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.titlebar_back)?.setOnClickListener { activity?.onBackPressed() }
        }
    }

    private fun setTitleText(text: String?) {
        requireView().findViewById<TextView>(R.id.titlebar_name)?.text = text
    }

    /**
     * Picks the title bar text in priority order: a non-empty name argument wins, then the first
     * matching URL fragment in the order below, then the page's own title. Nothing is set while
     * the WebView has no URL. The url printed here is the field, not the WebView's current
     * address.
     */
    private fun resolveTitle(title: String) {
        println("-------------url-->$url")
        requireView().findViewById<WebView>(R.id.webView).url?.let { url ->
            if (!name.isNullOrEmpty()) {
                setTitleText(name)
            } else if (url.contains("knowledge-list.htm")) {
                setTitleText("行业知识百科")
            } else if (url.contains("article")) {
                setTitleText("新闻中心")
            } else if (url.contains("knowledge.html")) {
                setTitleText("知识百科-分类")
            } else if (url.contains("device-param")) {
                // Takes the piece between the first and second "="; for "…/device-param?p=M200"
                // the title becomes "M200", and for "?p=A=B" it becomes "A".
                setTitleText(url.split("=")[1])
            } else {
                setTitleText(title)
            }
        }
    }


    private fun initWebView() {
        WebViewHelper.newInstance().apply {
            initWebSettings(requireView().findViewById(R.id.webView))
        }

        requireView().findViewById<WebView>(R.id.webView)?.webViewClient = object : WebViewClient() {

            // If the settings came with automatic image loading off, it is switched on after the
            // first page finishes and stays on for later pages.
            override fun onPageFinished(view: WebView, url: String) {
                if (!requireView().findViewById<WebView>(R.id.webView).settings.loadsImagesAutomatically) {
                    requireView().findViewById<WebView>(R.id.webView).settings.loadsImagesAutomatically = true;
                }
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                // Marks the page as failed so that the network receiver reloads it on the next
                // connectivity broadcast that finds a network.
                isLoadFailed = true
            }
        }

        requireView().findViewById<WebView>(R.id.webView)?.webChromeClient = object : WebChromeClient() {
            // Mirrors load progress on the progress bar; at 100 the title is resolved and the bar
            // is reset to 0.
            override fun onProgressChanged(view: WebView, progress: Int) {
                this@WebViewFragment.view?.findViewById<ProgressBar>(R.id.progressBar)?.progress = progress
                if (progress == 100) {
                    resolveTitle(view.title ?: "")
                    this@WebViewFragment.view?.findViewById<ProgressBar>(R.id.progressBar)?.progress = 0
                }
            }
        }

        requireView().findViewById<WebView>(R.id.webView)?.loadUrl(url ?: "")
    }

    fun getWebView(): WebView = requireView().findViewById(R.id.webView)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            url = it.getString("url")
            name = it.getString("name")
            // getBoolean returns false for a missing key, but newInstance always writes both
            // flags; without any arguments the fields keep their default true.
            showTitle = it.getBoolean("showTitle")
            showBack = it.getBoolean("showback")

        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_web_view, container, false);
    }

    override fun onDestroy() {
        super.onDestroy()
        activity?.unregisterReceiver(networkReceiver)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        val helper = WebViewHelper.newInstance()
        // Hands the context and the WebView to the helper so that it clears the WebView cache as
        // the view is torn down.
        context?.let { helper.clearWebViewCache(it, (requireView().findViewById(R.id.webView))) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initWebView()
        setupTitlebar()
        // Registered after initWebView has attached the clients and started loading, so a reload
        // can only follow once the error handler is in place.
        activity?.registerReceiver(networkReceiver, IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"))
    }


    companion object {
        /**
         * A null showTitle or showback is stored as true, so only an explicit false hides the
         * title bar or back button.
         */
        fun newInstance(url: String, name: String?, showTitle: Boolean?, showback: Boolean?) = WebViewFragment().apply {
            arguments = Bundle().apply {
                putString("url", url)
                putString("name", name)
                putBoolean("showTitle", showTitle ?: true)
                putBoolean("showback", showback ?: true)
            }
        }

    }
}
