/*
 * Drives an indoor map screen: it turns a place id into the site, building and floor to show,
 * keeps that selection, the selected POI and the parking spot in fields, and pushes each change to
 * the attached view. The view calls back as maps initialize, load, move and get tapped, and
 * handleMapLoaded resolves the reported ids through databaseRepository to refresh the cached
 * location. Navigation runs through navStarted, the first location update, step and distance
 * callbacks, then navCompleted, with placeholders in step text filled from rounded distances and
 * the next landmark. Parking flows read and write the saved spot through parkingRepository. Every
 * view call is null-safe, so nothing is shown until takeView attaches a view.
 */
package com.prinelio.client.ui.map

import android.content.SharedPreferences
import android.os.Handler

import com.google.android.gms.maps.model.LatLng
import com.prinelio.client.R
import com.prinelio.client.data.domain.Floor
import com.prinelio.client.data.domain.MapLocation
import com.prinelio.client.data.domain.ParkingLocation
import com.prinelio.client.data.domain.ParkingTypeEnum
import com.prinelio.client.data.domain.Place
import com.prinelio.client.data.domain.Site
import com.prinelio.client.data.domain.SiteBuilding
import com.prinelio.client.data.domain.SiteLandmark
import com.prinelio.client.data.domain.SitePoi
import com.prinelio.client.data.domain.VisibleEnum
import com.prinelio.client.data.repository.AppConfigRepository
import com.prinelio.client.data.repository.DatabaseRepository
import com.prinelio.client.data.repository.LocationRepository
import com.prinelio.client.data.repository.ParkingRepository
import com.prinelio.client.ui.base.NavBasePresenter
import com.prinelio.map.MapLabel
import com.prinelio.map.MapViewNative
import com.prinelio.map.NavStepInfo
import com.prinelio.map.RoutingService

import javax.inject.Inject

import timber.log.Timber

/**
 * Gets its collaborators by constructor injection. appConfigRepository is not kept as a field: it
 * is read only while the manifest fields below are initialized.
 */
