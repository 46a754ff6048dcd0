/*
 * Fills a route preview screen with destination names, a map marker, walking and driving text for
 * a place or practice location. getPlace first sets or hides walking directions to the saved
 * parking spot. It then looks the place up in the database and branches on its kind (Site,
 * SitePoi, ExternalPlace) to choose coordinates, marker icon and names. getDirections asks the
 * location repository for driving directions and forwards the polyline and leg text through a
 * callback. takeView must come before getPlace, which does nothing without a view, and the placeId
 * that getPlace stores is later read by notifyUser and startNavigationClicked.
 */
package com.prinelio.client.ui.routepreview

import android.content.SharedPreferences
import androidx.core.content.edit

import com.google.android.gms.maps.model.LatLng
import com.prinelio.client.R
import com.prinelio.client.data.domain.ExternalPlace
import com.prinelio.client.data.domain.GDirection
import com.prinelio.client.data.domain.GLeg
import com.prinelio.client.data.domain.GRoute
import com.prinelio.client.data.domain.MapLocation
import com.prinelio.client.data.domain.Place
import com.prinelio.client.data.domain.PlaceTypeEnum
import com.prinelio.client.data.domain.PracticeLocation
import com.prinelio.client.data.domain.Site
import com.prinelio.client.data.domain.SitePoi
import com.prinelio.client.data.repository.DatabaseRepository
import com.prinelio.client.data.repository.LocationDataSource
import com.prinelio.client.data.repository.LocationRepository
import com.prinelio.client.data.repository.ParkingRepository
import com.prinelio.client.data.service.NetworkService
import com.prinelio.ips.Location
import com.prinelio.map.RoutingService

import javax.inject.Inject
import kotlin.math.roundToInt

import timber.log.Timber

/**
 * Every screen update goes through the nullable view reference, so calls made after dropView are
 * ignored wherever the safe-call operator is used.
 */
