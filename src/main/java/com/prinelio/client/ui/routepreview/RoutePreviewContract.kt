/*
 * Defines the two sides of the route preview screen. The presenter pushes destination, route,
 * names and directions into the View. The View calls the Presenter to load the place and
 * directions, and to react to navigation actions.
 */
package com.prinelio.client.ui.routepreview

import com.google.android.gms.maps.model.LatLng
import com.prinelio.client.data.domain.ParkingLocation
import com.prinelio.client.data.domain.PracticeLocation
import com.prinelio.client.ui.base.BaseContract

interface RoutePreviewContract {
    /**
     * Calls that go from the presenter to the screen; setDestination has to come before any route
     * drawing.
     */
    interface View {
        fun setDestination(destLatLng: LatLng, destMarkerImageId: Int)
        fun setMapRoute(originLatLng: LatLng, destLatLng: LatLng, polylinePoints: List<LatLng>)
        fun setSiteDestinationName(name: String)
        fun setPoiDestinationName(name: String)
        fun hidePoiDestinationDirections()
        fun hideParkingDirections()
        fun showNavigationNotification(destinationName: String)
        fun setWalkingDirections(walkingDirections: String)
        fun setDrivingDirections(driveDirections: String)
        fun setParkingDirections(parkingDirections: String)
        fun showSiteNavigationDialog()
        fun navigateToSavedParking(parkingLocation: ParkingLocation, placeId: Int, parkingType: String, destinationPlaceId: Int)
    }

    /**
     * getPlace runs at start-up and getDirections once the map is ready; the other two are
     * triggered by the user.
     */
    interface Presenter : BaseContract<View> {
        fun getPlace(placeId: Int, practiceLocation: PracticeLocation?)
        fun getDirections(destLatLng: LatLng)
        fun startNavigationClicked()
        /**
         * Receives the site and point-of-interest label texts after an external navigation app is
         * chosen.
         */
        fun notifyUser(siteLocationName: String, poiLocationName: String)
    }
}
