/*
 * Holds a map position read from JSON and passed through Android bundles as a Parcelable, and
 * compares or converts it against a ParkingLocation field by field.
 */
package com.prinelio.client.data.domain

import android.annotation.SuppressLint
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import kotlinx.android.parcel.Parcelize

@Parcelize
@SuppressLint("ParcelCreator")
@JsonIgnoreProperties(ignoreUnknown = true)
data class MapLocation(
        @JsonProperty("map_site_id") val mapSiteId: Int = -1,
        @JsonProperty("map_building_id") val mapBuildingId: Int = -1,
        @JsonProperty("map_floor_id") val mapFloorId: Int = -1,
        @JsonProperty("map_key") val mapKey: String = ""
) : Parcelable {

    /**
     * Overloads equals rather than overriding it, so it applies only to a ParkingLocation argument
     * and needs all four fields to match.
     */
    fun equals(parkingLocation: ParkingLocation): Boolean {
        return mapSiteId == parkingLocation.mapSiteId &&
                mapBuildingId == parkingLocation.mapBuildingId &&
                mapFloorId == parkingLocation.mapFloorId &&
                mapKey == parkingLocation.mapKey
    }

    /**
     * Copies the same four fields, so equals then holds against the source.
     */
    object ModelMapper {
        fun from(parkingLocation: ParkingLocation) = MapLocation(
                parkingLocation.mapSiteId, parkingLocation.mapBuildingId,
                parkingLocation.mapFloorId,
                parkingLocation.mapKey
        )
    }
}
