/*
 * Parses an HTML string into a Spanned, using the flag-taking overload on API 24 and later and the
 * deprecated one before that.
 */
package com.prinelio.client.util

import android.os.Build
import android.text.Html
import android.text.Spanned

class StringUtil {
    companion object {
        @Suppress("deprecation")
        fun fromHtml(html: String): Spanned {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
            } else {
                Html.fromHtml(html)
            }
        }
    }
}