class IndoorMapPresenter @Inject constructor(
    private val databaseRepository: DatabaseRepository,
    appConfigRepository: AppConfigRepository,
    private val locationRepository: LocationRepository,
    private val parkingRepository: ParkingRepository,
    private val routingService: RoutingService,
    private val sharedPreferences: SharedPreferences) :
    NavBasePresenter(), IndoorMapContract.Presenter {

    /**
     * Set by takeView and cleared by dropView. All output goes through safe calls on this
     * reference, so while it is null every presenter method still updates its state but shows
     * nothing.
     */
    private var indoorMapView: IndoorMapContract.View? = null

    //Nav
    private var hasNavStarted: Boolean = false
    /**
     * Set by navCompleted. mapMoved recenters on the user in nav mode only while hasNavStarted is
     * true and this flag is still false.
     */
    private var hasNavCompleted: Boolean = false
    /**
     * Read once at construction with a trailing slash appended, then passed unchanged to every
     * initializeMap call.
     */
    private val currentManifestPath: String = appConfigRepository.currentManifestPath.plus("/")
    private val currentManifestLanguage: String = appConfigRepository.manifest.lang
    /**
     * Set by navStarted with System.currentTimeMillis, so navCompleted reports elapsed
     * milliseconds. It stays 0 if navStarted never ran.
     */
    private var navStartTime: Long = 0
    /**
     * Holds the handler made by triggerNavUpdateTimer so that handleInitialLocationUpdate can drop
     * its pending message.
     */
    private var navUpdateHandler: Handler? = null
    /**
     * Passed to resumeMapRendering when the first location update arrives in nav mode.
     */
    private var initialNavRenderDelay: Long = 15000L
    /**
     * navCompleted offers the site navigation dialog only when this flag is set and routingPlaceId
     * and routingLatLng are both non-null.
     */
    private var shouldContinueToNextSite: Boolean = false
    private var routingLatLng: LatLng? = null
    /**
     * Stays null until getMapConfig runs. buildPushNotification and saveParkingSpot do their work
     * only when it is non-null.
     */
    var routingPlaceId: Int? = null
    private var routingPlaceName: String = ""

    //Map
    var mapSite: Site? = null
    /**
     * mapSite, mapBuilding and mapFloor form the location cache written only through
     * setMapLocation. Building and floor may be null when the map shows a site without a known
     * building.
     */
    var mapBuilding: SiteBuilding? = null
    var mapFloor: Floor? = null
    /**
     * Location of the selected POI. null means no POI is selected, which turns on the site
     * defaults in setDefaultSiteDetail, mapStarted and handleMapLoaded.
     */
    var poiMapLocation: MapLocation? = null
    /**
     * Cached presence on a mapped site. centerMapOnOnsiteUser does nothing while this is false.
     */
    var isOnSite: Boolean = false
    var selectedParkingLocation: ParkingLocation? = null
    /**
     * Parking places per building and map floors per building, both rebuilt by
     * setupFloorSelectors. Because they are LinkedHashMaps, keys.first() and values.toList()[0]
     * both give the first entry in insertion order.
     */
    var buildingsParkingMap: LinkedHashMap<SiteBuilding, List<Place>> = LinkedHashMap()
    var buildingsFloorsMap: LinkedHashMap<SiteBuilding, List<Floor>> = LinkedHashMap()
    /**
     * The parking building last chosen by showParking or parkingLevelSelected. resetParkingLevels
     * reselects it.
     */
    private var currentBuilding: SiteBuilding? = null
    // 0: browsing the map, 1: navigating to a poi
    var mapMode: Int = MapViewNative.MAP_MODE_NORMAL
    /**
     * Makes getMapConfig show the default POI. mapStarted reads it once and then clears it.
     */
    var defaultToPoi: Boolean = false
    /**
     * Whether the camera follows the user. centerMapOnOnsiteUser and navStarted change it;
     * mapStarted recomputes it.
     */
    var shouldCenterMapOnUser: Boolean = false

    //Nav Instructions
    private val updateDistance = 20
    /**
     * updateDistance is the change in metres-to-next-step that forces new direction text.
     * roundDistance is the size of the steps that stored distances are rounded to.
     */
    private val roundDistance: Double = 5.0
    /**
     * Id of the place whose navigation instructions checkNavigationInstructions loads. It changes
     * to the POI id on selection and back to the site id on deselection.
     */
    private var currentPlaceId: Int? = null
    var currentNavStep: NavStepInfo? = null
    /**
     * Landmark at the start of the next step. It fills the NEXT_* placeholders, and it keeps its
     * old value when a later next step has no start key.
     */
    private var nextLandmarkPlace: SiteLandmark? = null
    private var distanceToDestination: Int = 0
    private var distanceToNextStep: Int = 0
    /**
     * Index of the step the stored distances belong to. It starts null so that the first
     * setNavDistance call always stores distances.
     */
    private var distanceIndex: Int? = null

    /**
     * Attaches the view that receives every later update. It must be called before the map
     * callbacks for anything to show.
     */
    override fun takeView(view: IndoorMapContract.View) {
        indoorMapView = view
    }

    override fun dropView() {
        indoorMapView = null
    }

    /**
     * Entry point for a screen: caches the routing arguments, reports site presence and parking
     * availability, then resolves placeId either as a Site (default building and floor) or as a
     * SitePoi (its own building and floor) before initializing the map. The Site branch returns
     * without initializing the map when the default building or default floor is missing.
     */
    override fun getMapConfig(placeId: Int,
                              defaultToPoi: Boolean,
                              routingPlaceId: Int,
                              shouldContinueToNextSite: Boolean,
                              routingPlaceName: String,
                              routingLatLng: LatLng) {

        this.defaultToPoi = defaultToPoi
        this.routingPlaceId = routingPlaceId
        this.shouldContinueToNextSite = shouldContinueToNextSite
        this.routingPlaceName = routingPlaceName
        this.routingLatLng = routingLatLng

        // A POI is shown when the caller asked for it or when the presenter is already in nav
        // mode, even if defaultToPoi is false.
        val shouldShowPoi = defaultToPoi || mapMode == MapViewNative.MAP_MODE_NAV
        currentPlaceId = placeId

        // Cache if user is on site
        isOnSite = locationRepository.isUserAtMappedSite(placeId)
        // The view's presence flag is set before any place lookup, so it is updated even when
        // placeId resolves to nothing.
        indoorMapView?.setSitePresence(isOnSite)

        // Parking
        when (locationRepository.currentSite?.parkingType) {
            // The parking button depends on the site locationRepository reports as current, not on
            // the place being opened. Any other parking type, or no current site, hides it.
            ParkingTypeEnum.LEVEL, ParkingTypeEnum.SPOT, ParkingTypeEnum.BOTH -> indoorMapView?.toggleParkingButton(true)
            else -> indoorMapView?.toggleParkingButton(false)
        }

        val place = databaseRepository.getPlace(placeId)
        place?.also {

            // Check for saved spot
            var selectedParkingLocation = parkingRepository.getParkingLocation()
            // The saved spot is adopted only when its mapSiteId equals the place's. A spot saved
            // on another site leaves selectedParkingLocation and isParkingSpotSaved unchanged.
            if (selectedParkingLocation != null) {
                val parkingSiteId = selectedParkingLocation?.mapSiteId
                if (parkingSiteId == it.mapLocation?.mapSiteId) {
                    // OnSite
                    this.selectedParkingLocation = selectedParkingLocation
                    indoorMapView?.isParkingSpotSaved = true
                }
            }

            when (it) {
                is Site -> {

                    // Check if there is a default building to show from
                    val siteBuilding =
                        databaseRepository.getBuilding(it.defaultBuildingId)
                            ?: return // No default building found , nothing to show

                    // We have a valid building show the default floor map for it
                    val floor = databaseRepository.getDefaultFloor(siteBuilding)
                        ?: return // No default floor found, means nothing to show
                    // setMapLocation runs before setCurrentPoi because setCurrentPoi builds its
                    // label from mapBuilding, mapFloor and mapSite.
                    setMapLocation(it, siteBuilding, floor)
                    setupFloorSelectors(it)

                    // Check if there is a default poi (landing screen)
                    if (shouldShowPoi) {
                        val defaultPoi = databaseRepository.getPlace(
                            siteBuilding.defaultDestinationPlaceId)
                        // The default destination is cast to SitePoi, so this path expects the
                        // building's default destination to be a POI.
                        defaultPoi?.let { defaultPoi -> setCurrentPoi(defaultPoi as SitePoi) }
                    }


                    indoorMapView?.initializeMap(4, currentManifestPath, currentManifestLanguage)

                }
                is SitePoi -> {
                    Timber.d("site poi") // It is possible to show the default floor and building but focus on the poi
                    // Check if there is a poi to display
                    val poiLocation = it.mapLocation
                    // With no POI location nothing is configured and the map is not initialized.
                    if (poiLocation != null) {

                        // Get the site
                        val poiSite = databaseRepository.getSiteFromMapId(
                            poiLocation.mapSiteId)
                        poiSite?.let { site ->

                            // Now setup the floor selectors for the site
                            setupFloorSelectors(site)

                            // Check for valid building and floor data
                            val poiBuilding = databaseRepository.getBuildingFromMapId(
                                site, poiLocation.mapBuildingId)
                            var poiFloor: Floor? = null
                            // poiFloor stays null unless the building resolves, so a POI with an
                            // unknown building is shown at site level only.
                            poiBuilding?.let {
                                poiFloor = databaseRepository.getFloorFromMapId(
                                    poiBuilding, poiLocation.mapFloorId)
                            }

                            // Setup the poi map location, location detail only with a known building
                            setMapLocation(site, poiBuilding, poiFloor, poiBuilding != null)

                            // Setup Directions for poi
                            if (shouldShowPoi) {
                                setCurrentPoi(it)
                            }

                            // Finally initialize the map
                            indoorMapView?.initializeMap(4, currentManifestPath, currentManifestLanguage)

                        }

                    }
                }

            }

        }
    }

    /**
     * Tap handler path: the tapped location becomes the current POI only when databaseRepository
     * finds an on-site place there. Otherwise the previous selection stays.
     */
    override fun getSelectedPoi(mapLocation: MapLocation) {
        val poi = databaseRepository.getOnSitePlaceByLocation(mapLocation)
        poi?.let { setCurrentPoi(it) }
    }

    /**
     * Re-reads the current place each time and hands it, the view and the repository to the
     * inherited handlePlaceNavigation. It does nothing while currentPlaceId is null or the place
     * is not found.
     */
    override fun checkNavigationInstructions() {
        currentPlaceId?.let { placeId ->
            val place = databaseRepository.getPlace(placeId)
            place?.let {
                handlePlaceNavigation(
                    it, indoorMapView, databaseRepository)
            }
        }
    }

    override fun triggerNavUpdateTimer() {
        // The Handler posts on the calling thread's Looper. If no location update cancels it
        // within 3000 ms, the view is told that no location updates have arrived.
        navUpdateHandler = Handler()
        navUpdateHandler?.postDelayed({ indoorMapView?.showNoLocationUpdateMessage() }, 3000)
    }

    override fun replayPathCapture() {
        // Runs only when the cached site has a map location.
        mapSite?.mapLocation?.mapSiteId?.let { locationRepository.replayPathCapture(it) }
    }

    /**
     * Called for each active step. It recenters on the user when the step index changes, caches
     * the landmark that starts the next step, and sends the icon and expanded text to the view.
     */
    override fun setNavStep(nextNavStep: NavStepInfo?, currentNavStep: NavStepInfo) {
        // A step with the same index as the cached one leaves the camera alone, so repeated
        // callbacks for one step do not keep pulling the map back to the user.
        if (this.currentNavStep == null || currentNavStep.index != this.currentNavStep?.index) {
            // We are targetting a new instruction so ensure we are centering the user
            if (!shouldCenterMapOnUser) {
                centerMapOnOnsiteUser(true)
            }
        }
        this.currentNavStep = currentNavStep
        nextNavStep?.let { nextStep ->
            nextStep.startMapKey?.let {
                // Blank or missing keys skip the lookup, so nextLandmarkPlace keeps whatever an
                // earlier step stored.
                if (it.isNotBlank()) {
                    // The landmark location takes the site id from the selected POI, so
                    // poiMapLocation must be set during navigation.
                    val nextLandmarkLocation = MapLocation(poiMapLocation?.mapSiteId!!,
                        nextStep.startMapBuildingId,
                        nextStep.startMapFloorId,
                        nextStep.startMapKey)
                    nextLandmarkPlace = databaseRepository.getLandmarkByLocation(nextLandmarkLocation)
                }
            }
        }

        // The text is built from the distances already stored by setNavDistance, which can still
        // hold values from the previous step.
        val directionText = processInlineDirectionVariables()
        indoorMapView?.setNavDirections(currentNavStep.iconIndex, directionText)

        // If the current step is to proceed to the nearest entrance, show the proceed overlay.
        if (currentNavStep.type == 4) {
            indoorMapView?.showProceedToNearestEntranceOverlay()
        } else
            indoorMapView?.toggleNavigationLoadingOverlay(false)
    }

    /**
     * Rounds and stores distances, and rewrites the text only when the change is large enough.
     * Example: stored step distance 40, new raw value 19, difference 21 ≥ 20, so the stored value
     * becomes 20 (19/5 = 3.8, rounded to 4, times 5) and new text is sent. A raw value of 25 would
     * give a difference of 15 and no update.
     */
    override fun setNavDistance(index: Int,
                                distToNextStep: Long,
                                distToDest: Long,
                                distToStep: Long) {
        val currentIndex = distanceIndex
        // On a new step index the distances are only stored and no text is sent, since setNavStep
        // sends the text for that step.
        if (currentIndex == null || index != currentIndex) {
            distanceIndex = index
            updateDirectionsDistances(distToNextStep, distToDest)
        } else {
            // The difference is taken between the stored rounded value and the raw new value.
            val distanceDelta = Math.abs(distanceToNextStep - distToNextStep)
            if (distanceDelta >= updateDistance) {
                updateDirectionsDistances(distToNextStep, distToDest)
                val directionText = processInlineDirectionVariables()
                indoorMapView?.setNavDirectionsText(directionText)
            }
        }
    }

    override fun setArrivalImage(sitePoi: SitePoi) {
        sitePoi.mediaArrivalIndex
    }

    /**
     * Runs after the map view is ready. It registers each mapped building with its default floor,
     * applies the centering flag, then either shows the browse target or starts navigation,
     * depending on mapMode.
     */
    override fun mapInitialized(navParkingLocation: ParkingLocation?) {
        mapSite?.let { site ->
            databaseRepository.getAllMappedBuildings(site).forEach {
                it.mapLocation?.let { mapLocation ->
                    indoorMapView?.setMapForBuilding(mapLocation.mapSiteId,
                        mapLocation.mapBuildingId,
                        it.mapDefaultFloorId!!)
                }
            }
        }

        // Check if we have a center on user set, if so that will override any tracking functionality
        indoorMapView?.centerMapOnUser(shouldCenterMapOnUser)

        when (mapMode) {
            MapViewNative.MAP_MODE_NORMAL -> {
                // The map centers on the user's XY only when the indoor fix is valid and centering
                // is on. A selected POI still takes precedence inside showMap.
                val shouldUseXY = locationRepository.userLocation.validIPS && shouldCenterMapOnUser
                val shouldShowPoi = poiMapLocation != null

                showMap(mapBuilding,
                    mapFloor,
                    shouldShowPoi,
                    shouldUseXY = shouldUseXY)
            }
            MapViewNative.MAP_MODE_NAV -> {
                mapSite?.mapLocation?.let {
                    val siteId = it.mapSiteId

                    // User Location
                    showPoi()

                    // Nav
                    indoorMapView?.let { view ->
                        if (navParkingLocation != null) {
                            view.startNavigationToParkingXY(navParkingLocation.mapSiteId,
                                navParkingLocation.mapBuildingId,
                                navParkingLocation.mapFloorId,
                                navParkingLocation.mapKey,
                                navParkingLocation.x,
                                navParkingLocation.y)
                        } else {
                            poiMapLocation?.let {
                                indoorMapView?.startNavigationTo(it.mapSiteId,
                                    it.mapBuildingId,
                                    it.mapFloorId,
                                    it.mapKey)
                            }
                        }
                    }

                    // Target
                    val buildingId = mapBuilding?.mapLocation?.mapBuildingId ?: 0
                    val floorId = mapFloor?.mapFloorId ?: 0
                    indoorMapView?.showMap(siteId, buildingId, floorId, true)

                }
            }
        }
    }

    /**
     * Chooses what to frame, in priority order: the selected POI (which is also drawn), the user's
     * indoor XY, or the given building and floor. Nothing happens when the site or its map
     * location is missing.
     */
    override fun showMap(building: SiteBuilding?,
                         floor: Floor?,
                         shouldShowPoi: Boolean,
                         shouldAnimate: Boolean,
                         shouldUseXY: Boolean) {
        mapSite?.let {
            it.mapLocation?.let {
                val siteId = it.mapSiteId
                when {
                    shouldShowPoi -> {
                        showPoi()
                        val buildingId = building?.mapLocation?.mapBuildingId ?: 0
                        val floorId = floor?.mapFloorId ?: 0
                        indoorMapView?.showMapOfPoi(siteId, buildingId, floorId, shouldAnimate)
                    }
                    shouldUseXY -> {
                        val userLocation = locationRepository.userLocation
                        // The XY view uses the ids from the user's location, not the building and
                        // floor arguments.
                        indoorMapView?.showMapOfXY(userLocation.siteId,
                            userLocation.buildingId,
                            userLocation.floorId,
                            userLocation.x,
                            userLocation.y)

                    }
                    else -> {
                        val buildingId = building?.mapLocation?.mapBuildingId ?: 0
                        val floorId = floor?.mapFloorId ?: 0
                        indoorMapView?.showMap(siteId, buildingId, floorId, true)
                    }
                }
            }
        }
    }

    override fun setIPSNavMode() {
        locationRepository.setIPSNavMode()
    }

    override fun setIPSNormalMode() {
        locationRepository.setIPSNormalMode()
    }

    /**
     * Fills the label only for a place found at that location that is visible: ALWAYS, or ONSITE
     * while the user is at a mapped site. Because && binds tighter than ||, the on-site check
     * applies only to ONSITE. The label is returned to the view in every case, changed or not.
     */
    override fun fetchMapLabel(mapLabel: MapLabel, mapLocation: MapLocation) {
        // Check for place
        val place = databaseRepository.getOnSitePlaceByLocation(mapLocation)
        place?.let {
            if (it.visibleOnMap == VisibleEnum.ALWAYS || it.visibleOnMap == VisibleEnum.ONSITE && locationRepository.isUserAtMappedSite()) {
                mapLabel.visible = true
                mapLabel.priority = it.priority
                // The place name must be non-null here. The trimmed name serves as both the short
                // and the long name.
                mapLabel.shortName = it.name!!.trim()
                mapLabel.longName = mapLabel.shortName
            }
        }
        indoorMapView?.setMapLabel(mapLabel)
    }

    /**
     * Switches to nav mode, starts the elapsed-time clock that navCompleted reads, and turns on
     * following the user.
     */
    override fun navStarted() {
        mapMode = MapViewNative.MAP_MODE_NAV
        navStartTime = System.currentTimeMillis()
        shouldCenterMapOnUser = true
    }

    /**
     * Reacts only to the primary map. When parking mode has no saved spot, a parking pin is shown
     * at 0,0 on the loaded floor before the location cache is updated.
     */
    override fun mapLoaded(siteId: Int,
                           buildingId: Int,
                           floorId: Int,
                           handle: Long,
                           primaryMap: Boolean,
                           isParkingModeNoSavedSpot: Boolean) {
        if (!primaryMap) {
            Timber.d("Not the primary map, do nothing")
            return
        }

        if (isParkingModeNoSavedSpot) {
            indoorMapView?.showParkingPin(siteId, buildingId, floorId, 0f, 0f)
        }

        handleMapLoaded(siteId, buildingId, floorId)
    }

    /**
     * Shares handleMapLoaded with mapLoaded, without the primary-map check or the parking pin.
     */
    override fun mapFocusChanged(siteId: Int,
                                 buildingId: Int,
                                 floorId: Int,
                                 triggerMapMove: Boolean) {
        handleMapLoaded(siteId, buildingId, floorId)
    }

    /**
     * A user pan stops following the user. In browse mode that always happens and an open floor
     * list is hidden. In nav mode it happens only between the first location update and
     * completion.
     */
    override fun mapMoved() {
        when (mapMode) {
            MapViewNative.MAP_MODE_NORMAL -> {
                centerMapOnOnsiteUser(false)

                // In case the floor selector is in use
                indoorMapView?.hideFloorListWithVisibilityCheck()
            }
            MapViewNative.MAP_MODE_NAV -> if (hasNavStarted && !hasNavCompleted) {
                centerMapOnOnsiteUser(false)
            }
        }
    }

    /**
     * A positive siteId means a POI was tapped. Anything else clears the selection and returns the
     * detail to the site. The mapKey must be non-null whenever siteId is positive.
     */
    override fun poiSelected(siteId: Int, buildingId: Int, floorId: Int, mapKey: String?, inParkingMode: Boolean) {
        // In case the floor selector is in use
        if (!inParkingMode) {
            indoorMapView?.hideFloorListWithVisibilityCheck()
        }

        if (siteId > 0) {
            // A poi was selected
            if (mapMode == MapViewNative.MAP_MODE_NORMAL) {
                indoorMapView?.toggleLetsGoButton(true)
                centerMapOnOnsiteUser(false)
            }
            // Lookup and display run through getSelectedPoi, so a tap on a location with no
            // on-site place leaves the previous POI selected.
            getSelectedPoi(MapLocation(siteId, buildingId, floorId, mapKey!!))
        } else {
            // No poi was selected, revert back to defaults
            currentPlaceId = mapSite?.id
            poiMapLocation = null
            indoorMapView?.clearSelectedPoi(currentPlaceId)
            setDefaultSiteDetail()
        }
    }

    /**
     * Acts only once per navigation: the first update in nav mode removes every pending message
     * from the timer handler, hides the loading overlay and resumes rendering. Setting
     * hasNavStarted makes later updates skip this block.
     */
    override fun handleInitialLocationUpdate() {
        if (mapMode == MapViewNative.MAP_MODE_NAV && !hasNavStarted) {
            // First location update has arrived and we haven't started nav yet, cancel timer
            navUpdateHandler?.removeCallbacksAndMessages(null)

            indoorMapView?.toggleNavigationLoadingOverlay(false)
            hasNavStarted = true
            indoorMapView?.resumeMapRendering(initialNavRenderDelay)
        }
    }

    /**
     * Marks completion, which stops nav-mode recentering in mapMoved, and reports an arrival event
     * with elapsed milliseconds since navStarted. The event uses parking fields when a parking
     * location was the target, otherwise the destination ids.
     */
    override fun navCompleted(navParkingLocation: ParkingLocation?, destPlaceId: Int) {
        hasNavCompleted = true
        val pathNavTime = System.currentTimeMillis() - navStartTime
        if (navParkingLocation != null) {
            // Parking spot
            val parkingLocationMap = hashMapOf<String, Any>(
                "site" to navParkingLocation.mapSiteId,
                "building" to navParkingLocation.mapBuildingId,
                "floor" to navParkingLocation.mapFloorId,
                "x" to navParkingLocation.x,
                "y" to navParkingLocation.y,
                "type" to locationRepository.currentSite?.parkingType?.name.orEmpty(),
                "elapsedTime" to pathNavTime
            )
            indoorMapView?.trackParkingArrivalEvent(parkingLocationMap)
        } else {
            // Normal place
            val navDataMap = hashMapOf<String, Any>(
                "destinationSiteId" to (mapSite?.mapLocation?.mapSiteId
                    ?: ""),
                "destinationPoiId" to destPlaceId,
                "elapsedTime" to pathNavTime
            )
            indoorMapView?.trackPoiArrivalEvent(navDataMap)
        }

        // Check if should continue to another site
        if (shouldContinueToNextSite && routingPlaceId != null && routingLatLng != null) {
            indoorMapView?.showSiteNavigationDialog(routingPlaceName, routingLatLng!!)
        }
    }

    /**
     * Always asks to follow the user, which takes effect only on site. In browse mode it also
     * clears the selected POI. In parking mode with the level list open it closes the list and
     * drops a camera-following pin at 0,0 on the cached floor, provided all three ids exist.
     */
    override fun myLocationButtonClicked(inParkingMode: Boolean, parkingLevelsContainerVisible: Boolean) {
        centerMapOnOnsiteUser(true)

        if (mapMode == MapViewNative.MAP_MODE_NORMAL && poiMapLocation != null) {
            indoorMapView?.clearSelectedPoi()
        }

        if (inParkingMode) {
            if (parkingLevelsContainerVisible) {
                indoorMapView?.hideParkingLevelsInParkingMode()
                val mapSiteId = mapSite?.mapLocation?.mapSiteId
                val mapBuildingId = mapBuilding?.mapLocation?.mapBuildingId
                val mapFloorId = mapFloor?.mapFloorId
                if (mapSiteId != null && mapBuildingId != null && mapFloorId != null) {
                    indoorMapView?.dropParkingPin(mapSiteId, mapBuildingId, mapFloorId, 0f, 0f, true)
                }
            }
        } else {
            // In case the floor selector is in use
            indoorMapView?.hideFloorListWithVisibilityCheck()
        }
    }

    /**
     * defaultToPoi holds for one start only. Example: with defaultToPoi true, the first call
     * clears it and sets centering to false. A later call in browse mode with a POI selected also
     * gives false, while nav mode or no POI gives true.
     */
    override fun mapStarted() {
        // Check for zoom to specific point in map
        shouldCenterMapOnUser = if (defaultToPoi) {
            defaultToPoi = false
            false
        } else {
            poiMapLocation == null || mapMode == MapViewNative.MAP_MODE_NAV
        }
    }

    /**
     * Changes nothing off site or when the requested state equals the current one, so repeated
     * calls send no duplicate view updates. The location button is shown exactly while the camera
     * is not following the user.
     */
    override fun centerMapOnOnsiteUser(centerMapOnUser: Boolean) {
        if (isOnSite && shouldCenterMapOnUser != centerMapOnUser) {
            Timber.d("Center map on user: " + centerMapOnUser)
            indoorMapView?.centerMapOnUser(centerMapOnUser)
            shouldCenterMapOnUser = centerMapOnUser

            indoorMapView?.toggleLocationButton(!shouldCenterMapOnUser)
        }
    }

    /**
     * Off site, the location button is left as it was. Only site presence is updated.
     */
    override fun locationEventTriggered(isOnSite: Boolean) {
        this.isOnSite = isOnSite
        indoorMapView?.setSitePresence(isOnSite)
        if (isOnSite)
            indoorMapView?.toggleLocationButton(!shouldCenterMapOnUser)
    }

    /**
     * Stops following the user so the chosen level stays on screen, shows it without POI framing,
     * and clears a browse-mode selection.
     */
    override fun mapLevelSelected(building: SiteBuilding, floor: Floor) {
        centerMapOnOnsiteUser(false)
        showMap(building, floor, false)

        if (mapMode == MapViewNative.MAP_MODE_NORMAL) {
            indoorMapView?.clearSelectedPoi()
        }
    }

    /**
     * Requires routingPlaceId. The place id and the current time are stored in SharedPreferences
     * under fixed keys, and apply writes them asynchronously.
     */
    override fun buildPushNotification() {
        routingPlaceId?.let {
            indoorMapView?.showNavigationNotification(routingPlaceName)

            val editor = sharedPreferences.edit()
            editor.putInt("routingPlaceId", it)
            editor.putLong("outdoorNavTimestamp", System.currentTimeMillis())
            editor.apply()
        }
    }

    /**
     * Branches on the cached site's parking type. LEVEL offers a return dialog for a saved spot on
     * this site, or else the level screen. SPOT and BOTH show a saved spot if it resolves, or else
     * the user's parking floor or the general options. Other types do nothing.
     */
    override fun showParking() {
        val site = mapSite
        site?.let {
            when (site.parkingType) {
                ParkingTypeEnum.LEVEL -> {
                    val savedParkingLocation = parkingRepository.getParkingLocation()

                    savedParkingLocation?.let { parkingLocation ->
                        val parkingSiteId = parkingLocation.mapSiteId
                        if (parkingSiteId == site.mapLocation?.mapSiteId) {
                            // We are on the same site
                            // The dialog shows the place's first media item; without one the
                            // level parking screen opens.
                            val parkingPoi = databaseRepository.getParkingPoi(parkingLocation)
                            // A parking POI without media falls through to showLevelParkingScreen
                            // below.
                            parkingPoi?.takeIf { it.media.isNotEmpty() }?.let {
                                val parkingPlaceName = databaseRepository.getDisplayPlaceName(it)
                                indoorMapView?.showReturnToParkingDialog(it.id,
                                    parkingPlaceName,
                                    it.media[0])
                                return
                            }
                        }
                    }
                    indoorMapView?.showLevelParkingScreen()

                }

                // On this path the selected-parking button is shown before any saved spot is
                // checked.
                ParkingTypeEnum.SPOT, ParkingTypeEnum.BOTH -> {
                    indoorMapView?.showSelectedParkingButton()
                    val savedParkingLocation = parkingRepository.getParkingLocation()

                    savedParkingLocation?.let { parkingLocation ->
                        val parkingSiteId = parkingLocation.mapSiteId
                        if (parkingSiteId == site.mapLocation?.mapSiteId) {
                            // We are on the same site
                            val parkingPoi = databaseRepository.getParkingPoi(parkingLocation)
                            parkingPoi?.let { poi ->

                                // We have a parking spot cached as the users current parking Location
                                poi.mapLocation?.let { poiLocation ->

                                    // Check if building info is valid
                                    databaseRepository.getBuildingFromMapId(
                                        site, poiLocation.mapBuildingId)?.let { poiBuilding ->
                                        indoorMapView?.enteringParkingMode(true)

                                        // Set the current building to display
                                        indoorMapView?.setupSavedParkingSpot(poi)
                                        indoorMapView?.showParkingControls()
                                        currentBuilding = poiBuilding
                                        selectedParkingLocation = parkingLocation

                                        // Get floor
                                        databaseRepository.getFloorFromMapId(
                                            poiBuilding, parkingLocation.mapFloorId)?.let { poiFloor ->
                                            // Setup and show parking spot
                                            setSavedParkingSpot(
                                                poiBuilding, poiFloor, poi, parkingLocation)
                                        }
                                        // Returns once the saved spot's building resolves, even
                                        // when its floor does not, so the selection fallback below
                                        // never runs for a saved spot on a known building.
                                        return
                                    }
                                }
                            }
                        }
                    }

                    // User needs to select parking
                    indoorMapView?.enteringParkingMode(false)
                    val userLocation = locationRepository.userLocation
                    // Uses the user's floor only when they are in a parking region with a valid
                    // indoor fix. Otherwise the default options list is shown.
                    if (locationRepository.isInParkingRegion && userLocation.validIPS) {
                        Timber.d("On parking region")
                        val buildingId = userLocation.buildingId
                        val floorId = userLocation.floorId
                        databaseRepository.getBuildingFromMapId(site, buildingId)?.let { building ->
                            databaseRepository.getFloorFromMapId(
                                building, floorId)?.let { floor ->
                                // Check if we have an override level to display
                                if (buildingsParkingMap.size > 1) {
                                    indoorMapView?.selectParkingBuilding(building)
                                    parkingBuildingLevelSelected(building)
                                }
                                indoorMapView?.showParkingView(userLocation, building, floor)

                                // Cache the closest nav point
                                selectedParkingLocation = routingService.getNearestParking(userLocation)

                            }
                        }
                    } else {
                        Timber.d("Not on parking region")
                        showParkingOptions()
                    }
                }

                else -> return
            }
        }

    }

    /**
     * No-op for a building missing from buildingsParkingMap.
     */
    override fun parkingBuildingLevelSelected(building: SiteBuilding) {
        buildingsParkingMap[building]?.let {
            indoorMapView?.setParkingLevels(it, building)
        }
    }

    override fun mapBuildingLevelSelected(building: SiteBuilding) {
        buildingsFloorsMap[building]?.let {
            indoorMapView?.updateMapLevels(it, building)
        }
    }

    /**
     * Caches the building and a ParkingLocation made from the chosen POI's map ids. If the saved
     * spot is this same POI, the saved location with its stored coordinates replaces that cache
     * and the saved pin is shown. Otherwise a prompt banner and a camera-following pin at 0,0 let
     * the user place the spot.
     */
    override fun parkingLevelSelected(building: SiteBuilding, place: Place) {
        // Cache the selected building
        currentBuilding = building

        val site = mapSite
        site?.let {
            // Only SitePoi places carry a map location here. Any other place type changes nothing
            // beyond currentBuilding.
            if (place !is SitePoi) return
            place.mapLocation?.let {

                // Cache the selected parking location
                selectedParkingLocation = ParkingLocation(it.mapSiteId,
                    it.mapBuildingId,
                    it.mapFloorId,
                    it.mapKey)

                // The building looked up from the place's map id shadows the parameter, so the
                // rest of this block uses the resolved building.
                databaseRepository.getBuildingFromMapId(site, it.mapBuildingId)
                    ?.let { building ->
                        databaseRepository.getFloorFromMapId(building, it.mapFloorId)?.let { floor ->

                            var parkingPlace: SitePoi? = null
                            var parkingLocation: ParkingLocation? = null

                            // Check for saved spot
                            val savedParkingLocation = parkingRepository.getParkingLocation()
                            if (savedParkingLocation != null) {
                                val savedParkingSpot = databaseRepository.getParkingPoi(savedParkingLocation)
                                savedParkingSpot?.let { savedSpot ->
                                    if (savedSpot.id == place.id) {
                                        parkingPlace = savedSpot
                                        parkingLocation = savedParkingLocation
                                    }
                                }
                            }

                            if (parkingPlace != null) {
                                indoorMapView?.setupSavedParkingSpot(parkingPlace!!)

                                currentBuilding = building
                                this@IndoorMapPresenter.selectedParkingLocation = parkingLocation
                                setSavedParkingSpot(building, floor, parkingPlace!!, parkingLocation!!)
                            } else {
                                updateParkingBannerWithDefaultBackground(R.string.move_map_to_locate_spot, true)

                                // Setup and show parking spot
                                focusOnParkingPoi(building, floor, place)
                                indoorMapView?.dropParkingPin(building.mapLocation!!.mapSiteId,
                                    building.mapLocation!!.mapBuildingId,
                                    floor.mapFloorId,
                                    0f,
                                    0f,
                                    true)

                            }

                        }
                    }
            }
        }

    }

    /**
     * Re-applies the last parking building, if any, to both the selector and the level list.
     */
    override fun resetParkingLevels() {
        currentBuilding?.let {
            indoorMapView?.selectParkingBuilding(it)
            parkingBuildingLevelSelected(it)
        }
    }

    /**
     * Re-applies the given building to the map level selector. A null building does nothing.
     */
    override fun resetMapLevels(mapBuilding: SiteBuilding?) {
        mapBuilding?.let {
            indoorMapView?.selectMapBuilding(it)
            mapBuildingLevelSelected(it)
        }
    }

    /**
     * Accepts the point only when routingService finds parking near x and y on the cached floor (0
     * for a missing building or floor) and a pending selectedParkingLocation exists. That object
     * is updated in place and saved. Otherwise a warning banner asks for a point inside the
     * parking area.
     */
    override fun saveParkingSpot(x: Float, y: Float) {
        val siteId = mapSite?.mapLocation?.mapSiteId
        if (siteId != null) {
            val buildingId = mapBuilding?.mapLocation?.mapBuildingId ?: 0
            val floorId = mapFloor?.mapFloorId ?: 0
            val nearestParking = routingService.getNearestParking(siteId, buildingId, floorId, x, y)
            nearestParking?.let {
                selectedParkingLocation?.let { parkingLocation ->
                    // Save coords to local variable
                    parkingLocation.x = x
                    parkingLocation.y = y

                    // Save parking spot
                    parkingRepository.saveParkingLocation(parkingLocation)

                    routingPlaceId?.let { placeId ->
                        // Show confirmation dialog
                        val place = databaseRepository.getPlace(placeId)
                        val parkingPlaceName = place?.name.orEmpty()
                        indoorMapView?.showSelectedSaveParkingSpotButton()
                        indoorMapView?.parkingSpotSaved(parkingLocation, placeId, parkingPlaceName)

                        // Get Parking POI
                        val parkingPoi = databaseRepository.getParkingPoi(parkingLocation)
                        parkingPoi?.let {
                            indoorMapView?.setParkingLevelBadge(parkingPoi)
                        } ?: Timber.e("No Place ID to route to after saving parking spot.")
                    } ?: Timber.e("No Place ID to route to after saving parking spot.")
                    // Returns after saving whether or not routingPlaceId is set, so the warning
                    // banner is shown only when nothing was saved.
                    return
                }
            }
            indoorMapView?.updateParkingBanner(R.string.please_choose_location_inside_parking_area, true,
                R.color.parking_banner_warning_bg)
        } else {
            Timber.e("No site id available, this shouldn't happen.")
        }
    }

    /**
     * Reads the stored spot first so the view can still be given the removed location after the
     * repository deletes it.
     */
    override fun removeSavedParkingSpot() {
        val parkingSpot = parkingRepository.getParkingLocation()
        parkingSpot?.let {
            // Remove from DB
            parkingRepository.deleteSavedParkingSpot()
            indoorMapView?.parkingSpotRemoved(it)
        }
    }

    /**
     * Navigation starts only when both the saved spot and its parking POI resolve. The type name
     * is empty when the POI has no parking type.
     */
    override fun routeToParkingSpot() {
        val parkingSpot = parkingRepository.getParkingLocation()
        parkingSpot?.let {
            val parkingPoi = databaseRepository.getParkingPoi(it)
            parkingPoi?.let {
                val parkingType = it.parkingTypeEnum?.name.orEmpty()
                indoorMapView?.navigateToParkingSpot(parkingSpot, it.id, parkingType)
            }
        }
    }

    /**
     * Stops following the user first, so the camera stays on the parking floor, then shows that
     * floor and drops the pin at the cached coordinates.
     */
    override fun resumeSavedParkingState(shouldPinFollowCamera: Boolean) {
        // Start the building and floor that the parking spot is on
        selectedParkingLocation?.let {
            centerMapOnOnsiteUser(false)

            indoorMapView?.showMap(it.mapSiteId, it.mapBuildingId, it.mapFloorId, false)
            indoorMapView?.dropParkingPin(
                it.mapSiteId,
                it.mapBuildingId,
                it.mapFloorId,
                it.x,
                it.y,
                shouldPinFollowCamera)
        }

    }

    /**
     * Changes only the in-memory location. parkingRepository is written only by saveParkingSpot,
     * which sets x and y from its own arguments.
     */
    override fun updateParkingLocation(x: Float, y: Float) {
        selectedParkingLocation?.let {
            it.x = x
            it.y = y
        }
    }

    /**
     * Reads the stored spot on every call rather than selectedParkingLocation, and drops a pin
     * that does not follow the camera.
     */
    override fun showSavedPin() {
        parkingRepository.getParkingLocation()?.let {
            indoorMapView?.dropParkingPin(it.mapSiteId,
                it.mapBuildingId,
                it.mapFloorId,
                it.x,
                it.y,
                false)
        }
    }

    /**
     * Makes the place the selection for drawing, directions and instruction checks. The subtitle
     * is built from the cached location, for example building North on floor Level 2 gives "North
     * \nLevel 2", and it is only the site name when no building is cached.
     */
    override fun setCurrentPoi(sitePoi: Place) {
        poiMapLocation = sitePoi.mapLocation
        currentPlaceId = sitePoi.id

        val mapString = when {
            mapBuilding != null -> ""
                .plus(mapBuilding?.name)
                .plus(" \n")
                .plus("")
                .plus(mapFloor?.name)
            else -> ""
                .plus(mapSite?.name)
        }

        // The place is cast to SitePoi, so callers pass POIs.
        indoorMapView?.setCurrentPoi(sitePoi as SitePoi, mapString)
    }

    /**
     * Drops the saved pin only when its site, building and floor all match the floor being shown.
     */
    private fun checkForSavedSpot(floor: Floor, building: SiteBuilding) {
        // Check for saved spot
        parkingRepository.getParkingLocation()?.let { lastParking ->
            building.mapLocation?.let {
                if (it.mapSiteId == lastParking.mapSiteId
                    && it.mapBuildingId == lastParking.mapBuildingId
                    && floor.mapFloorId == lastParking.mapFloorId) {
                    // A saved spot exists on this floor, show a pin in its location
                    indoorMapView?.dropParkingPin(lastParking.mapSiteId,
                        lastParking.mapBuildingId,
                        lastParking.mapFloorId,
                        lastParking.x,
                        lastParking.y,
                        false)
                }
            }
        }
    }

    /**
     * Order matters: focusOnParkingPoi selects and frames the POI, the banner prompts a return,
     * then the pin is placed at the saved coordinates without following the camera.
     */
    private fun setSavedParkingSpot(building: SiteBuilding,
                                    floor: Floor,
                                    parkingPoi: SitePoi,
                                    parkingLocation: ParkingLocation) {
        focusOnParkingPoi(building, floor, parkingPoi)
        updateParkingBannerWithDefaultBackground(R.string.return_to_parking_spot, true)
        indoorMapView?.dropParkingPin(
            parkingLocation.mapSiteId,
            parkingLocation.mapBuildingId,
            parkingLocation.mapFloorId,
            parkingLocation.x,
            parkingLocation.y,
            false
        )
    }

    /**
     * Stops following the user before showing the map, and sets the POI before showMap, because
     * showMap's POI branch draws from poiMapLocation.
     */
    private fun focusOnParkingPoi(building: SiteBuilding, floor: Floor, parkingPoi: SitePoi) {
        centerMapOnOnsiteUser(false)
        setCurrentPoi(parkingPoi)
        showMap(building, floor, true)
    }

    /**
     * Shows parking levels for the first building in insertion order, or for the user's building
     * when it has parking enabled and an entry in the map. An empty map shows nothing.
     */
    private fun showParkingOptions() {
        // Default display all region spot lists and top map
        val spotsList = buildingsParkingMap.values.toList()
        if (spotsList.isNotEmpty()) {

            var targetSpots = spotsList[0]
            var targetBuilding = buildingsParkingMap.keys.first()

            // Check if we want to display a level based on user location
            mapSite?.let { site ->

                val userBuildingId = locationRepository.userLocation.buildingId
                val userBuilding = databaseRepository.getBuildingFromMapId(site, userBuildingId)

                if (userBuilding != null && userBuilding.parkingEnabled) {
                    buildingsParkingMap[userBuilding]?.let {
                        targetBuilding = userBuilding
                        targetSpots = it
                    }
                }
            }

            indoorMapView?.selectParkingBuilding(targetBuilding)
            indoorMapView?.setParkingLevels(targetSpots, targetBuilding)
            indoorMapView?.showParkingOptions()
        }
    }

    /**
     * Rounds to the nearest multiple of 5. Example: 37 / 5.0 = 7.4, rounded to 7, gives 35, and 38
     * gives 40. A Long divided by 5 never lands exactly on a half, so the rounding mode of rint
     * never decides.
     */
    private fun updateDirectionsDistances(distToNextStep: Long, distToDest: Long) {
        // Store these values rounded so we don't push an update after each callback
        distanceToNextStep = (Math.rint(distToNextStep / roundDistance) * roundDistance).toInt()
        distanceToDestination = (Math.rint(distToDest / roundDistance) * roundDistance).toInt()
    }

    /**
     * Expands the literal ${...} placeholders; the backslash keeps Kotlin from treating them as
     * templates. All four NEXT_* markers take the next landmark's short name and are left as is
     * when no landmark is cached. STEP_DIST and ROUTE_DIST take the rounded distances, so "In
     * ${STEP_DIST}" with 35 stored becomes "In 35". currentNavStep must already be set.
     */
    private fun processInlineDirectionVariables(): String {
        var processedDirectionText = currentNavStep!!.text
        nextLandmarkPlace?.let {
            with(processedDirectionText) {
                processedDirectionText = replace("\${NEXT_ELEV}", it.shortName)
                processedDirectionText =
                    processedDirectionText.replace("\${NEXT_STAIRS}", it.shortName)
                processedDirectionText =
                    processedDirectionText.replace("\${NEXT_FLOOR}", it.shortName)
                processedDirectionText = processedDirectionText.replace("\${NEXT_BLDG}", it.shortName)
            }
        }
        with(processedDirectionText) {
            processedDirectionText = replace("\${STEP_DIST}", distanceToNextStep.toString())
            processedDirectionText =
                processedDirectionText.replace("\${ROUTE_DIST}", distanceToDestination.toString())
        }

        Timber.d("Processed directions: $processedDirectionText")
        return processedDirectionText
    }

    /**
     * Updates the location cache from ids reported by the map view. With no site cached, the new
     * values are taken only if site, building and floor all resolve. With a site cached, each
     * level is resolved in turn and a failure leaves the lower levels unset. The analytics event
     * is sent for every load that differs from the cache.
     */
    private fun handleMapLoaded(siteId: Int, buildingId: Int, floorId: Int) {
        Timber.d("handleMapLoaded: $siteId-$buildingId-$floorId")

        // Cache current location
        var site = mapSite
        var building = mapBuilding
        var floor = mapFloor

        // Nothing to do if the loaded map is already the current one
        if (site != null && site.mapLocation?.mapSiteId == siteId
            && building != null && building.mapLocation?.mapBuildingId == buildingId
            && floor != null && floor.mapFloorId == floorId) {
            // A load of the floor already cached sends no view updates and no analytics.
            return
        }

        // Check for new values
        if (site == null) {
            // Only take the new location when site, building and floor are all valid
            val newSite = databaseRepository.getSiteFromMapId(siteId)
            val newBuilding = newSite?.let { databaseRepository.getBuildingFromMapId(it, buildingId) }
            val newFloor = newBuilding?.let { databaseRepository.getFloorFromMapId(it, floorId) }
            if (newFloor != null) {
                site = newSite
                building = newBuilding
                floor = newFloor
            }
        } else {
            // If the site lookup fails here, building and floor keep their old values, but the
            // site check below skips every update.
            site = databaseRepository.getSiteFromMapId(siteId)
            if (site != null) {
                building = databaseRepository.getBuildingFromMapId(site, buildingId)
                if (building != null) {
                    floor = databaseRepository.getFloorFromMapId(building, floorId)
                }
            }
        }

        if (site != null) {
            if (building != null && floor != null) {

                // Default detail is redrawn only in browse mode with no POI, so a selected POI's
                // detail is not overwritten by a floor change.
                setMapLocation(site, building, floor, mapMode == MapViewNative.MAP_MODE_NORMAL && poiMapLocation == null)
                indoorMapView?.updateMapLevelsContainer(building, floor)

                // Check for a saved location on this floor
                checkForSavedSpot(floor, building)

            } else {
                // A site with no resolved building or floor is cached at site level.
                setMapLocation(site, null, null, false)

                // Resets the level selector to the site's default building with no floor selected,
                // unless that building has no levels here.
                val mapBuildingLevelKeys = buildingsFloorsMap.keys.toList()
                if (mapBuildingLevelKeys.isNotEmpty()) {
                    val defaultBuildingId = site.defaultBuildingId
                    mapBuildingLevelKeys
                        .firstOrNull { it.id == defaultBuildingId }
                        ?.let { indoorMapView?.updateMapLevelsContainer(it, null) }
                }

                // Update site name
                // Generate campus string for maps without a building or floor
                if (poiMapLocation == null) {
                    val campusSubtitle = getCampusSubTitle(site)

                    // Send campus subtitle to view
                    indoorMapView?.updateCampusSubtitle(campusSubtitle)
                }
            }
        }

        // Analytics
        indoorMapView?.trackMapLoadAnalyticsEvent(siteId, buildingId, floorId)
    }

    /**
     * Joins city and state as "city, state", or returns the city alone when there is no state.
     */
    private fun getCampusSubTitle(site: Site): String {
        // Generate campus string for maps without a building or floor
        val city = site.displayAddress.city
        val state = site.displayAddress.state
        return if (state != null) "$city, $state" else city
    }

    // We set our current location cache in here because we only want to capture
    // site and building data, floors will be captured in the mapLoaded interface
    private fun setMapLocation(site: Site,
                               building: SiteBuilding?,
                               floor: Floor?,
                               shouldUpdateDetail: Boolean = true) {
        // Update location cache
        mapSite = site
        // Fields are written before the view is updated, so callers such as setCurrentPoi see the
        // new location straight away.
        mapBuilding = building
        mapFloor = floor

        // Update views
        indoorMapView?.setMapLocation(site, building, floor)
        if (shouldUpdateDetail) {
            // If we don't have a poi loaded, set default map detail.
            setDefaultSiteDetail()
        }
    }

    /**
     * Rebuilds both per-building maps for the site. It shows a building selector only when more
     * than one building is present, shows the first building's levels, and marks the saved spot's
     * level when its parking POI resolves.
     */
    private fun setupFloorSelectors(mapSite: Site) {
        // Setup parking floors\levels
        buildingsParkingMap = databaseRepository.getBuildingsParkingPlacesMap(mapSite)
        Timber.d("Building has ${buildingsParkingMap.size} level(s)")
        if (buildingsParkingMap.isNotEmpty()) {
            if (buildingsParkingMap.size > 1) {
                indoorMapView?.setParkingBuildingLevels(buildingsParkingMap.keys
                    .toList())
            }
            val spots = buildingsParkingMap.values.toList()[0]
            indoorMapView.let {
                it?.setParkingLevels(spots, buildingsParkingMap.keys.first())
            }

            // Check if we have a saved spot, set the selected level badge
            val savedParkingLocation = parkingRepository.getParkingLocation()
            savedParkingLocation?.let {
                var parkingPoi = databaseRepository.getParkingPoi(it)
                parkingPoi?.let {
                    indoorMapView?.setParkingLevelBadge(parkingPoi)
                }
            }

        }
        // Setup map floors\levels
        buildingsFloorsMap = databaseRepository.getBuildingsFloorsMap(mapSite)
        if (buildingsFloorsMap.isNotEmpty()) {
            if (buildingsFloorsMap.size > 1)
                indoorMapView?.setMapBuildingLevels(buildingsFloorsMap.keys.toList())
            val buildingFloors = buildingsFloorsMap.values.toList()[0]
            indoorMapView.let {
                it?.setMapLevels(buildingFloors, buildingsFloorsMap.keys.first())
            }
        }
    }

    /**
     * In browse mode, the Let's Go button follows whether a POI is selected, and with none the
     * site name is shown. The level and campus strings are built from the cached location: with a
     * building they are "building \nfloor" and "site - floor", with only a site the level string
     * is the campus subtitle and the campus string stays empty, and with nothing cached both are
     * empty.
     */
    private fun setDefaultSiteDetail() {
        if (mapMode == MapViewNative.MAP_MODE_NORMAL) {
            if (poiMapLocation == null) {
                indoorMapView?.toggleLetsGoButton(false)
                indoorMapView?.setPoiName(mapSite?.name.orEmpty())
            } else {
                indoorMapView?.toggleLetsGoButton(true)
            }
        }

        var levelName = ""
        var campusName = ""

        when {
            mapBuilding != null -> {
                levelName = ""
                    .plus(mapBuilding?.name)
                    .plus(" \n")
                    .plus("")
                    .plus(mapFloor?.name)

                campusName = ""
                    .plus(mapSite?.name)
                    .plus(" - ")
                    .plus(mapFloor?.name)
            }
            mapSite != null -> levelName = getCampusSubTitle(mapSite!!)
        }

        // Send data to view
        indoorMapView?.setLocationDetail(levelName, campusName)
    }

    /**
     * Does nothing without a selected POI. In nav mode the POI is drawn but the Let's Go button is
     * left alone.
     */
    private fun showPoi() {
        poiMapLocation?.let {
            indoorMapView?.showPoi(it.mapSiteId, it.mapBuildingId, it.mapFloorId, it.mapKey)
            if (mapMode == MapViewNative.MAP_MODE_NORMAL) {
                indoorMapView?.toggleLetsGoButton(true)
            }
        }
    }

    private fun updateParkingBannerWithDefaultBackground(stringId: Int, isVisible: Boolean) {
        indoorMapView?.updateParkingBanner(stringId, isVisible, R.color.parking_banner_bg)
    }

}
