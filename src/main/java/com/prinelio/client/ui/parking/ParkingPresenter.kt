/*
 * Drives the parking screen. On setup it restores a saved parking spot that belongs to the current
 * site; otherwise it waits for a valid indoor position and opens on the parking level nearest the
 * user, or falls back to the first building's first level. The methods share the loaded
 * building-to-levels map, the current building, its level list and the saved place, and positions
 * exchanged with the view index into that level list. takeView must come before setupParking so
 * the view receives the results, and location events move a "you are here" marker between levels
 * while the view is attached.
 */
package com.prinelio.client.ui.parking

import com.prinelio.client.data.domain.ParkingLocation
import com.prinelio.client.data.domain.Place
import com.prinelio.client.data.domain.Site
import com.prinelio.client.data.domain.SiteBuilding
import com.prinelio.client.data.event.LocationUpdateEvent
import com.prinelio.client.data.repository.DatabaseRepository
import com.prinelio.client.data.repository.LocationRepository
import com.prinelio.client.data.repository.ParkingRepository
import com.prinelio.map.RoutingService

import javax.inject.Inject

import kotlinx.coroutines.experimental.delay

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import timber.log.Timber

class ParkingPresenter @Inject constructor(
        private val locationRepository: LocationRepository,
        private val databaseRepository: DatabaseRepository,
        private val routingService: RoutingService,
        private val parkingRepository: ParkingRepository
) : ParkingContract.Presenter {

    /**
     * Every view call goes through this nullable reference with a safe call, so calls after
     * dropView are silently ignored.
     */
    private var parkingView: ParkingContract.View? = null
    var savedParkingPlace: Place? = null
    var currentBuilding: SiteBuilding? = null
    /**
     * Each building maps to its parking places in list order; a place's index in its list is the
     * card and level position used by the view.
     */
    var buildingsParkingMap = HashMap<SiteBuilding, List<Place>>()
    var currentParkingLevels: List<Place> = emptyList()

    /**
     * Index in currentParkingLevels of the level the user is on, or null when the user is not on a
     * listed level; it is kept so the previous marker can be turned off.
     */
    var currentLocationPlaceIndex: Int? = null


    /**
     * Takes a reference to the view. This is used by the presenter to push changes to the view.
     *
     * @param view A reference to a view.
     */
    override fun takeView(view: ParkingContract.View) {
        parkingView = view
        // Registration lets onLocationUpdateEvent receive events on the main thread until dropView
        // unregisters.
        EventBus.getDefault().register(this)
    }


    /**
     * Removes the reference to the viewer. This is called by the view to tell the presenter that it
     * no longer needs to push changes to it. View classes should call this method from the proper
     * lifecycle phase for the type being used (i.e. onDestroyView() for fragments and onDestroy()
     * for activities).
     */
    override fun dropView() {
        EventBus.getDefault().unregister(this)
        parkingView = null
    }


    /**
     * Nothing happens without a current site. A saved spot is used only when its site id matches
     * the site's map location and its place appears in some building's list; otherwise the flow
     * falls through to the positioning check, which may suspend for about four seconds.
     */
    override suspend fun setupParking() {
        val currentSite = locationRepository.currentSite
        currentSite?.let { site ->
            parkingRepository.getParkingLocation()?.let { parkingLocation ->
                site.mapLocation?.let { mapLocation ->
                    if (mapLocation.mapSiteId == parkingLocation.mapSiteId) {
                        databaseRepository.getParkingPoi(parkingLocation)?.let { place ->
                            savedParkingPlace = place
                            buildingsParkingMap = databaseRepository.getBuildingsParkingPlacesMap(site)
                            buildingsParkingMap.entries.forEach { entry ->
                                entry.value.forEachIndexed { index, parkingPlace ->
                                    if (place.id == parkingPlace.id) {
                                        currentParkingLevels = entry.value
                                        // For example, a saved place at index 2 of building B's
                                        // list opens the cards at position 2 with B's level
                                        // controls.
                                        setDefaultLevelMode(index, entry.key)
                                        // Returning from setupParking skips checkValidIps, so a
                                        // restored spot takes precedence over the nearest-level
                                        // search.
                                        return@setupParking
                                    }
                                }
                            }
                        }
                    }
                }
            }

            checkValidIps(site)
        }
    }


    /**
     * Without a map location on the place, nothing is stored or shown and only a debug line is
     * logged.
     */
    override fun saveParkingLevel(parkingPlace: Place, destinationPlaceId: Int?, destinationPlaceName: String) {
        parkingPlace.mapLocation?.run {
            parkingRepository.saveParkingLocation(ParkingLocation(mapSiteId, mapBuildingId, mapFloorId, mapKey))

            savedParkingPlace = parkingPlace

            // A blank short name falls back to the full name.
            val parkingPlaceName = parkingPlace.shortName.ifBlank { parkingPlace.name }
            if (destinationPlaceId != null) {
                parkingView?.showSavedLevelDialog(parkingPlaceName, destinationPlaceName, destinationPlaceId)
            } else {
                // With no destination, the dialog shows the place's first media item, if any.
                parkingView?.showSavedLevelDialog(parkingPlaceName, destinationPlaceName, parkingPlace.media.firstOrNull())
            }

            parkingView?.updateSavedParking(parkingPlace)
        } ?: Timber.d("No parking place map location available")
    }

    override fun parkingLevelSelected(place: Place, building: SiteBuilding) {
        if (building == currentBuilding) {

            // A place missing from the current list gives -1 and is ignored.
            val levelIndex = currentParkingLevels.indexOf(place)
            if (levelIndex >= 0)
                parkingView?.selectParkingCardItem(levelIndex)


        } else {

            currentBuilding = building

            val parkingPlaces = buildingsParkingMap[building]

            // Switching buildings replaces the cards only when the place is in that building's
            // list.
            parkingPlaces?.apply {
                val levelIndex = parkingPlaces.indexOf(place)
                if (levelIndex >= 0) {

                    currentParkingLevels = parkingPlaces
                    parkingView?.updateParkingCardItems(currentParkingLevels, levelIndex)

                    handlePagerIndicatorVisibility()
                    // The clear button shows only when the chosen level is the saved place.
                    parkingView?.toggleClearButton(place == savedParkingPlace)

                }
            }

        }
    }

    /**
     * Only the level picker is refreshed; the current building and cards stay unchanged, and an
     * unknown building does nothing.
     */
    override fun buildingLevelSelected(building: SiteBuilding) {
        val parkingPlaces = buildingsParkingMap[building]

        parkingPlaces?.apply {
            parkingView?.updateParkingLevels(parkingPlaces, building)
        }
    }

    override fun resetLevels() {
        currentBuilding?.apply {
            parkingView?.selectBuilding(this)
            buildingLevelSelected(this)
        }
    }

    override fun clearSavedParking() {
        savedParkingPlace = null
        parkingRepository.deleteSavedParkingSpot()
        parkingView?.updateSavedParking(null)
    }

    override fun parkingCardSelected(position: Int) {
        // getOrNull ignores out-of-range positions instead of throwing.
        currentParkingLevels.getOrNull(position)?.apply {
            val clearButtonVisible = this == savedParkingPlace
            parkingView?.toggleClearButton(clearButtonVisible)
        }
    }

    override fun nextLevelButtonClicked(currentLevelPosition: Int) {
        // With three levels, position 1 moves to 2 while position 2, the last, stays put.
        if (currentLevelPosition < currentParkingLevels.size - 1) {
            parkingView?.selectParkingCardItem(currentLevelPosition + 1)
        }
    }

    override fun previousLevelButtonClicked(currentLevelPosition: Int) {
        if (currentLevelPosition > 0) {
            parkingView?.selectParkingCardItem(currentLevelPosition - 1)
        }
    }


    /**
     * The nearest parking location is resolved only with a valid indoor position. If its place is
     * found in the current levels, the marker moves from the old index to the new one; if not, but
     * a marker was shown, it is turned off and the index reset. The place itself is passed to the
     * view even when it belongs to another building's levels.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLocationUpdateEvent(locationUpdateEvent: LocationUpdateEvent) {
        val currentUserLocation = locationUpdateEvent.location

        var currentLocationPlace: Place? = null
        var placeIndex: Int? = null

        if (currentUserLocation.validIPS) {
            val location = routingService.getNearestParking(currentUserLocation)
            location?.apply {
                val parkingPoi = databaseRepository.getParkingPoi(this)
                parkingPoi?.apply {
                    currentLocationPlace = this
                    // The loop does not stop at a match, so the last matching position wins.
                    currentParkingLevels.forEachIndexed { position, place ->
                        if (place == this) {
                            placeIndex = position
                        }
                    }
                }
            }
        }

        if (placeIndex != null) {

            Timber.d("At parking location. Place index: $placeIndex")

            currentLocationPlaceIndex?.apply {
                parkingView?.toggleCurrentLocationIcon(this, false)
            }

            currentLocationPlaceIndex = placeIndex
            // The captured var cannot be smart-cast, hence the assertion; the branch condition has
            // already shown it is non-null.
            parkingView?.toggleCurrentLocationIcon(placeIndex!!, true)

        } else if (currentLocationPlaceIndex != null) {

            Timber.d("Exiting parking location. Previous Place index: $currentLocationPlaceIndex")

            currentLocationPlaceIndex?.apply {
                parkingView?.toggleCurrentLocationIcon(this, false)
            }

            // placeIndex is null in this branch, so this clears the stored index.
            currentLocationPlaceIndex = placeIndex
        }

        parkingView?.setCurrentLocationParkingPlace(currentLocationPlace)
    }


    /**
     * Inside the parking region, the first building is the fallback, then every building is
     * searched for a level whose map location equals the nearest parking location; the first match
     * in the map's iteration order wins. Outside the region the default mode is used.
     */
    private fun checkIfInParkingRegion(site: Site) {
        if (locationRepository.isInParkingRegion) {
            val userLocation = locationRepository.userLocation
            val initialParking = routingService.getNearestParking(userLocation)

            buildingsParkingMap = databaseRepository.getBuildingsParkingPlacesMap(site)

            // This fails on an empty map. The first building is only a fallback that the
            // nearest-parking search below may replace, with its levels.
            currentBuilding = buildingsParkingMap.keys.first()
            currentParkingLevels = buildingsParkingMap.values.first()

            if (buildingsParkingMap.size > 1) {
                parkingView?.setParkingBuildings(buildingsParkingMap.keys.toList(), currentBuilding!!)
            } else {
                parkingView?.hideMapLevelsButton()
            }

            var levelIndex = 0
            loop@ for (entry in buildingsParkingMap.entries) {
                for ((index, parkingPlace) in entry.value.withIndex()) {
                    // A null nearest parking or a level without map location never matches,
                    // leaving position 0 of the fallback building.
                    if (initialParking?.let { parkingPlace.mapLocation?.equals(it) } == true) {
                        currentParkingLevels = entry.value
                        currentBuilding = entry.key
                        levelIndex = index
                        break@loop
                    }
                }
            }

            parkingView?.setParkingCards(levelIndex, currentParkingLevels, savedParkingPlace)
            handlePagerIndicatorVisibility()

            parkingCardSelected(levelIndex)
            if (buildingsParkingMap.size > 1) {
                setLevelControls(currentBuilding!!, levelIndex)
            }

        } else {
            setDefaultLevelMode(site)
        }
    }

    /**
     * Both the levels and the building are taken first from the same map, so they belong together;
     * an empty map throws here.
     */
    private fun setDefaultLevelMode(site: Site) {
        buildingsParkingMap = databaseRepository.getBuildingsParkingPlacesMap(site)

        currentParkingLevels = buildingsParkingMap.values.toList()[0]

        currentBuilding = buildingsParkingMap.keys.first()

        setDefaultLevelMode(0, currentBuilding!!)

        if (buildingsParkingMap.size > 1) {
            // With a single building the inner call has already hidden the levels button.
            parkingView?.showLevelControls()
        }
    }

    /**
     * Reads currentParkingLevels, so callers must set it first; the parameter shadows the field of
     * the same name.
     */
    private fun setDefaultLevelMode(selectedParkingPosition: Int, currentBuilding: SiteBuilding) {
        parkingView?.setParkingCards(selectedParkingPosition, currentParkingLevels, savedParkingPlace)
        handlePagerIndicatorVisibility()

        parkingCardSelected(selectedParkingPosition)


        if (buildingsParkingMap.size > 1) {
            setLevelControls(currentBuilding, selectedParkingPosition)

        } else {
            parkingView?.hideMapLevelsButton()
        }
    }

    private fun setLevelControls(currentBuilding: SiteBuilding, selectedParkingPosition: Int) {
        parkingView?.setParkingBuildings(buildingsParkingMap.keys.toList(), currentBuilding)

        parkingView?.setParkingLevels(currentParkingLevels, currentBuilding, selectedParkingPosition, savedParkingPlace)
    }

    private fun handlePagerIndicatorVisibility() {
        // The pager indicator is shown only with more than one level.
        parkingView?.togglePagerIndicator(currentParkingLevels.size > 1)
    }

    private suspend fun checkValidIps(site: Site) {
        val userLocation = locationRepository.userLocation

        // With an invalid position the loading dialog shows for 4000 ms, then the position is read
        // again once; if it is still invalid, the first building's first level is shown.
        if (userLocation.validIPS) {
            checkIfInParkingRegion(site)
        } else {

            parkingView?.toggleLoadingDialog(true)

            delay(4000)

            parkingView?.toggleLoadingDialog(false)

            if (locationRepository.userLocation.validIPS) {
                checkIfInParkingRegion(site)
            } else {
                setDefaultLevelMode(site)
            }
        }
    }
}
