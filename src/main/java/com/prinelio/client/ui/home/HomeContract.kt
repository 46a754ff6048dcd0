/*
 * Declares the two sides of the home dashboard screen. The presenter loads the dashboard,
 * refreshes card details and handles parking badge taps. The view renders card groups and shortcut
 * buttons, and either opens parking maps or shows a return-to-parking dialog.
 */
package com.prinelio.client.ui.home

import com.prinelio.client.data.domain.ActionLink
import com.prinelio.client.data.domain.DashboardCardGroup
import com.prinelio.client.data.domain.Media
import com.prinelio.client.data.domain.ParkingLocation
import com.prinelio.client.data.domain.Site
import com.prinelio.client.ui.base.BaseContract

interface HomeContract {

  interface Presenter : BaseContract<View> {
    fun getDashboard()

    fun getUpdatedCardDetails()

    fun parkingBadgeClicked(site: Site, parkingLocation: ParkingLocation)
  }

  interface View {
    /**
     * setCardGroups builds the card list from scratch, while updateCardGroups refreshes the list
     * that is already shown.
     */
    fun setCardGroups(cardGroups: List<DashboardCardGroup>)

    fun setActionButtons(shortcuts: List<ActionLink>)

    fun updateCardGroups(cardGroups: List<DashboardCardGroup>)

    fun navigateToMapsAndLocations()

    fun showReturnToParkingDialog(
        destinationPlaceId: Int,
        parkingPlaceName: String,
        media: Media
    )
  }
}
