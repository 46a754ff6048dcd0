/*
 * Groups the two sides of the indoor map screen as nested interfaces, so implementations refer to
 * them as IndoorMapContract.View and IndoorMapContract.Presenter. The View extends NavBaseView,
 * and the Presenter is bound to this View through BaseContract. Throughout both interfaces, a map
 * position is given as a site, building and floor id triple. A string map key or x and y floats
 * are often added to that triple. The members cover plain map browsing, saving and returning to a
 * parking spot, and step-by-step navigation.
 */
package com.prinelio.client.ui.map

import com.google.android.gms.maps.model.LatLng
import com.prinelio.client.data.domain.Floor
import com.prinelio.client.data.domain.MapLocation
import com.prinelio.client.data.domain.Media
import com.prinelio.client.data.domain.ParkingLocation
import com.prinelio.client.data.domain.Place
import com.prinelio.client.data.domain.Site
import com.prinelio.client.data.domain.SiteBuilding
import com.prinelio.client.data.domain.SitePoi
import com.prinelio.client.ui.base.BaseContract
import com.prinelio.client.ui.base.NavBaseView
import com.prinelio.ips.Location
import com.prinelio.map.MapLabel
import com.prinelio.map.NavStepInfo

class IndoorMapContract {
    interface View : NavBaseView {
        fun showSelectedSaveParkingSpotButton()

        fun toggleParkingButton(isVisible: Boolean)

        fun setMapLabel(mapLabel: MapLabel)

        fun updateUserLocation(location: Location)

        fun trackMapLoadAnalyticsEvent(siteId: Int, buildingId: Int, floorId: Int)

        fun setMapBuildingLevels(buildings: List<SiteBuilding>)

        fun initializeMap(mapDataVersion: Int, currentManifestPath: String, language: String)

        fun parkingSpotRemoved(parkingLocation: ParkingLocation)

        fun dropParkingPin(mapSiteId: Int, mapBuildingId: Int, mapFloorId: Int, x: Float, y: Float, pinFollowCamera: Boolean)

        fun hideParkingLevelsInParkingMode()

        /**
         * This is the only property in View; everything else is a function. Code holding the view
         * can both read and set it.
         */
        var isParkingSpotSaved: Boolean

        fun showSiteNavigationDialog(routingPlaceName: String, routingLatLng: LatLng)

        fun showNoLocationUpdateMessage()

        fun showProceedToNearestEntranceOverlay()

        fun updateMapLevels(floors: List<Floor>, building: SiteBuilding)

        fun updateCampusSubtitle(campusSubTitle: String)

        /**
         * This overload takes a nullable id, so implementations must accept a call without one; a
         * no-argument clearSelectedPoi is declared further down as well.
         */
        fun clearSelectedPoi(id: Int?)

        fun showLevelParkingScreen()

        fun centerMapOnUser(shouldCenterMapOnUser: Boolean)

        fun showMapOfXY(mapSiteId: Int, mapBuildingId: Int, mapFloorId: Int, x: Float, y: Float)

        fun trackPoiArrivalEvent(params: HashMap<String, Any>)

        fun toggleLocationButton(isVisible: Boolean)

        /**
         * The destination is given by map key alone. startNavigationToParkingXY below takes the
         * same ids and key plus explicit x and y.
         */
        fun startNavigationTo(mapSiteId: Int, mapBuildingId: Int, mapFloorId: Int, mapKey: String)

        fun updateMapLevelsContainer(building: SiteBuilding, floor: Floor?)

        fun setPoiName(name: String)

        fun toggleNavigationLoadingOverlay(isVisible: Boolean)

        fun showMapOfPoi(mapSiteId: Int, buildingId: Int, floorId: Int, shouldAnimate: Boolean)

        fun trackParkingArrivalEvent(params: HashMap<String, Any>)

        fun setLocationDetail(locationTitle: String, parkingDetailName: String)

        fun hideFloorListWithVisibilityCheck()

        fun resumeMapRendering(delay: Long)

        fun startNavigationToParkingXY(mapSiteId: Int, mapBuildingId: Int, mapFloorId: Int, mapKey: String, x: Float, y: Float)

        fun setMapLocation(mapSite: Site, building: SiteBuilding?, floor: Floor?)

        fun enteringParkingMode(hasSavedSpot: Boolean)

        fun showNavigationNotification(routingPlaceName: String)

        fun setCurrentPoi(sitePoi: SitePoi, locationTitle: String)

        fun setNavDirections(iconIndex: Int, text: String)

        fun setParkingLevels(parkingMapLevels: List<Place>, building: SiteBuilding)

        fun selectMapBuilding(building: SiteBuilding)

        fun parkingSpotSaved(parkingLocation: ParkingLocation, routingPlaceId: Int, placeName: String)

        /**
         * The place is nullable, so implementations must handle a call that carries no parking
         * place.
         */
        fun setParkingLevelBadge(parkingPlace: Place?)

        fun navigateToParkingSpot(parkingLocation: ParkingLocation, placeId: Int, parkingType: String)

