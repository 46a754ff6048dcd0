/*
 * Shows one web address inside an embedded WebView, with a toolbar and a progress indicator.
 * onCreate attaches to WebViewPresenter and asks it to resolve the address from the launching
 * intent. The presenter writes the result back through setUrlToLoad before that call returns, and
 * onCreate then reads it. AppWebClient keeps http and https pages in the view and routes other
 * schemes to ActionHandler. AppWebChromeClient drives the progress bar and marks when a page first
 * reaches full progress, which gates back navigation.
 */
package com.prinelio.client.ui.webview

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.KeyEvent
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.URLUtil
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.prinelio.client.GZApplication
import com.prinelio.client.R
import com.prinelio.client.ui.base.BaseActivity
import com.prinelio.client.util.ActionHandler
import com.prinelio.client.util.AnalyticsManager
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_web_view.*
import timber.log.Timber

class WebViewActivity : BaseActivity(), WebViewContract.View {
    @Inject
    lateinit var webViewPresenter: WebViewPresenter

    private var url: String = ""
    /**
     * Filled by setUrlToLoad during the presenter call in onCreate; if no view was attached it
     * stays empty, and then nothing is loaded.
     */
    private var loadUrl = ""
    private val params = HashMap<String, Any>()
    /**
     * Set once any page reports progress 100 and never reset; until then the back key is left to
     * the activity.
     */
    private var initialLoadComplete = false

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)

        GZApplication.appComponent.inject(this)
        webViewPresenter.takeView(this)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        // Both extras must be present in the launching intent; a missing extras bundle throws
        // here.
        val toolbarTitle = intent.extras!!.getString("toolbarTitle")
        setToolbar(toolbar, toolbarTitle)

        url = intent.extras!!.getString("url")

        webView.settings.javaScriptEnabled = true
        webView.settings.builtInZoomControls = true
        webView.settings.displayZoomControls = false
        webView.settings.useWideViewPort = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.setAppCacheEnabled(true)
        webView.settings.databaseEnabled = true
        webView.settings.domStorageEnabled = true
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)

        // Both clients are inner classes, so they can reach the progress indicator and
        // initialLoadComplete.
        webView.webViewClient = AppWebClient()
        webView.webChromeClient = AppWebChromeClient()

        // Navigate back inside the web view, but never past the originally opened page; once per
        // press, on the key going down
        webView.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN && (webView.canGoBack() && initialLoadComplete) && webView.url != url) {
                webView.goBack()
                true
            } else {
                false
            }
        }

        Timber.d("Opening $url")
        // takeView above must already have run, because the presenter delivers its result only to
        // an attached view.
        webViewPresenter.getUrlToLoad(url)

        if (!loadUrl.isBlank()) {
            Timber.d("Loading $loadUrl")
            webView.loadUrl(loadUrl)
        }
    }

    override fun onResume() {
        super.onResume()
        // Rebuilt on each resume, so the map reported again in onPause holds only the address.
        params.clear()

        params["url"] = url
        AnalyticsManager.screen(this, "Web", params)
    }

    override fun onPause() {
        super.onPause()
        AnalyticsManager.screen(this, "Web", params, true)
    }

    override fun onDestroy() {
        // Detaching first leaves the presenter with no reference to this finishing activity.
        webViewPresenter.dropView()
        super.onDestroy()
    }

    override fun setUrlToLoad(url: String) {
        loadUrl = url
    }

    private inner class AppWebClient : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            progressIndicator.visibility = View.VISIBLE
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            progressIndicator.visibility = View.GONE
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            return handleUri(request.url.toString())
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            return handleUri(url)
        }

        /**
         * URLUtil.isNetworkUrl accepts http and https, so those load in the view; any other
         * address is handed to ActionHandler, and returning true tells the WebView the navigation
         * is handled.
         */
        private fun handleUri(url: String): Boolean {
            Timber.d("shouldOverrideUrlLoading: $url")

            if (URLUtil.isNetworkUrl(url)) {
                return false
            }

            ActionHandler.route(this@WebViewActivity, url, "")

            return true
        }

        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            Timber.d("onReceivedError(old): $description")
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
            Timber.d("onReceivedError: $error")
        }

        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            // The base class cancels the load on certificate errors, so this override only adds
            // logging.
            super.onReceivedSslError(view, handler, error)
            Timber.d("onReceivedSslError: $error")
        }
    }

    private inner class AppWebChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView, progress: Int) {
            if (progress == 100) {
                initialLoadComplete = true
            } else {
                if (!progressIndicator.isShown) {
                }
            }
            // Every progress report, including 100, is mirrored to the indicator, which
            // onPageFinished hides.
            progressIndicator.progress = progress
        }
    }
}