class RoutePreviewPresenter @Inject constructor(private val databaseRepository: DatabaseRepository,
                                                private val locationRepository: LocationRepository,
                                                private val parkingRepository: ParkingRepository,
                                                private val routingService: RoutingService,
                                                private val sharedPreferences: SharedPreferences,
                                                private val networkService: NetworkService) :
        RoutePreviewContract.Presenter {
    /**
     * Set by takeView and cleared by dropView; null means no screen is attached.
     */
    private var routePreviewView: RoutePreviewContract.View? = null
    /**
     * Stays null until getPlace runs with a view attached; after that it holds the last requested
     * id, including zero or negative ids used for practice locations.
     */
    var placeId: Int? = null

    /******************
     * RoutePreviewContract Presenter
     */
    override fun takeView(view: RoutePreviewContract.View) {
        this.routePreviewView = view
    }

    override fun dropView() {
        this.routePreviewView = null
    }

    /**
     * Works in two stages: parking directions first, then the destination chosen either from the
     * database (positive id) or from practiceLocation (any other id).
     */
    override fun getPlace(placeId: Int, practiceLocation: PracticeLocation?) {
        if (routePreviewView == null) {
            return
        }

        this.placeId = placeId

        // Calculate outdoor route to parking
        var directionsCalculated = false
        // Parking directions need four things in turn: the user is at a mapped site, the saved
        // parking is on that same site, the routing service reports a route from the user's
        // location, and a geo location resolves for the parking map key.
        if (locationRepository.isUserAtMappedSite()) {
            val parkingLocation = parkingRepository.getParkingLocation()
            if (parkingLocation != null && locationRepository.currentSiteId == parkingLocation.mapSiteId) {
                val outdoorPoiLocation = MapLocation.ModelMapper.from(parkingLocation)
                if (routingService.routeToPoiExists(locationRepository.userLocation, outdoorPoiLocation)) {
                    val destinationLocation =
                            routingService.getGeoLocationForRoute(parkingLocation.mapSiteId, parkingLocation.mapBuildingId,
                                    parkingLocation.mapFloorId, parkingLocation.mapKey)

                    if (destinationLocation != null) {
                        // Save the result of the location routing call
                        directionsCalculated = true
                        // The walking text is built from the resolved location's accuracy value
                        // (see getWalkingDirections).
                        val parkingDirections = getWalkingDirections(destinationLocation)
                        routePreviewView?.setParkingDirections(parkingDirections)
                    }
                }
            }
        }

        // Reached when any of the four parking checks fails, so a stale parking line from an
        // earlier call is cleared.
        if (!directionsCalculated) {
            // Either user is not at a site, or there's no route to parking
            routePreviewView?.hideParkingDirections()
        }

        // A positive id whose row is missing from the database leaves the destination unchanged,
        // because the let block below is skipped.
        if (placeId > 0) {
            // Get destination place info from the DB
            val place = databaseRepository.getPlace(placeId)

            // Set destination site name and map icon
            place?.let {
                // A site starts with its geofence center as the destination. When navigation is
                // enabled, that is replaced by the routed location of the default building's
                // default destination place, if each lookup succeeds.
                if (place is Site) {
                    val destinationSite = place
                    val geoFenceCoordinates = place.geoFence.center
                    val siteCoordinates = LatLng(geoFenceCoordinates.lat, geoFenceCoordinates.lon)
                    var destinationCoordinates = siteCoordinates

                    routePreviewView!!.setSiteDestinationName(place.name)
                    if (destinationSite.navigationEnabled) {
                        // Select base mapped building coordinates for destination
                        val baseBuilding = databaseRepository.getBuilding(destinationSite.defaultBuildingId)
                        baseBuilding?.let {
                            // Set destination poi name
                            val destPoi = databaseRepository.getPlace(it.defaultDestinationPlaceId)
                            destPoi?.let {
                                routePreviewView!!.setPoiDestinationName(destPoi.name)

                                val destinationLocation = getGeoLocationForRoute(destPoi)
                                destinationLocation?.let {
                                    destinationCoordinates = LatLng(it.coreLatitude, it.coreLongitude)
                                    // Set walking route from current location to destination marker
                                    setWalkingDirections(destinationLocation)
                                }
                            }
                        }

                        // The blue marker is used whenever navigation is enabled, even if a lookup
                        // failed and the coordinates stayed at the geofence center.
                        val poiEntranceMapIcon = R.drawable.ic_hospital_marker_blue
                        routePreviewView!!.setDestination(destinationCoordinates, poiEntranceMapIcon)
                    } else {
                        // Hide POI directions
                        routePreviewView!!.hidePoiDestinationDirections()
                        val siteEntranceMapIcon = R.drawable.ic_map_marker_green

                        routePreviewView!!.setDestination(destinationCoordinates, siteEntranceMapIcon)
                    }
                } else if (place is SitePoi) {
                    val destinationPlace = place

                    // An ONSITE place with both a map location and a resolved route returns early.
                    // Otherwise it falls through to the building fallback below.
                    if (destinationPlace.type == PlaceTypeEnum.ONSITE) {
                        val indoorMapLocation = destinationPlace.mapLocation

                        indoorMapLocation?.let {
                            Timber.d("Calculating route from ${locationRepository.userLocation.coreLatitude}, ${locationRepository.userLocation.coreLongitude}, valid=${locationRepository.userLocation.validCore} to ${indoorMapLocation.mapSiteId}, ${indoorMapLocation.mapBuildingId}, ${indoorMapLocation.mapFloorId}, ${indoorMapLocation.mapKey}")

                            val destinationLocation = getGeoLocationForRoute(destinationPlace)
                            destinationLocation?.let {
                                Timber.d("Outdoor route to ${destinationLocation.coreLatitude}, ${destinationLocation.coreLongitude}")
                                val destinationSite = databaseRepository.getSiteFromMapId(indoorMapLocation.mapSiteId)
                                destinationSite?.let {
                                    routePreviewView!!.setSiteDestinationName(destinationSite.name)
                                }

                                routePreviewView!!.setPoiDestinationName(destinationPlace.name)
                                val destinationCoordinates = LatLng(destinationLocation.coreLatitude,
                                        destinationLocation.coreLongitude)
                                val poiEntranceMapIcon = R.drawable.ic_hospital_marker_blue
                                routePreviewView!!.setDestination(destinationCoordinates, poiEntranceMapIcon)

                                // Set walking route from current location to destination marker
                                setWalkingDirections(destinationLocation)
                                // Returning here skips the building fallback, which would
                                // overwrite the site name with the POI name.
                                return
                            }
                        }

                        // If the indoor map data is bad, just show building location data and don't bother
                        // showing the walking distance
                        val building = databaseRepository.getBuilding(destinationPlace.buildingId)
                        // Reached when mapLocation is null or the routing service returns no
                        // location. If the building is also missing, no destination is set.
                        building?.let {
                            // Hide POI directions
                            routePreviewView!!.hidePoiDestinationDirections()

                            val siteEntranceMapIcon = R.drawable.ic_map_marker_green
                            routePreviewView!!.setSiteDestinationName(destinationPlace.name)

                            val destinationCoordinates = LatLng(it.destinationCoordinates.lat,
                                    it.destinationCoordinates.lon)
                            routePreviewView!!.setDestination(destinationCoordinates, siteEntranceMapIcon)
                        }
                    } else {
                        // Hide POI directions
                        routePreviewView!!.hidePoiDestinationDirections()

                        // A missing site, or a site whose route does not resolve, ends in the
                        // place name being shown as the site name after this block.
                        val site = databaseRepository.getSite(destinationPlace.siteId)
                        site?.let {
                            routePreviewView!!.setSiteDestinationName(it.name)

                            val destinationLocation = getGeoLocationForRoute(destinationPlace)
                            destinationLocation?.let {
                                val siteEntranceMapIcon = R.drawable.ic_map_marker_green
                                val destinationCoordinates = LatLng(it.coreLatitude, it.coreLongitude)

                                routePreviewView!!.setDestination(destinationCoordinates, siteEntranceMapIcon)
                                // Returning keeps the site name set above instead of replacing it
                                // with the place name.
                                return
                            }
                        }

                        // No site route available, show the place name instead
                        routePreviewView!!.setSiteDestinationName(destinationPlace.name)
                    }
                } else if (place is ExternalPlace) {
                    // Hide POI directions
                    routePreviewView!!.hidePoiDestinationDirections()

                    // Show the site information as a destination
                    routePreviewView!!.setSiteDestinationName(place.name)

                    // External places are not routed indoors; their stored destination coordinates
                    // are used directly with the green marker.
                    val practiceLocationEntranceMapIcon = R.drawable.ic_map_marker_green
                    val destinationCoordinates = LatLng(place.destinationCoordinates.lat, place.destinationCoordinates.lon)

                    routePreviewView!!.setDestination(destinationCoordinates, practiceLocationEntranceMapIcon)

                } else {
                    // Place kinds other than Site, SitePoi or ExternalPlace only log an error and
                    // leave the view unchanged.
                    Timber.e("This is not a place type that should be routed to.")
                }
            }
        } else {
            // Non-positive ids mean the destination comes from the practice location passed in
            // rather than from the database.
            routeToLocation(practiceLocation)
        }
    }

    /**
     * The result arrives later through the callback, so a view dropped in the meantime simply
     * misses the update.
     */
    override fun getDirections(destLatLng: LatLng) {
        locationRepository.getDirections(destLatLng, object : LocationDataSource.DirectionsCallback {
            override fun onSuccess(directionInfo: GDirection, originLatitude: Double, originLongitude: Double) {
                Timber.d("Successfully obtained Google directions")
                // Get the route polyline
                val polylinePoints = locationRepository.getPolylinePoints(directionInfo)

                // Set the user location
                val userLocation = LatLng(originLatitude, originLongitude)
                routePreviewView?.setMapRoute(userLocation, destLatLng, polylinePoints)

                // Show route driving info
                val routes: List<GRoute> = directionInfo.routes
                // Only the first leg of the first route is shown. For example, a leg with distance
                // "5.2 mi" and duration "12 mins" gives "Drive 5.2 mi, 12 mins". An empty route or
                // leg list gives "N/A".
                val legs: List<GLeg>? = routes.getOrNull(0)?.legs
                val leg = legs?.getOrNull(0)
                if (leg != null) {
                    val distance = leg.distance.text
                    val duration = leg.duration.text
                    val drivingDirections = "Drive $distance, $duration"
                    routePreviewView?.setDrivingDirections(drivingDirections)
                    return
                }

                routePreviewView?.setDrivingDirections("N/A")
            }

            override fun onFailure(throwable: Throwable) {
                // On failure the view is not updated; the network service is asked to check
                // connectivity with an argument of 0L.
                networkService.checkConnectivity(0L)
                Timber.d("Failed to get Google directions")
            }
        })

    }

    /**
     * Returns without doing anything if getPlace has not stored an id. A site name that is empty
     * or only whitespace falls back to the POI name.
     */
    override fun notifyUser(siteLocationName: String, poiLocationName: String) {
        val pid = placeId ?: return

        // If the site entrance is not set use the POI name instead
        val locationName = if (!siteLocationName.isBlank()) {
            siteLocationName
        } else {
            poiLocationName
        }
        routePreviewView?.showNavigationNotification(locationName)

        // Remember the routing destination and when outdoor navigation started
        sharedPreferences.edit {
            // edit from androidx core-ktx applies the changes asynchronously by default; the
            // timestamp is epoch milliseconds.
            putInt("routingPlaceId", pid)
            putLong("outdoorNavTimestamp", System.currentTimeMillis())
        }
    }

    /**
     * Repeats getPlace's parking checks and also needs a parking POI in the database. It passes
     * the stored placeId, so getPlace must have run first.
     */
    override fun startNavigationClicked() {
        // Route to the saved parking spot when possible, otherwise ask about site navigation
        if (locationRepository.isUserAtMappedSite()) {
            val parkingLocation = parkingRepository.getParkingLocation()
            if (parkingLocation != null && locationRepository.currentSiteId == parkingLocation.mapSiteId) {
                val outdoorPoiLocation = MapLocation.ModelMapper.from(parkingLocation)
                if (routingService.routeToPoiExists(locationRepository.userLocation, outdoorPoiLocation)) {
                    val parkingPlace = databaseRepository.getParkingPoi(parkingLocation)

                    if (parkingPlace != null) {
                        // A parking POI without a type enum is passed on with an empty type
                        // string.
                        val placeType = parkingPlace.parkingTypeEnum?.name ?: ""

                        routePreviewView?.navigateToSavedParking(
                                parkingLocation, parkingPlace.id, placeType, placeId!!)
                        return
                    }
                }
            }
        }

        // Any failed parking check ends in the site navigation dialog instead.
        routePreviewView?.showSiteNavigationDialog()
    }

    private fun setWalkingDirections(destLocation: Location) {
        val walkingDirections = getWalkingDirections(destLocation)
        routePreviewView?.setWalkingDirections(walkingDirections)
    }

    /**
     * Rounds the location's accuracy value to whole feet. For example, 152.6 becomes 153, giving
     * "153 feet, " followed by the duration the repository returns for 153.
     */
    private fun getWalkingDirections(destLocation: Location): String {
        val walkingDistanceFt = destLocation.accuracy.roundToInt()
        val walkingDuration = locationRepository.getWalkingDuration(walkingDistanceFt)
        return "$walkingDistanceFt feet, $walkingDuration"
    }

    /**
     * Returns null when the place has no map location; otherwise it returns whatever the routing
     * service gives for that map key, which may also be null.
     */
    private fun getGeoLocationForRoute(destPlace: Place): Location? {
        destPlace.mapLocation?.let {
            return routingService.getGeoLocationForRoute(it.mapSiteId, it.mapBuildingId,
                    it.mapFloorId, it.mapKey)
        }

        return null
    }

    /**
     * Handles routing to the practice location.
     */
    private fun routeToLocation(practiceLocation: PracticeLocation?) {
        // A null practice location leaves the destination unchanged; only the parking stage of
        // getPlace has affected the view.
        practiceLocation?.let {
            routePreviewView?.hidePoiDestinationDirections()
            routePreviewView?.setSiteDestinationName(it.name)
            val siteEntranceMapIcon = R.drawable.ic_map_marker_green
            val practiceLocationEntranceCoordinates = LatLng(it.destinationCoordinates.lat,
                    it.destinationCoordinates.lon)

            routePreviewView?.setDestination(practiceLocationEntranceCoordinates, siteEntranceMapIcon)
        }
    }
}
