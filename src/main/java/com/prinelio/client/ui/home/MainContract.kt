/*
 * Defines the two-way contract for the home screen: the presenter fetches data and makes parking
 * and location-permission decisions, then drives the view only through these calls. MainActivity
 * implements View, and MainPresenter implements Presenter.
 */
package com.prinelio.client.ui.home

import com.prinelio.client.data.domain.ActionLink
import com.prinelio.client.data.domain.Media
import com.prinelio.client.ui.base.BaseContract

interface MainContract {

    interface View {
        fun setDrawerMenu(drawerMenu: MutableList<ActionLink>)
        fun showOfflineParkingDialog()
        fun navigateToSpotParking()
        fun navigateToLevelParking()
        /**
         * The presenter passes the id and name of the saved parking POI, along with its first
         * media item.
         */
        fun showReturnToParkingDialog(destinationPlaceId: Int, parkingPlaceName: String, media : Media)
        fun showLocationAwarenessDialog(isDialogDismissible: Boolean)
        fun setPermissionDialogDismissed(isDismissed: Boolean)
        fun requestLocationPermissions()
    }

    interface Presenter : BaseContract<View> {
        fun getDrawerMenu()
        fun checkParkingStatus()
        fun handleLocationAwarenessDialog()
    }
}
