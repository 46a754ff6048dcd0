/*
 * Lists the screen-level actions a presenter can ask a view to perform: opening place detail,
 * route preview or indoor navigation, and showing parking, arrival, user-locating and location
 * dialogs.
 */
package com.prinelio.client.ui.base

import com.prinelio.client.data.domain.ParkingRouteManager
import com.prinelio.client.data.domain.ParkingTypeEnum

interface BaseView {
    fun navigateToPlaceDetail(routingPlaceId: Int)
    fun showRoutePreviewScreen(placeName: String, placeId: Int)
    fun showIndoorNavigationScreen(placeId: Int, shouldReturnToDashboard: Boolean)
    /**
     * This overload takes a ParkingRouteManager in place of the return-to-dashboard flag.
     */
    fun showIndoorNavigationScreen(placeId: Int, parkingRouteManager: ParkingRouteManager)
    fun showSaveParkingButton()
    fun showLocatingUserDialog(shouldShowWalkOrDrive: Boolean, placeName: String, placeId: Int?, parkingRouteManager: ParkingRouteManager?)
    fun showLocatingUserOverlay()
    fun showArrivalDialog(routingPlaceId: Int, siteName: String, parkingType: ParkingTypeEnum, poiName: String, shouldHideParkingButton: Boolean)
    fun showLocationAwarenessDialog(isDialogDismissible: Boolean)
}
