/*
 * Decides what the app shows when the user arrives at a site, reminds the user about disabled
 * location, and picks between route preview, waiting for an indoor fix, and indoor navigation.
 * takeView registers the presenter with EventBus and sets the view; dropView undoes both, and
 * every view call uses a safe call, so it does nothing while no view is attached. Arrival data
 * comes from two SharedPreferences keys that handleArrivalRouting reads and then clears. Three
 * flags tie the arrival dialog, later IPS events and the next indoor navigation together.
 */
package com.prinelio.client.ui.base

import android.content.SharedPreferences

import com.prinelio.client.data.domain.ExternalPlace
import com.prinelio.client.data.domain.ParkingRouteManager
import com.prinelio.client.data.domain.ParkingTypeEnum
import com.prinelio.client.data.domain.Place
import com.prinelio.client.data.domain.PlaceTypeEnum
import com.prinelio.client.data.domain.Site
import com.prinelio.client.data.domain.SitePoi
import com.prinelio.client.data.event.IpsRegionEvent
import com.prinelio.client.data.event.OffsiteOnsiteEvent
import com.prinelio.client.data.repository.AppConfigRepository
import com.prinelio.client.data.repository.DatabaseRepository
import com.prinelio.client.data.repository.LocationRepository
import com.prinelio.client.data.repository.ParkingRepository
import com.prinelio.client.util.DateUtil
import com.prinelio.ips.Location
import com.prinelio.map.RoutingService

import javax.inject.Inject

import kotlinx.coroutines.experimental.Job
import kotlinx.coroutines.experimental.async
import kotlinx.coroutines.experimental.delay

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import timber.log.Timber

