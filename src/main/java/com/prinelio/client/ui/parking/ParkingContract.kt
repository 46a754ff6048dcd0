/*
 * Declares both sides of the parking screen. The View draws parking levels, level cards,
 * buildings, the current-location place and the saved parking place. The Presenter receives user
 * actions: picking a level, card or building, stepping between levels, and saving or clearing a
 * parking place. Only setupParking is suspending, so it must be called from a coroutine.
 */
package com.prinelio.client.ui.parking

import com.prinelio.client.data.domain.Media
import com.prinelio.client.data.domain.Place
import com.prinelio.client.data.domain.SiteBuilding
import com.prinelio.client.ui.base.BaseContract

interface ParkingContract {
    interface View {
        fun toggleLoadingDialog(isVisible: Boolean)
        fun setParkingLevels(parkingMapLevels: List<Place>, selectedBuilding: SiteBuilding, selectedParkingPosition: Int, savedParkingPlace: Place?)
        fun setParkingCards(selectedParkingPosition: Int, levels: List<Place>, savedParkingPlace: Place?)
        fun updateParkingLevels(levels: List<Place>, building: SiteBuilding)
        fun updateParkingCardItems(levels: List<Place>, selectedLevelPosition: Int)
        fun setCurrentLocationParkingPlace(currentParkingPlace: Place?)
        /**
         * Overloaded: this form names the destination by place id, and the next one passes an
         * optional Media instead.
         */
        fun showSavedLevelDialog(levelName: String, destinationName: String, destinationPlaceId: Int)
        fun showSavedLevelDialog(levelName: String, destinationName: String, media: Media?)
        fun updateSavedParking(parkingPlace: Place?)
        fun toggleClearButton(isVisible: Boolean)
        fun selectBuilding(building: SiteBuilding)
        fun selectParkingCardItem(selectedLevelPosition: Int)
        fun togglePagerIndicator(isVisible: Boolean)
        fun toggleCurrentLocationIcon(index: Int, isVisible: Boolean)
        fun setParkingBuildings(buildings: List<SiteBuilding>, currentBuilding: SiteBuilding)
        fun showLevelControls()
        fun hideMapLevelsButton()
    }

    interface Presenter : BaseContract<View> {
        suspend fun setupParking()
        fun parkingLevelSelected(place: Place, building: SiteBuilding)
        fun parkingCardSelected(position: Int)
        fun buildingLevelSelected(building: SiteBuilding)
        /**
         * Both stepping calls take the level position now shown as their input.
         */
        fun nextLevelButtonClicked(currentLevelPosition: Int)
        fun previousLevelButtonClicked(currentLevelPosition: Int)
        /**
         * The destination id is nullable but its name is not.
         */
        fun saveParkingLevel(parkingPlace: Place, destinationPlaceId: Int?, destinationPlaceName: String)
        fun clearSavedParking()
        fun resetLevels()
    }
}
