/*
 * Loads the home dashboard's card groups and shortcut buttons into the attached view, then
 * refreshes wait-time cards in the background with feed wait times and distances from the last
 * native location. takeView stores the view and subscribes to the default EventBus, and dropView
 * reverses both. Once the view is dropped, every view call is skipped. Each onsite/offsite event
 * triggers a new refresh. Parking badge clicks are routed by the site's parking type.
 */
package com.prinelio.client.ui.home

import com.google.android.gms.tasks.OnSuccessListener
import com.prinelio.client.data.domain.Dashboard
import com.prinelio.client.data.domain.ExpandableWaitTimeCard
import com.prinelio.client.data.domain.ParkingLocation
import com.prinelio.client.data.domain.ParkingTypeEnum
import com.prinelio.client.data.domain.Site
import com.prinelio.client.data.event.OffsiteOnsiteEvent
import com.prinelio.client.data.repository.AppConfigRepository
import com.prinelio.client.data.repository.DatabaseRepository
import com.prinelio.client.data.repository.FeedRepository
import com.prinelio.client.data.repository.LocationRepository
import com.prinelio.ips.Location
import javax.inject.Inject
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import timber.log.Timber

class HomePresenter @Inject constructor(
    private val appConfigRepository: AppConfigRepository,
    private val locationRepository: LocationRepository,
    private val feedRepository: FeedRepository,
    private val databaseRepository: DatabaseRepository) : HomeContract.Presenter {

    var homeView: HomeContract.View? = null
    /**
     * Cached by getDashboard; getUpdatedCardDetails builds nothing while it is still null.
     */
    var dashboard: Dashboard? = null

    override fun takeView(view: HomeContract.View) {
        homeView = view
        EventBus.getDefault().register(this)
    }

    override fun dropView() {
        EventBus.getDefault().unregister(this)
        homeView = null
    }

    override fun getDashboard() {
        dashboard = appConfigRepository.dashboard
        dashboard?.let { dashboard ->
            val currentSiteId = locationRepository.currentSiteId
            val cardGroups = appConfigRepository.getCardGroups(dashboard.cards, currentSiteId)

            homeView?.setCardGroups(cardGroups)
            homeView?.setActionButtons(dashboard.shortcuts)
        }
    }

    override fun getUpdatedCardDetails() {
        locationRepository.getLastNativeLocation(OnSuccessListener<Location> { nativeLocation ->
            doAsync {
                val currentSite = locationRepository.currentSite
                // -1 stands in for the site id when there is no current site.
                val currentSiteId = currentSite?.id ?: -1

                // Until a dashboard is loaded there are no cards to refresh.
                val cardGroups = appConfigRepository.getCardGroups(dashboard?.cards ?: return@doAsync, currentSiteId)
                cardGroups.forEach { cardGroup ->
                    cardGroup.cards.forEach { card ->
                        if (card is ExpandableWaitTimeCard) {
                            // The wait-time feed is fetched once per card and shared by all of its
                            // details. Without a feed URL, waitTimes is null, so each detail's
                            // waitTime is overwritten with null.
                            val waitTimes = card.waitTimeFeedUrl?.let { feedRepository.getWaitTimes(it) }
                            card.expandableCardDetails.forEach { expandedCardDetail ->
                                expandedCardDetail.waitTime = waitTimes?.find { it.placeId == expandedCardDetail.waitFeedId }

                                // With no native location, or no destination place, the detail
                                // keeps whatever distance it already had.
                                nativeLocation?.let { location ->
                                    expandedCardDetail.destPlace?.let { destPlace ->
                                        if (location.validCore) {
                                            // A valid core fix takes precedence over IPS. When
                                            // neither fix is valid, the distance is not touched.
                                            expandedCardDetail.distance = locationRepository.getDistance(destPlace, location.coreLatitude, location.coreLongitude)
                                        } else if (location.validIPS) {
                                            // Without a core fix, measure from the site's geofence center
                                            currentSite?.geoFence?.center?.let { center ->
                                                expandedCardDetail.distance = locationRepository.getDistance(destPlace, center.lat, center.lon)
                                            }
                                        }
                                    }
                                }
                            }

                            // Kotlin's sortedBy orders null before any value, so details without a
                            // distance come first. For example, distances [120, null, 40] sort to
                            // [null, 40, 120].
                            card.expandableCardDetails = card.expandableCardDetails.sortedBy { it.distance }
                        }
                    }
                }

                // Card details are mutated off the main thread, and only the final push to the
                // view runs on the UI thread.
                uiThread {
                    homeView?.updateCardGroups(cardGroups)
                }
            }
        })
    }

    override fun parkingBadgeClicked(site: Site, parkingLocation: ParkingLocation){
        when(site.parkingType) {
            // SPOT and BOTH sites go straight to maps instead of the parking dialog.
            ParkingTypeEnum.SPOT, ParkingTypeEnum.BOTH -> {
                homeView?.navigateToMapsAndLocations()
            }
            ParkingTypeEnum.LEVEL -> {
                // The dialog is shown only when the parking POI exists and has at least one media
                // item, and it uses the first one. Otherwise the click does nothing.
                databaseRepository.getParkingPoi(parkingLocation)?.takeIf { it.media.isNotEmpty() }?.let {
                    val displayName = databaseRepository.getDisplayPlaceName(it)

                    homeView?.showReturnToParkingDialog( it.id, displayName, it.media[0])
                }
            }
            else -> Timber.e("No parking available at this site")
        }
    }

    /**
     * Delivered on the main thread because this class is registered in takeView. The refresh it
     * starts does its own work off the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOffsiteOnsiteEvent(offsiteOnsiteEvent: OffsiteOnsiteEvent) {
        getUpdatedCardDetails()
    }

}
