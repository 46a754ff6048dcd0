/*
 * Turns action links and dashboard cards into screen launches, and gives other screens one place
 * to start navigation, web and external-app intents. A link string goes through route: "gozio"
 * links are split by host and first path segment into in-app screens or EventBus events, "tel"
 * links open the dialer, and anything else opens the in-app web view. All members sit in the
 * companion object and need only a Context or Activity. The one instance member, the injected
 * repository, is reached by building a throwaway ActionHandler.
 */
package com.prinelio.client.util

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.support.annotation.StringRes
import android.support.customtabs.CustomTabsIntent
import android.support.v4.app.ActivityCompat
import com.google.android.gms.maps.model.LatLng
import com.prinelio.client.GZApplication
import com.prinelio.client.R
import com.prinelio.client.data.domain.ActionLink
import com.prinelio.client.data.domain.DashboardCard
import com.prinelio.client.data.domain.LinkCard
import com.prinelio.client.data.domain.ParkingRouteManager
import com.prinelio.client.data.domain.PracticeLocation
import com.prinelio.client.data.event.ParkingReminderEvent
import com.prinelio.client.data.event.SearchEvent
import com.prinelio.client.data.repository.DashboardRepository
import com.prinelio.client.ui.about.AboutActivity
import com.prinelio.client.ui.base.BaseActivity
import com.prinelio.client.ui.error.ErrorActivity
import com.prinelio.client.ui.home.MainActivity
import com.prinelio.client.ui.map.IndoorMapActivity
import com.prinelio.client.ui.map.IndoorNavActivity
import com.prinelio.client.ui.map.MapsLocationsActivity
import com.prinelio.client.ui.placedetail.PlaceDetailActivity
import com.prinelio.client.ui.routepreview.RoutePreviewActivity
import com.prinelio.client.ui.search.SearchActivity
import com.prinelio.client.ui.startup.QuickStartActivity
import com.prinelio.client.ui.webview.WebViewActivity
import javax.inject.Inject
import org.greenrobot.eventbus.EventBus
import timber.log.Timber

class ActionHandler {

    /**
     * Injection runs in init, so every new ActionHandler has dashboardRepository set before the
     * caller can read it.
     */
    init {
        GZApplication.appComponent.inject(this)
    }

    @Inject
    lateinit var dashboardRepository : DashboardRepository

