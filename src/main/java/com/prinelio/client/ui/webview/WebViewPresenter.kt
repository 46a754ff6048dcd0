/*
 * Maps a requested address to the one the web view should load and hands it back through the
 * attached view. Calls made before takeView or after dropView compute the address but deliver it
 * nowhere.
 */
package com.prinelio.client.ui.webview

import com.prinelio.client.data.repository.AppConfigRepository
import com.prinelio.client.data.service.NetworkService
import javax.inject.Inject

class WebViewPresenter @Inject constructor(private val appConfigRepository: AppConfigRepository): WebViewContract.Presenter {
    var webView: WebViewContract.View? = null

    override fun takeView(view: WebViewContract.View) {
        this.webView = view
    }

    override fun getUrlToLoad(url: String) {
        var urlToLoad = url
        if (url.startsWith("bundle://")) {
            val fileName = url.substring("bundle://".length)
            urlToLoad = "file:///android_asset/html/$fileName"
        } else if (url.startsWith("data://")) {
            val baseUrl = appConfigRepository.currentManifestPath
            val fileName = url.substring("data://".length)
            urlToLoad = "file://$baseUrl/HTML/$fileName"
        } else if (url.startsWith("http")) {
            if (!NetworkService.isOnline()) {
                urlToLoad = "file:///android_asset/html/online_only.html"
            }
        } else {
            urlToLoad = "file:///android_asset/html/online_only.html"
        }

        webView?.setUrlToLoad(urlToLoad)
    }

    override fun dropView() {
        webView = null
    }
}
