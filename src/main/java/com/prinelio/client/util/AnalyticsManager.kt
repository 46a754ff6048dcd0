package com.prinelio.client.util

import android.app.Application
import android.content.Context
import com.prinelio.client.GZApplication
import com.prinelio.client.data.repository.LocationRepository
import java.util.UUID
import javax.inject.Inject
import timber.log.Timber

/**
 * Screens and events go to the app's log under the "Analytics" tag, each with the session id and,
 * unless the caller says otherwise, the user's presence (onsite/offsite) and, where the event has
 * none, the user's map site id.
 */
class AnalyticsManager {

    init {
        GZApplication.appComponent.inject(this)
    }

    @Inject
    lateinit var locationRepository: LocationRepository

    companion object {
        private const val TAG = "Analytics"

        private var appName = ""
        private var sessionId = ""

        /**
         * Runs before the Dagger graph exists, so it only keeps the application's name.
         */
        fun configure(application: Application) {
            appName = application.packageName
        }

        fun startSession() {
            sessionId = UUID.randomUUID().toString()
            Timber.tag(TAG).i("Session start %s (%s)", sessionId, appName)
        }

        fun screen(context: Context?, name: String) {
            screen(context, name, mapOf(), false)
        }

        fun screen(context: Context?, name: String, end: Boolean) {
            screen(context, name, mapOf(), end)
        }

        fun screen(context: Context?, name: String, params: Map<String, Any?>) {
            screen(context, name, params, false)
        }

        /**
         * end is true when the screen is left (onPause).
         */
        fun screen(context: Context?, name: String, params: Map<String, Any?>, end: Boolean) {
            log(if (end) "Screen end" else "Screen", name, params, true)
        }

        /**
         * includeLocation false leaves out the location fields, e.g. when the data failed to load.
         */
        fun track(context: Context?, event: String, params: Map<String, Any?> = mapOf(), includeLocation: Boolean = true) {
            log("Event", event, params, includeLocation)
        }

        fun trackSearchResultSelection(context: Context, type: String, name: String, id: Int, isFavorite: Boolean, position: Int) {
            track(context, "SearchResultSelected", mapOf("type" to type, "name" to name, "id" to id,
                    "isFavorite" to isFavorite, "position" to position))
        }

        fun trackParkingPhoto(context: Context?, action: String) {
            track(context, "ParkingPhoto", mapOf("action" to action))
        }

        private fun log(kind: String, name: String, params: Map<String, Any?>, includeLocation: Boolean) {
            val fields = LinkedHashMap<String, Any?>(params)
            fields["sessionId"] = sessionId
            if (includeLocation) {
                val location = AnalyticsManager().locationRepository.userLocation
                fields["presence"] = location.presenceString
                // An event's own map site stays; the user's is added only where it has none.
                fields.getOrPut("mapSiteId") { location.siteId }
            }
            Timber.tag(TAG).i("%s %s %s", kind, name, fields)
        }
    }
}