class BasePresenter @Inject constructor(
        private val locationRepository: LocationRepository,
        private val sharedPreferences: SharedPreferences,
        private val databaseRepository: DatabaseRepository,
        private val parkingRepository: ParkingRepository,
        private val appConfigRepository: AppConfigRepository,
        private val routingService: RoutingService) {

    /**
     * Null before takeView and after dropView, so presenter methods may run without a view and
     * simply show nothing.
     */
    private var baseView: BaseView? = null

    /**
     * Set true only when handleArrivalRouting shows the arrival dialog and set back by
     * arrivalDialogDismissed; onIpsStateEvent reacts only while it is true.
     */
    var isArrivalDialogVisible: Boolean = false
    /**
     * Raised by handleArrivalRouting once the user is at the destination site, then read and reset
     * by checkIfRoutingToParking.
     */
    private var isArrivalFlow: Boolean = false
    /**
     * Overwritten by shouldHideParkingButton each time an arrival dialog is built, so it reflects
     * the most recent dialog's site.
     */
    var isParkingArrivalStrict: Boolean = false
    private var arrivalJob: Job? = null

    /**
     * Delivered on the main thread while registered; only transitions to onsite start the arrival
     * check, and offsite events are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOffsiteOnsiteEvent(offsiteOnsiteEvent: OffsiteOnsiteEvent) {
        if (offsiteOnsiteEvent.isOnsite) {
            handleArrivalRouting()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onIpsStateEvent(ipsRegionEvent: IpsRegionEvent) {
        // For a strict-arrival site the dialog may open with the parking button hidden; this shows
        // it later, once a valid IPS fix arrives while the user is in the parking region.
        if (isArrivalDialogVisible && isParkingArrivalStrict && locationRepository.isInParkingRegion && ipsRegionEvent.isIpsValid) {
            baseView?.showSaveParkingButton()
        }
    }

    /**
     * Must be balanced by dropView, because EventBus rejects registering the same subscriber
     * twice.
     */
    fun takeView(baseView: BaseView) {
        this.baseView = baseView
        EventBus.getDefault().register(this)
    }

    /**
     * Unregistering before clearing the view stops further events from reaching a presenter that
     * no longer has a view.
     */
    fun dropView() {
        EventBus.getDefault().unregister(this)
        arrivalJob?.cancel()
        this.baseView = null
    }

    fun startNativeLocationService() {
        locationRepository.startNativeLocationService()
    }

    fun stopNativeLocationService() {
        locationRepository.stopNativeLocationService()
    }

    fun handleArrivalRouting() {
        // A stored id of 0, or a missing key, means no outdoor navigation is pending, and the
        // method goes straight to clearing the preferences.
        val destinationPlaceId = sharedPreferences.getInt("routingPlaceId", 0)
        if (destinationPlaceId > 0) {
            val navigationTimestamp = sharedPreferences.getLong("outdoorNavTimestamp", 0L)
            // Arrival only counts if a navigation start time was saved and DateUtil does not
            // report it as older than the 300 duration; a stale or missing time also ends in
            // clearing.
            if (navigationTimestamp > 0 && !DateUtil.greaterThanDuration(navigationTimestamp, 300L)) {
                // Keep the arrival preferences while the user has not reached the site yet
                if (!locationRepository.isUserAtSite(destinationPlaceId)) {
                    return
                }

                // At the destination site but not at a mapped one, the user gets the place detail
                // screen instead of an arrival dialog.
                if (!locationRepository.isUserAtMappedSite()) {
                    baseView?.navigateToPlaceDetail(destinationPlaceId)
                } else {
                    val destinationPlace = databaseRepository.getPlace(destinationPlaceId)

                    if (destinationPlace != null) {
                        // For a Site, the dialog names the default building's default destination
                        // place, and it appears only if navigation is enabled and both the
                        // building and that place are found.
                        if (destinationPlace is Site) {
                            val site = destinationPlace
                            if (site.navigationEnabled) {
                                val defaultBuilding = databaseRepository.getBuilding(site.defaultBuildingId)
                                if (defaultBuilding != null) {
                                    val defaultPOI = databaseRepository.getPlace(defaultBuilding.defaultDestinationPlaceId)
                                    if (defaultPOI != null) {
                                        val displayName = databaseRepository.getDisplayPlaceName(defaultPOI)
                                        val shouldParkingBtnHide = shouldHideParkingButton(site)
                                        baseView?.showArrivalDialog(destinationPlaceId, site.name, site.parkingType,
                                                displayName, shouldParkingBtnHide)
                                        isArrivalDialogVisible = true
                                    }
                                }
                            }
                        } else if (destinationPlace is SitePoi && destinationPlace.type == PlaceTypeEnum.ONSITE) {
                            val mapLocation = destinationPlace.mapLocation
                            if (mapLocation != null) {
                                val site = databaseRepository.getSiteFromMapId(mapLocation.mapSiteId)
                                if (site != null) {
                                    val displayName = databaseRepository.getDisplayPlaceName(destinationPlace)
                                    val shouldParkingBtnHide = shouldHideParkingButton(site)
                                    baseView?.showArrivalDialog(destinationPlaceId, site.name, site.parkingType,
                                            displayName, shouldParkingBtnHide)
                                    isArrivalDialogVisible = true
                                }
                            }
                        }
                    }
                }
                // Set once the user is at the destination site, even if no dialog was shown. It is
                // passed to the next indoor navigation screen, then set back to false there.
                isArrivalFlow = true
            }
        }
        // Runs on every path except the early return above, so each saved navigation triggers
        // arrival handling at most once.
        clearArrivalPreferences()
    }

    fun purgeStaleParkingSpot() {
        parkingRepository.purgeStale()
    }

    fun handleLocationAwarenessDialog() {
        val lastCheckLong = sharedPreferences.getLong("lastLocationPermCheck", 0L)
        // A stored time of 0 means no check was ever recorded, and no reminder is shown.
        if (lastCheckLong > 0) {
            val currentLocationCheckFreq = appConfigRepository.config.locationDisabledReminderInterval
            if (DateUtil.greaterThanLocationPermCheckFrequency(lastCheckLong, currentLocationCheckFreq)) {
                // A reminder interval of 0 makes the dialog non-dismissible; any other value lets
                // the user close it.
                val isDialogDismissible = currentLocationCheckFreq != 0L
                baseView?.showLocationAwarenessDialog(isDialogDismissible)
            }
        }
    }

    /**
     * Shows the reminder at once, without looking at when it was last shown.
     */
    fun setLocationAwarenessDialog() {
        val currentLocationCheckFreq = appConfigRepository.config.locationDisabledReminderInterval
        val isDialogDismissible = currentLocationCheckFreq != 0L
        baseView?.showLocationAwarenessDialog(isDialogDismissible)
    }

    /**
     * Suspends the caller during the IPS waits below, so it must be called from a coroutine that
     * dropView's owner can cancel.
     */
    suspend fun handleNavigation(placeName: String, placeId: Int, parkingRouteManager: ParkingRouteManager?) {
        if (!locationRepository.isUserAtMappedSite()) {
            baseView?.showRoutePreviewScreen(placeName, placeId)
        } else {
            val destinationPlace = databaseRepository.getPlace(placeId)
            if (destinationPlace == null) {
                Timber.e("Unable to find Place in database")
                return
            }
            val userLocation = locationRepository.userLocation
            val userSiteId = userLocation.siteId
            val poiMapLocation = destinationPlace.mapLocation
            // A destination with no map location, or one on a different site than the user, falls
            // back to the route preview.
            if (poiMapLocation == null || userSiteId != poiMapLocation.mapSiteId) {
                baseView?.showRoutePreviewScreen(placeName, placeId)
            } else {
                if (userLocation.validIPS) {
                    checkIfCampusXY(userLocation, destinationPlace, parkingRouteManager)
                } else {
                    baseView?.showLocatingUserOverlay()
                    // Wait up to 6 seconds for a valid IPS position
                    val isValid = async(block = {
                        val startTime = System.currentTimeMillis()
                        while (!locationRepository.userLocation.validIPS &&
                                System.currentTimeMillis() - startTime < 6000L) {
                            delay(100L)
                        }
                        return@async locationRepository.userLocation.validIPS
                    }).await()
                    if (isValid) {
                        checkIfCampusXY(locationRepository.userLocation, destinationPlace, parkingRouteManager)
                    } else {
                        // Taken before the locating dialog opens, so it measures how long that
                        // dialog has been on screen.
                        val startTime = System.currentTimeMillis()
                        val currentSite = locationRepository.currentSite
                        // With fallback enabled, the dialog gets the place and parking details and
                        // this method stops waiting; the next step is left to the dialog.
                        if (currentSite?.navigationFallbackEnabled == true) {
                            val displayName = databaseRepository.getDisplayPlaceName(destinationPlace)
                            baseView?.showLocatingUserDialog(true, displayName, destinationPlace.id, parkingRouteManager)
                        } else {
                            baseView?.showLocatingUserDialog(false, "", null, null)
                            // This loop has no time limit: it ends only when the location becomes
                            // valid or the coroutine is cancelled.
                            val isValidAfterWait = async(block = {
                                while (!locationRepository.userLocation.validIPS) {
                                    delay(100L)
                                }
                                return@async locationRepository.userLocation.validIPS
                            }).await()
                            if (isValidAfterWait) {
                                var timeSpent: Long = System.currentTimeMillis() - startTime
                                // Keeps the locating dialog from flashing: if the fix arrives
                                // after 300 ms, the code waits another full 1000 ms, about 1300 ms
                                // in total; after 1500 ms there is no extra wait.
                                if (timeSpent < 1000) {
                                    delay(1000)
                                }
                                // Unlike the paths above, this one skips the campus check and goes
                                // straight to the building comparison.
                                checkIfDestinationInDifferentBuilding(destinationPlace, parkingRouteManager)
                            }
                        }
                    }
                }
            }
        }
    }

    fun arrivalDialogDismissed() {
        isArrivalDialogVisible = false
    }

    fun checkIfRoutingToParking(parkingRouteManager: ParkingRouteManager?, destinationPlaceId: Int) {
        // A parking route manager takes precedence; isArrivalFlow is only passed when there is
        // none. Either way the arrival flow ends with this navigation.
        if (parkingRouteManager != null)
            baseView?.showIndoorNavigationScreen(destinationPlaceId, parkingRouteManager)
        else
            baseView?.showIndoorNavigationScreen(destinationPlaceId, isArrivalFlow)
        isArrivalFlow = false
    }

    private fun checkIfDestinationInDifferentBuilding(destinationPlace: Place,
                                                      parkingRouteManager: ParkingRouteManager?) {
        // Resolves the destination to a point of interest. A Site resolves through its default
        // building's default destination place, but only when navigation is enabled. A Site
        // without navigation and an ExternalPlace both go to the route preview.
        when (destinationPlace) {
            is SitePoi -> checkIfDestinationInDifferentBuilding(destinationPlace, parkingRouteManager)
            is Site -> {
                if (destinationPlace.navigationEnabled) {
                    val building = databaseRepository.getBuilding(destinationPlace.defaultBuildingId)
                    if (building != null) {
                        val place = databaseRepository.getPlace(building.defaultDestinationPlaceId)
                        if (place != null) {
                            checkIfDestinationInDifferentBuilding(place as SitePoi, parkingRouteManager)
                        }
                    }
                } else {
                    baseView?.showRoutePreviewScreen(destinationPlace.name, destinationPlace.id)
                }
            }
            is ExternalPlace -> baseView?.showRoutePreviewScreen(destinationPlace.name, destinationPlace.id)
        }
    }

    /**
     * It reads the user location again instead of taking it as a parameter, so a position
     * refreshed during an earlier delay is used.
     */
    private fun checkIfDestinationInDifferentBuilding(destinationPOI: SitePoi,
                                                      parkingRouteManager: ParkingRouteManager?) {
        val userLocation = locationRepository.userLocation
        val userBuildingId = userLocation.buildingId
        val poiMapLocation = destinationPOI.mapLocation
        // If the user is in the same building, indoor navigation starts at once. Otherwise it
        // starts only if routingService finds a route. A point with no map location leads to no
        // screen at all.
        if (poiMapLocation != null && userBuildingId == poiMapLocation.mapBuildingId) {
            checkIfRoutingToParking(parkingRouteManager, destinationPOI.id)
        } else {
            if (poiMapLocation != null) {
                if (routingService.routeToPoiExists(userLocation, poiMapLocation)) {
                    checkIfRoutingToParking(parkingRouteManager, destinationPOI.id)
                } else {
                    baseView?.showRoutePreviewScreen(destinationPOI.name, destinationPOI.id)
                }
            }
        }
    }

    private suspend fun checkIfCampusXY(location: Location, destinationPlace: Place,
                                        parkingRouteManager: ParkingRouteManager?) {
        // A location whose building and floor ids are both 0 gets a 4 second grace period behind
        // the overlay. The next step re-reads the user location, so the wait gives it time to
        // update.
        if (location.buildingId == 0 && location.floorId == 0) {
            baseView?.showLocatingUserOverlay()
            delay(4000L)
        }
        checkIfDestinationInDifferentBuilding(destinationPlace, parkingRouteManager)
    }

    private fun shouldHideParkingButton(site: Site): Boolean {
        // A null strict-arrival setting counts as not strict.
        isParkingArrivalStrict = site.parkingStrictArrival ?: false
        // Since && binds tighter than ||, the button is hidden when the site has no parking, or
        // when it is strict and the user lacks a valid fix or is outside the parking region. For
        // example, a strict site with a valid fix inside the region keeps the button visible.
        return site.parkingType == ParkingTypeEnum.NONE || isParkingArrivalStrict
                && (!locationRepository.userLocation.validIPS || !locationRepository.isInParkingRegion)
    }

    private fun clearArrivalPreferences() {
        // Both keys are removed in one edit, and apply writes them in the background.
        val preferenceEditor = sharedPreferences.edit()
        preferenceEditor.remove("routingPlaceId")
        preferenceEditor.remove("outdoorNavTimestamp")
        preferenceEditor.apply()
    }
}
