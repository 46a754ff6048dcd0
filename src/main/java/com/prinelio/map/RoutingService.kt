/*
 * Wraps a native routing library for point lookups, nearest-parking searches and distance queries.
 * The companion loads the shared libraries once per class, and each instance calls native_init
 * when it is constructed. configure then passes the native side a weak reference to this service,
 * a version number and the manifest directory. The query methods turn the native results, which
 * are flat double arrays or PlaceMapId objects, into Location and ParkingLocation values, and
 * release calls native_destroy.
 */
package com.prinelio.map

import com.prinelio.client.data.domain.MapLocation
import com.prinelio.client.data.domain.ParkingLocation
import com.prinelio.client.data.repository.AppConfigRepository
import com.prinelio.ips.Location
import java.lang.ref.WeakReference
import javax.inject.Inject
import javax.inject.Singleton
import timber.log.Timber

@Singleton
class RoutingService @Inject constructor(
    private val appConfigRepository: AppConfigRepository
) {
    private external fun native_init()

    private external fun native_setup(
        thiz: Any,
        version: Int,
        sitePath: String
    ): Boolean

    private external fun native_get_geoforpoi(
        site: Int,
        building: Int,
        floor: Int,
        key: String
    ): DoubleArray?

    private external fun native_get_nearestpoi(
        site: Int,
        building: Int,
        floor: Int,
        x: Float,
        y: Float
    ): PlaceMapId?

    private external fun native_get_nearestparking(
        site: Int,
        building: Int,
        floor: Int,
        x: Float,
        y: Float
    ): PlaceMapId?

    private external fun native_get_distancetopoi(
        locBuilding: Int,
        locFloor: Int,
        locX: Float,
        locY: Float,
        site: Int,
        building: Int,
        floor: Int,
        key: String
    ): DoubleArray?

    private external fun native_destroy()

    companion object {
        init {
            Timber.d(
                "os.name = ${System.getProperty("os.name")}, os.arch = ${System.getProperty("os.arch")}, os.version = ${System.getProperty("os.version")}"
            )
            // A failed library load is only logged, not rethrown, so loading the class still
            // succeeds.
            try {
                System.loadLibrary("c++_shared")
                System.loadLibrary("goroute")
            } catch (e: UnsatisfiedLinkError) {
                Timber.e(e)
            }
        }
    }

    init {
        Timber.d("init")
        native_init()
    }

    fun configure() {
        Timber.d("configure")
        // The weak reference lets native code point back at this service without keeping it alive,
        // and a trailing slash is added to the manifest path.
        val success = native_setup(
            WeakReference(this),
            4,
            "${appConfigRepository.currentManifestPath}/"
        )
        if (!success) throw RuntimeException("native setup failed")
    }

    fun getGeoLocationForRoute(mapSiteId: Int, mapBuildingId: Int, mapFloorId: Int, mapKey: String): Location? {
        val geo = native_get_geoforpoi(mapSiteId, mapBuildingId, mapFloorId, mapKey)
        // The array is read by position: 0 to 2 are the site, building and floor ids, 3 and 4 are
        // x and y, 5 and 6 are core latitude and longitude, and 7 is accuracy. A null array gives
        // null.
        geo?.let {
            return Location("map").apply {
                siteId = it[0].toInt()
                buildingId = it[1].toInt()
                floorId = it[2].toInt()
                x = it[3].toFloat()
                y = it[4].toFloat()
                coreLatitude = it[5]
                coreLongitude = it[6]
                accuracy = it[7].toFloat()
            }
        }
        return null
    }

    fun getNearestParking(location: Location): ParkingLocation? {
        // A location without a valid IPS fix returns null without calling native code.
        return when (location.validIPS) {
            true -> getNearestParking(location.siteId, location.buildingId, location.floorId, location.x, location.y)
            false -> null
        }
    }

    fun getNearestParking(siteId: Int, buildingId: Int, floorId: Int, x: Float, y: Float): ParkingLocation? {
        return native_get_nearestparking(siteId, buildingId, floorId, x, y)?.let {
            // A native match that has no key counts as no parking.
            it.key?.let { key ->
                ParkingLocation(it.siteId, it.buildingId, it.floorId, key)
            }
        }
    }

    /**
     * Returns the native distance result, or {-1.0, -1.0} when no route is available.
     */
    fun getDistanceToPoi(location: Location, mapLocation: MapLocation): DoubleArray {
        // This sentinel is returned both for a location without a valid IPS fix and when native
        // returns null. Only the location's building, floor and coordinates are passed, not its
        // site id.
        val noRoute = doubleArrayOf(-1.0, -1.0)
        return when (location.validIPS) {
            true -> native_get_distancetopoi(
                location.buildingId,
                location.floorId,
                location.x,
                location.y,
                mapLocation.mapSiteId,
                mapLocation.mapBuildingId,
                mapLocation.mapFloorId,
                mapLocation.mapKey
            )
            false -> noRoute
        } ?: noRoute
    }

    fun routeToPoiExists(location: Location, mapLocation: MapLocation): Boolean {
        val path = getDistanceToPoi(location, mapLocation)
        // A route counts as existing unless both values are -1.0, so {12.5, -1.0} still returns
        // true.
        return path[0] != -1.0 || path[1] != -1.0
    }

    fun release() {
        Timber.d("release")
        native_destroy()
    }
}