    companion object {

        /**
         * A link with a null url does nothing; otherwise its label becomes the title of the target
         * screen.
         */
        fun route(context: Context, actionLink: ActionLink) {
            actionLink.url?.let {
                route(context, it, actionLink.label)
            }
        }

        /**
         * Only LinkCard is matched, so any other card type is silently ignored.
         */
        fun route(context: Context, card: DashboardCard) {
            when (card) {
                is LinkCard -> route(context, card.actionUrl, card.lineTitle)
            }
        }

        fun route(context: Context, actionUrl: String, title: String) {

            val actionUri = Uri.parse(actionUrl)
            // The host picks the action family and the first path segment picks the action; the
            // second segment, where used, is a search term or query.
            if(actionUri.scheme == "gozio"){
                when(actionUri.host){
                    "open" -> {
                        // A first segment that matches none of these branches falls through and
                        // nothing happens.
                        when(actionUri.pathSegments[0]){
                            "places" -> startSearchActivity(context, "placeGroup", searchFocus = false, searchQuery = actionUri.pathSegments.getOrElse(1) { "" }, toolbarTitle = title)
                            "doctors" -> startSearchActivity(context, "physicians", true)
                            "search" -> if(actionUri.pathSegments.count() > 1) { EventBus.getDefault().post(
                                SearchEvent(actionUri.pathSegments[1], "all","")) } else { navigateToFindIt(context) }
                            "quickStart" -> navigateToQuickStart(context)
                            "mapsAndLocations" -> routeToMapsLocations(context)
                            "aboutUs" -> navigateToAbout(context)
                            "externalApplication" -> launchExternalApplication(context, actionUri, "androidURL", title)
                            "externalApp" -> launchExternalApplication(context, actionUri, "launchURL", title)
                            "browser" -> actionUri.getQueryParameter("url")?.let { launchWebView(context, it, title) }
                            "nativeBrowser" -> actionUri.getQueryParameter("url")?.let { launchUri(context, it) }
                            "feedback" -> launchWebView(context, "data://survey.html",title)
                            "parkingReminder" -> EventBus.getDefault().post(ParkingReminderEvent())
                        }
                    }
                    "show" -> when (actionUri.pathSegments[0]) { "dismissedCards" -> ActionHandler().dashboardRepository.clearDismissedCards() }
                }
            } else if(actionUri.scheme == "tel") {
                // The whole tel: URI is handed to ACTION_DIAL, which opens the dialer with the
                // number filled in but does not place the call.
                dialNumber(context, actionUri)
            } else {
                // Any other scheme, including http and https, opens inside WebViewActivity with
                // the raw string rather than an external browser.
                launchWebView(context, actionUrl, title)
            }
        }

        fun dialNumber(context: Context, actionUri: Uri){
            context.startActivity(Intent(Intent.ACTION_DIAL, actionUri))
        }

        fun restartApplication(context: Context) {
            // The flags clear the existing task and make MainActivity its root. NEW_TASK also lets
            // a non-Activity context start it.
            Timber.d("restartApplication")
            val intent = Intent(context, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION
            }
            context.startActivity(intent)
        }

        /**
         * A null context only logs an error. No exception is raised and no screen opens.
         */
        fun routeToIndoorMap(context: Context?, placeId: Int?, placeName: String) {
            when (context) {
                null -> Timber.e("No context available to route to screen")
                else -> context.startActivity(buildIndoorMapIntent(context, placeId, placeName))
            }
        }

        fun navigateToGoogleMaps(context: Context, destinationName: String, destination: LatLng) {
            // %s uses the doubles' default text, so latitude 40.7 and longitude -74.0 give
            // "daddr=40.7,-74.0".
            val navUrl = String.format("http://maps.google.com/maps?daddr=%s,%s", destination.latitude, destination.longitude)

            navigateToMaps(navUrl, context, destinationName, destination)
        }

        fun navigateToWaze(context: Context, destinationName: String, destination: LatLng) {
            val navUrl = "https://waze.com/ul?ll=" + destination.latitude + "," + destination.longitude + "&navigate=yes"

            navigateToMaps(navUrl, context, destinationName, destination)
        }

        fun navigateToFindIt(context: Context) {
            // With type "all" and searchFocus true, search opens ready for input across all result
            // types.
            startSearchActivity(context, "all",true)
        }

        /**
         * The public overloads each pass only one target, a place id or a PracticeLocation, so the
         * private overload's analytics branch can tell them apart.
         */
        fun navigateToRoutePreview(activity: BaseActivity, name: String?, placeId: Int?) {
            navigateToRoutePreview(activity, name, placeId, null)
        }

        fun navigateToRoutePreview(activity: BaseActivity, practiceLocation: PracticeLocation) {
            navigateToRoutePreview(activity, null, null, practiceLocation)
        }

        fun navigateToPlaceDetail(context: Context, placeId: Int?) {
            context.startActivity(Intent(context, PlaceDetailActivity::class.java).apply {
                putExtra("placeId", placeId)
            })
        }

        /**
         * Each parking and destination extra is read through a safe call, so without a
         * ParkingRouteManager those extras carry no values. The transition override follows
         * startActivity so the new screen enters with pull_in_up and the current one has no exit
         * animation.
         */
        fun routeToIndoorNav(activity: Activity, placeId: Int?, parkingRouteManager: ParkingRouteManager? = null, shouldReturnToDashboard: Boolean = false){
            activity.startActivity(Intent(activity, IndoorNavActivity::class.java).apply {
                putExtra("placeId", placeId)
                putExtra("returnToDashboard", shouldReturnToDashboard)
                putExtra("navParkingLocation", parkingRouteManager?.parkingLocation)
                putExtra("continueToOutdoorNav", parkingRouteManager?.shouldContinueToNextSite)
                putExtra("destPlaceId", parkingRouteManager?.destinationPlaceId)
                putExtra("routingPlaceName", parkingRouteManager?.destinationName)
                putExtra("routingLatitude", parkingRouteManager?.destLatLng?.latitude)
                putExtra("routingLongitude", parkingRouteManager?.destLatLng?.longitude)
            })
            activity.overridePendingTransition(R.anim.pull_in_up, 0)
        }

        fun navigateToParkingLocation(activity: Activity, placeId: Int, parkingRouteManager: ParkingRouteManager) {
            val parkingLocation = parkingRouteManager.parkingLocation
            // This is the difference from System.currentTimeMillis(), so it is in milliseconds
            // when the stored timestamp is.
            val parkedDuration = System.currentTimeMillis() - parkingLocation.timestamp
            val trackMap = hashMapOf(
                "site" to parkingLocation.mapSiteId,
                "building" to parkingLocation.mapBuildingId,
                "floor" to parkingLocation.mapFloorId,
                "x" to parkingLocation.x,
                "y" to parkingLocation.y,
                "type" to parkingRouteManager.parkingType,
                "parkedDuration" to parkedDuration)
            // The event is tracked before the navigation starts, with the saved spot's site,
            // building, floor and x/y position.
            AnalyticsManager.track(activity,"LetsGoParking", trackMap)
            // Parking navigation never asks to return to the dashboard.
            routeToIndoorNav(activity, placeId, parkingRouteManager, false)
        }

        fun launchChromeTabs(context: Context, url: String){
            // The URL is recorded before the Custom Tab opens. The tab is built with default
            // styling.
            AnalyticsManager.track(context, "Web", hashMapOf("url" to url), false)

            CustomTabsIntent.Builder()
                    .build().launchUrl(context, Uri.parse(url))
        }

        /**
         * Resolves the string resource and delegates to the private String-title overload.
         */
        fun launchWebView(context: Context, url: String, @StringRes titleResId: Int){
            val title = context.getString(titleResId)
            launchWebView(context, url, title)
        }

        /**
         * All the defaults let the "mapsAndLocations" link open the screen with no destination, no
         * parking launch and no continuation to indoor navigation.
         */
        fun routeToMapsLocations(context: Context, routingPlaceId: Int? = null, routingPlaceName: String? = null, shouldContinueToNav: Boolean = false, shouldLaunchParking: Boolean = false) {
            context.startActivity(Intent(context, MapsLocationsActivity::class.java).apply {
                putExtra("destPlaceId", routingPlaceId)
                putExtra("routingPlaceName", routingPlaceName)
                putExtra("LaunchParking", shouldLaunchParking)
                putExtra("continueToIndoorNav", shouldContinueToNav)
            })
        }

        fun launchUri(context: Context, url: String) {
            val uri = Uri.parse(url)
            // ACTION_VIEW with no handling app throws ActivityNotFoundException, and
            // launchExternalApplication relies on that exception to fall back.
            context.startActivity(Intent(Intent.ACTION_VIEW, uri))
        }

        fun navigateToErrorScreen(context: Context) {
            // NEW_TASK lets GZApplication start it from the application context.
            context.startActivity(Intent(context, ErrorActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }

        private fun navigateToQuickStart(context: Context){
            context.startActivity(Intent(context, QuickStartActivity::class.java))
        }

        private fun navigateToAbout(context: Context) {
            context.startActivity(Intent(context, AboutActivity::class.java))
        }

        private fun buildIndoorMapIntent(context: Context, placeId: Int?, placeName: String) =
                Intent(context, IndoorMapActivity::class.java).apply {
                    putExtra("placeId", placeId)
                    putExtra("placeName", placeName)
                }

        /**
         * Starts navigation and analytics only when fine location is granted. Otherwise it shows
         * the dialog and nothing is started.
         */
        private fun navigateToRoutePreview(activity: BaseActivity, name: String?, placeId: Int?, practiceLocation: PracticeLocation?) {
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                activity.startActivity(Intent(activity, RoutePreviewActivity::class.java).apply {
                    putExtra("placeId", placeId)
                    putExtra("practiceLocation", practiceLocation)
                })
                // The place id takes precedence over the location when choosing the event. A null
                // name is sent as an empty string.
                if(placeId != null)
                    AnalyticsManager.track(activity,"LetsGoPlace", hashMapOf("destinationId" to placeId, "destinationName" to name.orEmpty()))
                else if(practiceLocation != null )
                    AnalyticsManager.track(activity,"LetsGoLocation", hashMapOf("destinationName" to practiceLocation.name, "destinationLat" to practiceLocation.displayCoordinates.lat, "destinationLon" to practiceLocation.displayCoordinates.lon))
            } else {
                activity.showNoLocationAwarenessDialog(R.string.no_location_awareness_title, R.string.location_needed_for_nav, R.string.leave_awareness_disabled, false)
            }
        }

        /**
         * A null context makes the whole call a no-op through the safe call.
         */
        private fun startSearchActivity(context: Context?, searchType: String, searchFocus: Boolean, searchQuery: String = "", toolbarTitle: String = "") {
            context?.startActivity(Intent(context, SearchActivity::class.java).apply {
                putExtra("searchFocus", searchFocus)
                putExtra("searchType", searchType)
                putExtra("searchQuery", searchQuery)
                putExtra("toolbarTitle", toolbarTitle)
            })
        }

        // Opens the app link; if no app handles it, routes the fallback URL instead
        private fun launchExternalApplication(context: Context, actionUri: Uri, nativeAppUrlKey: String, title: String) {
            // The key chooses the query parameter: "androidURL" for externalApplication links and
            // "launchURL" for externalApp links. If that parameter is absent, nothing happens.
            actionUri.getQueryParameter(nativeAppUrlKey)?.let { address ->
                try {
                    launchUri(context, address)
                } catch (e: ActivityNotFoundException) {
                    // The fallback goes back through route, so it may itself be a gozio, tel or
                    // web link. Without a fallbackURL the failure is silently dropped.
                    actionUri.getQueryParameter("fallbackURL")?.let { fallbackUrl ->
                        route(context, fallbackUrl,title)
                    }
                }
            }
        }

        private fun launchWebView(context: Context, url: String, title: String){
            context.startActivity(Intent(context, WebViewActivity::class.java).apply {
                putExtra("url", url)
                putExtra("toolbarTitle", title)
            })
        }

        private fun navigateToMaps(navUrl: String, context: Context, destinationName: String, destination: LatLng) {
            val uri = Uri.parse(navUrl)
            val mapIntent = Intent(Intent.ACTION_VIEW, uri)

            // NEW_TASK allows launching from a non-Activity context. Tracking comes after
            // startActivity, so it is skipped if the start throws.
            mapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(mapIntent)

            val trackMap = hashMapOf(
                "navAppUrl" to navUrl,
                "destinationName" to destinationName,
                "destinationLat" to destination.latitude,
                "destinationLon" to destination.longitude)
            AnalyticsManager.track(context,"StartExternalNav", trackMap)
        }
    }
}
