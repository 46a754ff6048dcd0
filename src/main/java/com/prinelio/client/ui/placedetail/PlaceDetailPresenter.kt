package com.prinelio.client.ui.placedetail

import com.prinelio.client.R
import com.prinelio.client.data.domain.Place
import com.prinelio.client.data.domain.PlaceTypeEnum
import com.prinelio.client.data.domain.Site
import com.prinelio.client.data.domain.SitePoi
import com.prinelio.client.data.domain.VisibleEnum
import com.prinelio.client.data.domain.WeeklyScheduleEnum
import com.prinelio.client.data.event.OffsiteOnsiteEvent
import com.prinelio.client.data.repository.DatabaseRepository
import com.prinelio.client.data.repository.LocationRepository
import com.prinelio.client.ui.base.NavBasePresenter

import javax.inject.Inject

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import timber.log.Timber

class PlaceDetailPresenter @Inject constructor(
        private val databaseRepository: DatabaseRepository,
        private val locationRepository: LocationRepository) : NavBasePresenter(), PlaceDetailContract.Presenter {

    override fun takeView(view: PlaceDetailContract.View) {
        placeDetailView = view

        // takeView and dropView must alternate, since EventBus rejects registering the same
        // subscriber twice.
        EventBus.getDefault().register(this)
    }

    override fun dropView() {
        EventBus.getDefault().unregister(this)

        placeDetailView = null
    }

    var currentPlace: Place? = null

    private var placeDetailView: PlaceDetailContract.View? = null

    private var placeId = -1

    // Get place
    override fun getPlace(placeId: Int) {
        // Stored before the lookup so the later checks use this id even when no place is found.
        this.placeId = placeId

        val place = databaseRepository.getPlace(placeId)

        if (place != null) {
            // Set only on a successful lookup, so a failed lookup leaves any earlier place in
            // place.
            this.currentPlace = place

            placeDetailView?.setMediaPager(place.media)

            val isFavorite = databaseRepository.isFavorite(place)

            // Set toolbar
            placeDetailView?.setToolbar(place.name, isFavorite)

            // Show the food menu action if the POI has a menu feed
            if (place is SitePoi) {
                val menuFeedUrl = place.menuFeedUrl

                if (menuFeedUrl.isNullOrBlank().not()) {
                    // The property is read again here, and the blank check above ensures it is not
                    // null.
                    placeDetailView?.showFoodMenuAction(placeId, place.menuFeedUrl!!)
                }
            }


            // Set an indoor map if available
            setIndoorMapName(place)

            // Check for address
            if (place is Site) {
                placeDetailView?.setSiteAddress(place.formattedAddress)
            }

            // Show open hours if available
            if (place.hours?.type != WeeklyScheduleEnum.NONE) {

                // A null hours also reaches here, because null is not equal to NONE.
                val openTime = databaseRepository.getOpenTime(place)
                val openHours = databaseRepository.getOpenHours(place)

                placeDetailView?.setOpenTime(openTime, openHours)
            }


            placeDetailView?.setActions(place)
            // Without a view the lookup falls through to the error log below
            placeDetailView?.let {
                it.setDescription(place.description)
                return
            }
        }

        Timber.e("Unable to find place with id: $placeId")
    }

    override fun checkForDisclaimer() {
        // This reads the place from the database again instead of using currentPlace.
        val place = databaseRepository.getPlace(placeId)

        if (place != null && place is SitePoi) {
            val disclaimer = place.disclaimer
            if (disclaimer.isNullOrEmpty().not()) {
                placeDetailView?.showDisclaimer(place.disclaimer!!)
            }
        }
    }

    // MARK: - Nav Stuff

    override fun checkNavigationInstructions() {
        databaseRepository.getPlace(placeId)?.let {
            handlePlaceNavigation(it, placeDetailView, databaseRepository)
        }
    }

    // MARK: - Favorites

    /**
     * Add or remove the current place in the local favorites.
     */
    override fun syncFavorite(shouldAdd: Boolean) {
        currentPlace?.let {
            databaseRepository.syncFavorite(it, shouldAdd)
        }
    }

    // MARK: - Let's Go Actions

    /**
     * Checks if the user is currently at the position of the selected place, this adjusts the menu
     * so they can open a map to see an indoor map of a site or POI.
     */
    override fun checkIfOnSite() {
        // Before getPlace runs, this checks placeId -1.
        val isOnSite = locationRepository.isUserAtMappedSite(placeId)

        if (isOnSite) {
            // Show the indoor map action.
            if (currentPlace?.visibleOnMap == VisibleEnum.ONSITE) {
                placeDetailView?.toggleViewIndoorMap(true)
            }
            // Switch the let's go button to the walking icon.
            placeDetailView?.updateLetsGoButton(R.drawable.ic_navigate_walk_black)
        } else { // The user is not at this site. Reset the map action visibility.

            // Only ONSITE places have their indoor map action changed; for other places it is left
            // as it was.
            if (currentPlace?.visibleOnMap == VisibleEnum.ONSITE) {
                placeDetailView?.toggleViewIndoorMap(false)
            }

            // Revert the let's go button to the car icon since the user is offsite.
            placeDetailView?.updateLetsGoButton(R.drawable.ic_lets_go_car)
        }
    }

    /**
     * Runs on the main thread, so the view calls in checkIfOnSite happen there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Suppress("unused")
    fun onOffsiteOnsiteEvent(offsiteOnsiteEvent: OffsiteOnsiteEvent) {
        checkIfOnSite()
    }

    // Helper function to pull indoor map name
    private fun setIndoorMapName(place: Place) {

        if (place is Site) {

            if (place.mapEnabled) {
                placeDetailView?.setIndoorMapName(place.name)
            }

            // A Site stops here whether or not its map is enabled.
            return
        }

        if (place is SitePoi && place.type == PlaceTypeEnum.ONSITE) {

            val mapLocation = place.mapLocation

            if (mapLocation != null) {

                // If no site matches the map id, no indoor map name is set.
                val site = databaseRepository.getSiteFromMapId(mapLocation.mapSiteId)

                site?.let {
                    var mapName = site.name

                    val siteBuilding = databaseRepository.getBuildingFromMapId(site, mapLocation.mapBuildingId)

                    if (siteBuilding != null) {
                        // For example, site "North Campus" and building "Tower B" give "North
                        // Campus Tower B".
                        mapName += " " + siteBuilding.name
                    }

                    placeDetailView?.setIndoorMapName(mapName)
                }
            }
        }
    }
}
