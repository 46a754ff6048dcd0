/*
 * Chooses how to start navigation to a place and applies any navigation instruction attached to a
 * SitePoi. handlePlaceNavigation looks up an optional redirect place through the
 * DatabaseRepository. It then shows an optional or mandatory instruction on the NavBaseView, or
 * starts walking or driving navigation. Each path makes at most one view call, and none when the
 * view is null.
 */
package com.prinelio.client.ui.base

import com.prinelio.client.data.domain.Place
import com.prinelio.client.data.domain.SitePoi
import com.prinelio.client.data.repository.DatabaseRepository

open class NavBasePresenter {

    protected fun handlePlaceNavigation(place: Place, mapBaseView: NavBaseView?, databaseRepository: DatabaseRepository) {
        if (place is SitePoi) {
            place.navigationInstruction?.let {
                if (it.redirectPlaceId != null) {
                    val redirectPlace = databaseRepository.getPlace(it.redirectPlaceId)
                    // If redirectPlaceId is set but getPlace returns null, the instruction is
                    // ignored and navigation goes to the original place.
                    if (redirectPlace != null) {
                        if (!it.acceptOnly) {
                            if (it.message != null && !it.message.isNullOrBlank()) {
                                mapBaseView?.showOptionalNavInstruction(place.name, place.id, redirectPlace.name, redirectPlace.id, it.message!!, it.imageUrl)
                                return
                            }
                            mapBaseView?.navigateByWalkingOrDriving(redirectPlace.name, redirectPlace.id)
                            return
                        }
                        // With acceptOnly and a redirect, the mandatory instruction names only the
                        // redirect place. If the message is blank, control falls through to the
                        // last line: acceptOnly=true, redirect found and message "" leads to
                        // navigateByWalkingOrDriving(place.name, place.id).
                        if (it.message != null && !it.message.isNullOrBlank()) {
                            mapBaseView?.showMandatoryNavInstruction(redirectPlace.name, redirectPlace.id, it.message!!, it.imageUrl)
                            return
                        }
                    }
                } else if (it.acceptOnly) {
                    // Without a redirect, only an acceptOnly instruction with a non-blank message
                    // changes the flow, and it shows the mandatory instruction for the original
                    // place.
                    if (it.message != null && !it.message.isNullOrBlank()) {
                        mapBaseView?.showMandatoryNavInstruction(place.name, place.id, it.message!!, it.imageUrl)
                        return
                    }
                }
            }
        }

        // Reached for non-SitePoi places, missing or unmatched instructions and blank messages.
        mapBaseView?.navigateByWalkingOrDriving(place.name, place.id)
    }
}
