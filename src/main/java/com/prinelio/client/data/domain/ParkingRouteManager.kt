/*
 * Bundles a parking location and type with the destination place, its name and optional
 * coordinates, and whether to continue to the next site.
 */
package com.prinelio.client.data.domain

import com.google.android.gms.maps.model.LatLng

class ParkingRouteManager(
    val parkingLocation: ParkingLocation,
    val parkingType: String,
    val shouldContinueToNextSite: Boolean,
    val destinationPlaceId: Int?,
    val destinationName: String,
    val destLatLng: LatLng?
) {
}
