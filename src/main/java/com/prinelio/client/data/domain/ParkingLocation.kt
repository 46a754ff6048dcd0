/*
 * Records a parking spot as site, building and floor ids, a map key, an x and y position and a
 * time, in JSON-readable Parcelable form.
 */
package com.prinelio.client.data.domain

import android.annotation.SuppressLint
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import kotlinx.android.parcel.Parcelize

/**
 * Every field has a default, so an empty instance can be built: ids start at -1 and timestamp at
 * the current epoch milliseconds.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressLint("ParcelCreator")
@Parcelize
data class ParkingLocation(
    var mapSiteId: Int = -1,
    var mapBuildingId: Int = -1,
    var mapFloorId: Int = -1,
    var mapKey: String = "",
    var x: Float = 0.0f,
    var y: Float = 0.0f,
    var timestamp: Long = System.currentTimeMillis()
): Parcelable{
}
