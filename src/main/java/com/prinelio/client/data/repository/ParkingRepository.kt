/*
 * Keeps one parking location as JSON in SharedPreferences under "parkingLocation", stamped with
 * its save time. Each save overwrites the previous spot. deleteSavedParkingSpot removes both the
 * entry and the parking image file. purgeStale calls it only when the spot is old and the user is
 * not at a mapped site.
 */
package com.prinelio.client.data.repository

import android.content.Context
import android.content.SharedPreferences

import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.prinelio.client.data.domain.ParkingLocation
import com.prinelio.client.util.DateUtil
import com.prinelio.client.util.ImageUtil

import javax.inject.Inject

class ParkingRepository @Inject constructor(private val sharedPreferences: SharedPreferences,
                                            private val context: Context,
                                            private val locationRepository: LocationRepository)
    : ParkingDataSource {

    override fun saveParkingLocation(parkingLocation: ParkingLocation) {
        // purgeStale measures the spot's age from this timestamp.
        parkingLocation.timestamp = System.currentTimeMillis()
        val json = jacksonObjectMapper().writeValueAsString(parkingLocation)

        val editor = sharedPreferences.edit()
        editor.putString("parkingLocation", json)
        editor.apply()
    }

    override fun getParkingLocation(): ParkingLocation? {
        // Null means no spot is saved.
        val parkingLocationJson: String? = sharedPreferences.getString("parkingLocation", null)
        if (parkingLocationJson != null) {
            return jacksonObjectMapper().readValue<ParkingLocation>(parkingLocationJson, ParkingLocationTypeReference())
        }
        return null
    }

    override fun deleteSavedParkingSpot() {
        val editor = sharedPreferences.edit()
        editor.remove("parkingLocation")
        editor.apply()

        // The parking photo goes with the location; a null file is skipped.
        val imageFile = ImageUtil.getParkingImageFile(context)
        imageFile?.delete()
    }

    override fun purgeStale() {
        val parkingLocation: ParkingLocation? = getParkingLocation()
        parkingLocation?.let {
            // Passes 4320 (72 * 60) to DateUtil.greaterThanDuration; both conditions must hold
            // before the spot is deleted.
            if (!locationRepository.isUserAtMappedSite() && DateUtil.greaterThanDuration(parkingLocation.timestamp, 72 * 60)) {
                deleteSavedParkingSpot()
            }
        }
    }
}
