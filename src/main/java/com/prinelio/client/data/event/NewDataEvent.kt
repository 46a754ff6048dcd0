/*
 * Carries a type string, an optional message and a manifest-check flag that defaults to false;
 * companion constants supply named type values.
 */
package com.prinelio.client.data.event

class NewDataEvent(var type: String, var checkManifest: Boolean = false, var message: String = "") {
    companion object {
        const val FORCE_DOWNLOAD_TYPE = "forceDownload"
        const val SOFT_UPDATE_TYPE = "softUpdate"
        const val FORCE_UPDATE_TYPE = "forceUpdate"
        const val APP_NOT_SUPPORTED = "appNotSupported"
        const val APP_END_OF_LIFE = "appEndOfLife"
    }
}
