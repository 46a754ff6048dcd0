/*
 * Pairs the view and presenter interfaces of the place detail screen. The presenter loads a place
 * by id, runs the navigation, on-site and disclaimer checks, and saves favorite changes. The view
 * exposes one method per screen section, which the presenter calls with the values to show.
 */
package com.prinelio.client.ui.placedetail

import com.prinelio.client.data.domain.Media
import com.prinelio.client.data.domain.Place
import com.prinelio.client.ui.base.BaseContract
import com.prinelio.client.ui.base.NavBaseView

interface PlaceDetailContract {
    interface View : NavBaseView {
        fun setToolbar(name: String, isFavorite: Boolean)
        fun setMediaPager(media: List<Media>)
        fun showFoodMenuAction(placeId: Int, menuFeedUrl: String)
        fun setIndoorMapName(indoorMapName: String)
        fun setSiteAddress(formattedAddress: String)
        fun setOpenTime(hoursLabel: String, hoursText: String)
        fun setActions(place: Place)
        fun setDescription(description: String)
        fun toggleViewIndoorMap(isVisible: Boolean)
        fun showDisclaimer(disclaimer: String)
        fun updateLetsGoButton(drawableResId: Int)
    }

    interface Presenter : BaseContract<View> {
        fun getPlace(placeId: Int)
        fun checkNavigationInstructions()
        fun checkIfOnSite()
        fun checkForDisclaimer()
        /**
         * Called with the new checked state of the favorite toggle, true to add.
         */
        fun syncFavorite(shouldAdd: Boolean)
    }
}
