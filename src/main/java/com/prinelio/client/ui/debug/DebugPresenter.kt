/*
 * Reads the user's location once per fetchSettings call and passes three things to the attached
 * view: the off-site flag, the core position with distances to two fixed coordinate pairs, and the
 * indoor coordinates. It skips any part the location marks as not valid.
 */
package com.prinelio.client.ui.debug

import com.prinelio.client.data.repository.LocationRepository
import com.prinelio.ips.Location
import javax.inject.Inject

class DebugPresenter @Inject constructor(
        private val locationRepository: LocationRepository
) : DebugContract.Presenter {

    /**
     * Null outside the takeView/dropView window. Every view call uses ?., so fetching with no view
     * attached only reads the location.
     */
    private var debugView: DebugContract.View? = null

    override fun takeView(view: DebugContract.View) {
        debugView = view
    }

    override fun dropView() {
        debugView = null
    }

    override fun fetchSettings() {
        val location: Location = locationRepository.userLocation

        debugView?.setIsOffSite(location.isOffSite)

        if (location.validCore) {
            val distanceToSR = location.distanceFrom(33.90598600000001, -84.35387209999999)

            val distanceToECH = location.distanceFrom(33.7940919, -84.32018769)

            debugView?.setCoreLocationInfo(location.coreLatitude, location.coreLongitude, location.coreAccuracy, distanceToSR, distanceToECH)
        }
        if (location.validIPS) {
            debugView?.setIndoorLocationInfo(location.x, location.y)
        }
    }
}
