/*
 * Holds app settings: endpoint URLs chosen by dev and preview flags, an in-memory API language,
 * and boolean flags persisted in SharedPreferences. Each flag accessor builds a throwaway
 * SettingsUtil whose constructor injects the preferences from the application component, so that
 * component must exist before any companion member is touched, including the endpoint computed at
 * class load. The endpoint getters read isDevMode on every call, so switching it changes their
 * results at once.
 */
package com.prinelio.client.util

import android.content.SharedPreferences
import com.prinelio.client.GZApplication
import com.prinelio.client.data.event.NewDataEvent
import javax.inject.Inject
import org.greenrobot.eventbus.EventBus

class SettingsUtil {
    /**
     * Filled by the init block and used only through the fresh instances the companion accessors
     * create.
     */
    @Inject lateinit var sharedPreferences: SharedPreferences

    init {
        GZApplication.appComponent.inject(this)
    }

    companion object {
        /**
         * Kept only in memory and read by getDataEndpointUrl, so it is "en" again after every
         * process restart.
         */
        var apiLanguage = "en"

        // Resolved once, when the class is first loaded
        val pushRegistrationEndpoint = "${getRestEndpointUrl()}m/registration"

        fun getRestEndpointUrl(): String {
            return if (isDevMode) "https://data-dev.service.example/" else "https://data.service.example/"
        }

        fun getDataEndpointUrl(): String {
            // The language is the last path segment; with preview on, "preview/" comes before the
            // version, as in ".../m/c/preview/v6/en".
            return if (isDataPreviewEnabled) "${getRestEndpointUrl()}m/c/preview/v6/${SettingsUtil.apiLanguage}" else "${getRestEndpointUrl()}m/c/v6/${SettingsUtil.apiLanguage}"
        }

        fun getSearchBaseUrl(): String {
            return if (isDevMode) "https://search-dev.service.example" else "https://search.service.example"
        }

        fun getVersionFileUrl(): String {
            return if (isDevMode) "https://client-dev.service.example/control/android.json" else "https://client.service.example/control/android.json"
        }

        var isIpsEnabled: Boolean
            get() = SettingsUtil().sharedPreferences.getBoolean("isIpsEnabled", true)
            set(isIpsEnabled) {
                val editor: SharedPreferences.Editor =
                    SettingsUtil().sharedPreferences.edit()
                editor.putBoolean("isIpsEnabled", isIpsEnabled)
                // apply() writes to disk asynchronously but updates the in-memory preferences at
                // once, so the getter sees the new value immediately.
                editor.apply()
            }

        var isPathCaptureEnabled: Boolean
            get() = SettingsUtil().sharedPreferences.getBoolean("isPathCaptureEnabled", false)
            set(pathCaptureEnabled) {
                val editor: SharedPreferences.Editor =
                    SettingsUtil().sharedPreferences.edit()
                editor.putBoolean("isPathCaptureEnabled", pathCaptureEnabled)
                editor.apply()
            }
        var shouldForcePcapRestart: Boolean
            get() = SettingsUtil().sharedPreferences.getBoolean("shouldForcePcapRestart", true)
            set(shouldForcePcapRestart) {
                val editor: SharedPreferences.Editor =
                    SettingsUtil().sharedPreferences.edit()
                editor.putBoolean("shouldForcePcapRestart", shouldForcePcapRestart)
                editor.apply()
            }
        var isDevMode: Boolean
            get() = SettingsUtil().sharedPreferences.getBoolean("isDevMode", false)
            set(isDevModeEnabled) {
                val editor: SharedPreferences.Editor =
                    SettingsUtil().sharedPreferences.edit()
                editor.putBoolean("isDevMode", isDevModeEnabled)
                // Clearing the token means none from the previous environment is reused.
                editor.remove("accessToken")
                editor.apply()

                // Posted after apply(), so NewDataEvent subscribers that read settings already see
                // the new mode and endpoints.
                EventBus.getDefault().post(NewDataEvent("forceDownload", true))
            }

        var isDataPreviewEnabled: Boolean
            get() = SettingsUtil().sharedPreferences.getBoolean("isDataPreviewEnabled", false)
            set(isDataPreviewEnabled) {
                val editor: SharedPreferences.Editor =
                    SettingsUtil().sharedPreferences.edit()
                editor.putBoolean("isDataPreviewEnabled", isDataPreviewEnabled)
                editor.apply()
            }

    }
}
