/*
 * Contract for saving, reading, deleting and aging out one stored parking location.
 */
package com.prinelio.client.data.repository

import com.prinelio.client.data.domain.ParkingLocation

interface ParkingDataSource {
    fun saveParkingLocation(parkingLocation: ParkingLocation)

    fun getParkingLocation(): ParkingLocation?

    fun deleteSavedParkingSpot()

    fun purgeStale()
}