        fun updateParkingBanner(stringResId: Int?, isVisible: Boolean, backgroundColorResId: Int)

        fun setParkingBuildingLevels(buildings: List<SiteBuilding>)

        fun showPoi(mapSiteId: Int, mapBuildingId: Int, mapFloorId: Int, mapKey: String)

        fun showParkingView(location: Location, building: SiteBuilding, floor: Floor)

        fun toggleLetsGoButton(isVisible: Boolean)

        fun setNavDirectionsText(directionsText: String)

        fun setupSavedParkingSpot(parkingPlace: SitePoi)

        fun clearSelectedPoi()

        fun showReturnToParkingDialog(destinationPlaceId: Int, parkingPlaceName: String, media: Media)

        fun setMapForBuilding(mapSiteId: Int, mapBuildingId: Int, mapFloorId: Int)

        fun showParkingOptions()

        fun setSitePresence(isOnSite: Boolean)

        fun showMap(mapSiteId: Int, mapBuildingId: Int, mapFloorId: Int, centerMap: Boolean)

        fun selectParkingBuilding(building: SiteBuilding)

        fun showParkingControls()

        fun showSelectedParkingButton()

        fun setMapLevels(floors: List<Floor>, building: SiteBuilding)

        fun showParkingPin(siteId: Int, buildingId: Int, floorId: Int, x: Float, y: Float)
    }

    /**
     * The type argument ties every presenter to this contract's View rather than to any
     * NavBaseView.
     */
    interface Presenter : BaseContract<View> {
        fun saveParkingSpot(x: Float, y: Float)

        fun updateParkingLocation(x: Float, y: Float)

        fun mapLoaded(siteId: Int, buildingId: Int, floorId: Int, handle: Long, primaryMap: Boolean, isParkingModeNoSavedSpot: Boolean)

        fun showParking()

        fun removeSavedParkingSpot()

        fun routeToParkingSpot()

        fun myLocationButtonClicked(inParkingMode: Boolean, parkingLevelsContainerVisible: Boolean)

        fun handleInitialLocationUpdate()

        fun setCurrentPoi(sitePoi: Place)

        /**
         * This takes both the place to show and a separate routing target, given as id, name and
         * LatLng, along with flags for defaulting to a POI and continuing to the next site.
         */
        fun getMapConfig(placeId: Int, defaultToPoi: Boolean, routingPlaceId: Int, shouldContinueToNextSite: Boolean, routingPlaceName: String, routingLatLng: LatLng)

        fun resumeSavedParkingState(shouldPinFollowCamera: Boolean)

        fun setIPSNavMode()

        /**
         * The next step is nullable while the current one is not, so a call may report a current
         * step that has no following step.
         */
        fun setNavStep(nextNavStep: NavStepInfo?, currentNavStep: NavStepInfo)

        fun checkNavigationInstructions()

        fun triggerNavUpdateTimer()

        fun resetMapLevels(mapBuilding: SiteBuilding?)

        fun mapFocusChanged(siteId: Int, buildingId: Int, floorId: Int, triggerMapMove: Boolean)

        fun replayPathCapture()

        /**
         * The three distances are passed as Long values, next to an Int index.
         */
        fun setNavDistance(index: Int, distToNextStep: Long, distToDest: Long, distToStep: Long)

        fun setIPSNormalMode()

        fun showSavedPin()

        fun mapLevelSelected(building: SiteBuilding, floor: Floor)

        fun fetchMapLabel(mapLabel: MapLabel, mapLocation: MapLocation)

        /**
         * The parking location is nullable here, as it also is in navCompleted, so both must cope
         * with having no parking location.
         */
        fun mapInitialized(navParkingLocation: ParkingLocation?)

        fun mapMoved()

        fun mapBuildingLevelSelected(building: SiteBuilding)

        fun mapStarted()

        fun locationEventTriggered(isOnSite: Boolean)

        fun getSelectedPoi(mapLocation: MapLocation)

        fun setArrivalImage(sitePoi: SitePoi)

        fun resetParkingLevels()

        fun parkingLevelSelected(building: SiteBuilding, place: Place)

        fun parkingBuildingLevelSelected(building: SiteBuilding)

        /**
         * The last two parameters have defaults in the interface, so callers may omit them and get
         * shouldAnimate true and shouldUseXY false. Overriding implementations inherit these
         * defaults and may not restate them.
         */
        fun showMap(building: SiteBuilding?, floor: Floor?, shouldShowPoi: Boolean, shouldAnimate: Boolean = true, shouldUseXY: Boolean = false)

        /**
         * mapKey may be null here, unlike the non-null mapKey taken by the View's showPoi and
         * startNavigationTo.
         */
        fun poiSelected(siteId: Int, buildingId: Int, floorId: Int, mapKey: String?, inParkingMode: Boolean)

        fun centerMapOnOnsiteUser(centerMapOnUser: Boolean)

        fun navStarted()

        fun buildPushNotification()

        /**
         * destPlaceId is a plain Int, while the parking location passed with it may be null.
         */
        fun navCompleted(navParkingLocation: ParkingLocation?, destPlaceId: Int)

    }
}
