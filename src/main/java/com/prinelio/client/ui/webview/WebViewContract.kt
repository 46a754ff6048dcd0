/*
 * View receives the page address the presenter derives from a requested address.
 */
package com.prinelio.client.ui.webview

import com.prinelio.client.ui.base.BaseContract

interface WebViewContract {
    interface View {
        fun setUrlToLoad(url: String)
    }

    interface Presenter : BaseContract<View> {
        fun getUrlToLoad(url: String)
    }
}
