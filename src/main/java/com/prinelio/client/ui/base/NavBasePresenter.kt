package com.prinelio.client.ui.base

import com.prinelio.client.data.domain.Place
import com.prinelio.client.data.domain.SitePoi
import com.prinelio.client.data.repository.DatabaseRepository

open class NavBasePresenter {

    /**
     * Only a SitePoi with a navigation instruction can change the route. Whenever no branch
     * returns, the user navigates to the original place. This includes a redirect id with no
     * stored place, or acceptOnly with a blank message. Nothing happens if mapBaseView is null.
     */
    protected fun handlePlaceNavigation(place: Place, mapBaseView: NavBaseView?, databaseRepository: DatabaseRepository) {
        if (place is SitePoi) {
            place.getNavigationInstruction()?.let {
                if (it.getRedirectPlaceId() != null) {
                    val redirectPlace = databaseRepository.getPlace(it.getRedirectPlaceId())
                    if (redirectPlace != null) {
                        // A redirect that is not acceptOnly shows an optional prompt naming both
                        // places, or goes straight to the redirect when there is no message.
                        if (!it.getAcceptOnly()) {
                            if (it.getMessage() != null && !it.getMessage().isNullOrBlank()) {
                                mapBaseView?.showOptionalNavInstruction(place.getName(), place.getId(), redirectPlace.getName(), redirectPlace.getId(), it.getMessage()!!, it.getImageUrl())
                                return
                            }
                            mapBaseView?.navigateByWalkingOrDriving(redirectPlace.getName(), redirectPlace.getId())
                            return
                        }
                        // acceptOnly with a redirect shows a mandatory prompt for the redirect
                        // place.
                        if (it.getMessage() != null && !it.getMessage().isNullOrBlank()) {
                            mapBaseView?.showMandatoryNavInstruction(redirectPlace.getName(), redirectPlace.getId(), it.getMessage()!!, it.getImageUrl())
                            return
                        }
                    }
                } else if (it.getAcceptOnly()) {
                    // acceptOnly without a redirect shows a mandatory prompt on the place itself.
                    if (it.getMessage() != null && !it.getMessage().isNullOrBlank()) {
                        mapBaseView?.showMandatoryNavInstruction(place.getName(), place.getId(), it.getMessage()!!, it.getImageUrl())
                        return
                    }
                }
            }
        }

        mapBaseView?.navigateByWalkingOrDriving(place.getName(), place.getId())
    }
}
