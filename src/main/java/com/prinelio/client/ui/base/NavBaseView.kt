/*
 * Callbacks a presenter uses to start navigation directly, or to show an optional or mandatory
 * navigation instruction first.
 */
package com.prinelio.client.ui.base

interface NavBaseView {
    fun navigateByWalkingOrDriving(name: String, id: Int)
    fun showOptionalNavInstruction(placeName: String, placeId: Int, redirectPlaceName: String, redirectPlaceId: Int, message: String, imageUrl: String?)
    fun showMandatoryNavInstruction(redirectPlaceName: String, redirectPlaceId: Int, message: String, imageUrl: String?)
}
