package com.prinelio.client.data.repository

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.OnSuccessListener
import com.prinelio.client.data.domain.GDirection
import com.prinelio.client.data.domain.Place
import com.prinelio.client.data.domain.Site
import com.prinelio.ips.Location

interface LocationDataSource {


    fun startNativeLocationService()

    fun stopNativeLocationService()

    /**
     * Reports android.location.Location, whereas getLastNativeLocation reports the ips Location
     * type.
     */
    fun getLastSystemLocation(listener: OnSuccessListener<android.location.Location>)

    fun getLastNativeLocation(listener: OnSuccessListener<Location>)

    /**
     * Request directions to the destination and report the result to the given callback.
     */
    fun getDirections(destLatLng: LatLng, directionsCallback: DirectionsCallback)

    fun getWalkingDuration(walkingDistance: Int): String

    /**
     * Determine if the user is currently in a region marked as such.
     */
    val isInParkingRegion: Boolean

    /**
     * A plain Int, while currentSite below is nullable.
     */
    val currentSiteId: Int

    /**
     * The result is nullable, so callers must handle a missing distance.
     */
    fun getDistance(place: Place, lat: Double, lng: Double): Int?

    fun isUserAtSite(placeId: Int): Boolean

    /**
     * Determine if the user is currently at a mapped site.
     */
    fun isUserAtMappedSite(): Boolean

    /**
     * Determine if the user is currently at the site given a placeId.
     */
    fun isUserAtMappedSite(placeId: Int): Boolean

    val currentSite: Site?

    fun getPolylinePoints(gDirection: GDirection): List<LatLng>

    interface DirectionsCallback {
        fun onSuccess(gDirection: GDirection, lat: Double, lng: Double)
        fun onFailure(throwable: Throwable)
    }

    /**
     * Uses the ips Location type, not android.location.Location.
     */
    val userLocation: Location

    fun setIPSNavMode()

    fun setIPSNormalMode()

    fun replayPathCapture(siteId: Int)

}
