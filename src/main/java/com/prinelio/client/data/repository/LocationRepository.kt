/*
 * Bridges the native positioning engine to the app. startNativeLocationService builds, configures
 * and starts a LocationServiceNative, which later calls onIpsCmdEvent to turn the BLE sensor and
 * Android location updates on and off; this class forwards their readings back into the engine.
 * Each location event replaces userLocation and posts EventBus events, and the query methods read
 * that one snapshot and join it with sites and places from DatabaseRepository. Starting, stopping
 * and sensor switching are synchronized on the instance, so the engine, BLE sensor and location
 * listener references change under one lock.
 */
package com.prinelio.client.data.repository

import android.content.Context
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Looper
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.OnSuccessListener
import com.prinelio.client.data.domain.BleDevice
import com.prinelio.client.data.domain.ExternalPlace
import com.prinelio.client.data.domain.GDirection
import com.prinelio.client.data.domain.GeoCoordinate
import com.prinelio.client.data.domain.Place
import com.prinelio.client.data.domain.Site
import com.prinelio.client.data.domain.SiteBuilding
import com.prinelio.client.data.event.IpsRegionEvent
import com.prinelio.client.data.event.LocationUpdateEvent
import com.prinelio.client.data.event.OffsiteOnsiteEvent
import com.prinelio.client.data.ips.BleScanResult
import com.prinelio.client.data.ips.BleSensor
import com.prinelio.client.data.rest.ApiService
import com.prinelio.client.util.AnalyticsManager
import com.prinelio.client.util.SettingsUtil
import com.prinelio.ips.Location
import com.prinelio.ips.LocationServiceNative
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import javax.inject.Inject
import javax.inject.Singleton
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

/**
 * Runs the native positioning service and answers where the user is from its fixes and the places
 * data. Site ids are place ids, except that a Location's siteId is the map site id. Distances are
 * in miles and walking distances in feet.
 */
@Singleton
class LocationRepository @Inject constructor(
    private val context: Context,
    private val apiService: ApiService,
    private val databaseRepository: DatabaseRepository,
    private val appConfigRepository: AppConfigRepository,
    private val dashboardRepository: DashboardRepository,
    private val pcapsRepository: PcapsRepository
) : LocationDataSource, LocationServiceNative.LocationListener, BleSensor.BleSensorListener {

    companion object {
        /**
         * Meters in an international mile, to turn engine distances in meters into miles.
         */
        private const val METERS_PER_MILE = 1609.344
        /**
         * 264 feet a minute is 3 miles an hour: 3 × 5280 / 60 = 264.
         */
        private const val WALKING_FEET_PER_MINUTE = 264.0
        /**
         * getDirections appends the query string to this base by hand.
         */
        private const val DIRECTIONS_URL = "https://maps.googleapis.com/maps/api/directions/json"
    }

    /**
     * Non-null only between a completed start and a stop; callbacks use it with ?. and drop
     * readings while it is null.
     */
    private var locationService: LocationServiceNative? = null
    /**
     * Set only while a sensor is initialized and listening, so repeated BLE start or stop commands
     * do nothing.
     */
    private var bleSensor: BleSensor? = null
    /**
     * At most one Android location listener is registered at a time, and this is it, so
     * stopCoreUpdates can remove it.
     */
    private var coreLocationListener: android.location.LocationListener? = null
    /**
     * Records whether startCapture succeeded, so stop only stops a capture that is running.
     */
    private var isCapturing = false

    /**
     * Written on the engine's thread and read from others; until the first location event, queries
     * see the Location built here.
     */
    @Volatile
    override var userLocation: Location = Location("IPS")
        private set

    /**
     * Starts the engine on the active data set. The engine then asks for BLE scans and GPS fixes
     * through onIpsCmdEvent.
     */
    @Synchronized
    override fun startNativeLocationService() {
        // Calling again while running, or with IPS off in settings, does nothing.
        if (locationService != null || !SettingsUtil.isIpsEnabled) return

        val service = LocationServiceNative()
        service.initialize(0, "")
        // Listeners must be added after initialize, which clears them.
        service.addListener(this)

        // Event limits come from the loaded app config.
        val ipsConfig = appConfigRepository.config.ipsConfig
        service.enableLocationEvents(ipsConfig.locationsEventLimit)
        service.enableBeaconEvents(ipsConfig.beaconsEventLimit)
        service.setEventMask(LocationServiceNative.IPS_EVENT_LOCATION or LocationServiceNative.IPS_EVENT_FUSED or
                LocationServiceNative.IPS_EVENT_HEADING or LocationServiceNative.IPS_EVENT_CMD)
        // One region per mapped site that has a map location, keyed by map site id, centred on the
        // geofence centre and using the geofence radius for both radius arguments; sites without a
        // map location get no region.
        databaseRepository.getMappedSites().forEach { site ->
            site.mapLocation?.let {
                service.addSiteRegion(it.mapSiteId, true, true, site.geoFence.center.lat, site.geoFence.center.lon,
                        site.geoFence.radius, site.geoFence.radius)
            }
        }
        // The BLE sensor flag is added only for allowed devices; the BLE engine is configured
        // either way.
        val ble = if (isBleAllowed()) LocationServiceNative.BLE else 0
        service.configureEngines(LocationServiceNative.IPS_ENGINE_BLE or LocationServiceNative.IPS_ENGINE_FUSION)
        service.configureSensors(LocationServiceNative.ACCELEROMETER or LocationServiceNative.MAGNETOMETER or
                LocationServiceNative.GYROSCOPE or LocationServiceNative.STEP or LocationServiceNative.CORE_MED or ble,
                appConfigRepository.currentManifestPath)
        // Starts in normal IPS mode; setIPSNavMode and setIPSNormalMode switch it later.
        service.setMode(LocationServiceNative.IPS_MODE_IPS, 0, 0)
        // Service, then engines, then sensors; stopNativeLocationService tears them down in the
        // reverse order.
        service.start()
        service.startEngines()
        service.startSensors()

        if (SettingsUtil.isPathCaptureEnabled) {
            val captureDir = File(context.filesDir, "data/captures")
            captureDir.mkdirs()
            // Each capture gets its own file named by the start time in milliseconds, for example
            // 1700000000000.pcap.
            isCapturing = service.startCapture(File(captureDir, "${System.currentTimeMillis()}.pcap").path, 0)
        }
        // Assigned only after every step has run, so an exception above leaves the repository
        // looking stopped and a later call tries again.
        locationService = service
    }

    @Synchronized
    override fun stopNativeLocationService() {
        val service = locationService ?: return
        // The BLE and system location feeds stop before the engine does, so no readings are pushed
        // into a stopped engine.
        stopBle()
        stopCoreUpdates()
        if (isCapturing) {
            service.stopCapture()
            isCapturing = false
        }
        service.stopSensors()
        service.stopEngines()
        service.stop()
        service.removeListener(this)
        service.release()
        // Cleared last, so callbacks arriving afterwards find null and drop their readings.
        locationService = null
    }

    override fun getLastSystemLocation(listener: OnSuccessListener<android.location.Location>) {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val lastLocation = try {
            // The newest last-known location by time across enabled providers; maxBy gives null
            // when no provider has one.
            locationManager.getProviders(true).mapNotNull { locationManager.getLastKnownLocation(it) }.maxBy { it.time }
        } catch (e: SecurityException) {
            Timber.d("No location permission")
            null
        }
        // The listener gets null both for a missing permission and for no known location.
        listener.onSuccess(lastLocation)
    }

    override fun getLastNativeLocation(listener: OnSuccessListener<Location>) {
        listener.onSuccess(userLocation)
    }

    /**
     * Asks for driving directions from the device's last location (or the engine's GPS fix) to
     * the destination; the callback runs on the main thread.
     */
    override fun getDirections(destLatLng: LatLng, directionsCallback: LocationDataSource.DirectionsCallback) {
        getLastSystemLocation(OnSuccessListener { systemLocation ->
            val location = userLocation
            val origin = when {
                systemLocation != null -> LatLng(systemLocation.latitude, systemLocation.longitude)
                location.validCore -> LatLng(location.coreLatitude, location.coreLongitude)
                else -> null
            }
            if (origin == null) {
                directionsCallback.onFailure(IllegalStateException("The current location is unknown"))
                return@OnSuccessListener
            }
            // Coordinates go in as plain decimals, for example
            // origin=40.1,-75.2&destination=40.2,-75.1&mode=driving.
            val url = "$DIRECTIONS_URL?origin=${origin.latitude},${origin.longitude}" +
                    "&destination=${destLatLng.latitude},${destLatLng.longitude}&mode=driving"
            apiService.getGoogleDirections(url).enqueue(object : Callback<GDirection> {
                override fun onResponse(call: Call<GDirection>, response: Response<GDirection>) {
                    val direction = response.body()
                    // Retrofit gives a null body for a non-2xx response, so that case is reported
                    // as a failure carrying the status code.
                    if (direction != null) {
                        directionsCallback.onSuccess(direction, origin.latitude, origin.longitude)
                    } else {
                        directionsCallback.onFailure(IOException("Directions failed with code ${response.code()}"))
                    }
                }

                override fun onFailure(call: Call<GDirection>, t: Throwable) {
                    directionsCallback.onFailure(t)
                }
            })
        })
    }

    /**
     * Walking time for a distance in feet, at about three miles an hour.
     */
    override fun getWalkingDuration(walkingDistance: Int): String {
        // The division is in doubles and rounded up, with a floor of one: 500 feet gives 500 / 264
        // ≈ 1.89, so "2 min", and 0 feet gives "1 min".
        val minutes = Math.max(1, Math.ceil(walkingDistance / WALKING_FEET_PER_MINUTE).toInt())
        return "$minutes min"
    }

    override val isInParkingRegion: Boolean
        get() = when (userLocation.region) {
            // Any of the three parking region codes counts; every other region, including an
            // unknown one, does not.
            Location.IPS_REGION_PARKING_LEVEL, Location.IPS_REGION_PARKING_SPOT, Location.IPS_REGION_PARKING_SPOT_OUTDOOR -> true
            else -> false
        }

    override val currentSiteId: Int
        get() = currentSite?.id ?: -1

    /**
     * Miles from the point to the place (a site's geofence centre, a building's or external
     * place's coordinates, else the centre of the place's site), rounded; null when the place has
     * no position.
     */
    override fun getDistance(place: Place, lat: Double, lng: Double): Int? {
        val coordinate = coordinateOf(place) ?: return null
        // The distance is rounded to the nearest mile: 4000 m / 1609.344 ≈ 2.49 gives 2, and
        // anything under about 805 m gives 0.
        return Math.round(Location.distanceInMetersBetween(lat, lng, coordinate.lat, coordinate.lon) / METERS_PER_MILE).toInt()
    }

    /**
     * True when the user is at the site of the place: the engine places them there, or their GPS
     * fix is inside the site's geofence.
     */
    override fun isUserAtSite(placeId: Int): Boolean {
        val site = siteOf(placeId) ?: return false
        // Both sides are Site objects resolved from the database, so their ids can be compared
        // directly.
        if (currentSite?.id == site.id) return true
        val location = userLocation
        // The geofence fallback is tried only when the engine's core location is valid.
        return location.validCore && location.distanceFrom(site.geoFence.center.lat, site.geoFence.center.lon) <= site.geoFence.radius
    }

    override fun isUserAtMappedSite(): Boolean {
        return userLocation.onMappedSite()
    }

    override fun isUserAtMappedSite(placeId: Int): Boolean {
        val site = siteOf(placeId) ?: return false
        // Both must hold: the engine places the user on a mapped site, and that site is the
        // place's.
        return isUserAtMappedSite() && currentSite?.id == site.id
    }

    override val currentSite: Site?
        get() {
            val location = userLocation
            // Null when the engine reports off site, or when no site carries that map id.
            return if (location.isOffSite) null else databaseRepository.getSiteFromMapId(location.siteId)
        }

    /**
     * Decodes the encoded polylines of the first route's steps into one list of points.
     */
    override fun getPolylinePoints(gDirection: GDirection): List<LatLng> {
        val points = mutableListOf<LatLng>()
        // Only the first route is used; its legs' steps are decoded in order and joined, and no
        // route or no legs gives an empty list.
        gDirection.routes.firstOrNull()?.legs?.forEach { leg ->
            leg.steps.forEach { points.addAll(decodePolyline(it.polyline.points)) }
        }
        return points
    }

    override fun setIPSNavMode() {
        // Does nothing when the engine is not running, and the mode is not kept for a later start.
        locationService?.setMode(LocationServiceNative.IPS_MODE_IPS_NAV, 0, 0)
    }

    override fun setIPSNormalMode() {
        locationService?.setMode(LocationServiceNative.IPS_MODE_IPS, 0, 0)
    }

    /**
     * Feeds the engine the site's path capture instead of live sensors, repeating it. A replay
     * already running is kept unless the debug setting forces a restart.
     */
    override fun replayPathCapture(siteId: Int) {
        val service = locationService ?: return
        // Without the forcing setting a running replay is left alone; with it, the replay is
        // stopped and started again from the file.
        if (service.replaying()) {
            if (!SettingsUtil.shouldForcePcapRestart) return
            service.replayStop()
        }
        val pcapPath = pcapsRepository.getPcapFilePath(siteId, appConfigRepository.currentManifestPath)
        // With no capture file for the site, the engine keeps its live sensors.
        if (File(pcapPath).isFile) {
            service.replayStart(pcapPath, true)
        } else {
            Timber.d("No path capture at $pcapPath")
        }
    }

    // Engine callbacks, on the engine's thread

    override fun OnLocationEvent(location: Location) {
        // The previous snapshot is read before it is replaced so the transitions below can be
        // detected.
        val previous = userLocation
        userLocation = location
        val eventBus = EventBus.getDefault()
        eventBus.post(LocationUpdateEvent(location))
        // The event carries true when the user has just arrived on site and false when they have
        // left.
        if (previous.isOffSite != location.isOffSite) {
            eventBus.post(OffsiteOnsiteEvent(!location.isOffSite))
        }
        // Posted when either the region or validIPS changes, but the event carries only validIPS.
        if (previous.region != location.region || previous.validIPS != location.validIPS) {
            eventBus.post(IpsRegionEvent(location.validIPS))
        }
    }

    override fun OnHeadingEvent(timeStampMs: Long, xMsq: Float, yMsq: Float) {}

    override fun OnStepEvent(timeStampMs: Long) {}

    override fun OnParticleEvent(timeStampMs: Long, data: FloatArray) {}

    override fun OnFusedHeadingEvent(timeStampMs: Long, xMsq: Float, yMsq: Float) {}

    override fun onLocationDebugEvent(timeStampMs: Long, eventType: Int, data: FloatArray) {}

    /**
     * The engine asks for its sensor feeds: BLE scans and GPS fixes at a low, medium or high rate.
     */
    override fun onIpsCmdEvent(cmd: Int) {
        // Commands not listed below are only logged.
        Timber.d("IPS command $cmd")
        when (cmd) {
            LocationServiceNative.IPS_CMD_BLE_START -> startBle()
            LocationServiceNative.IPS_CMD_BLE_STOP -> stopBle()
            // Low uses the passive provider every 10 s, medium the network provider every 5 s,
            // high GPS every second; each start replaces the listener of the one before.
            LocationServiceNative.IPS_CMD_CORE_START_LOW -> startCoreUpdates(LocationManager.PASSIVE_PROVIDER, 10000L)
            LocationServiceNative.IPS_CMD_CORE_START_MED -> startCoreUpdates(LocationManager.NETWORK_PROVIDER, 5000L)
            LocationServiceNative.IPS_CMD_CORE_START_HIGH -> startCoreUpdates(LocationManager.GPS_PROVIDER, 1000L)
            LocationServiceNative.IPS_CMD_CORE_STOP -> stopCoreUpdates()
        }
    }

    override fun onAnalyticEvent(cmd: Int, data: String) {
        // The command and the raw stats string are tracked without parsing.
        AnalyticsManager.track(context, "IpsStats", mapOf("cmd" to cmd, "stats" to data))
    }

    // BLE scanner callbacks

    override fun onBleScanResults(timeStamp: Long, bleScanResults: List<BleScanResult>) {
        // Each result as timestamp, mac (8 bytes each), rssi (4), frequency and battery (2 each), little-endian.
        val buffer = ByteBuffer.allocate(bleScanResults.size * 24).order(ByteOrder.LITTLE_ENDIAN)
        // The puts write exactly 24 bytes per result, the size allocated above, so 3 results fill
        // a 72-byte array; changing a field's width means changing the allocation too.
        bleScanResults.forEach {
            buffer.putLong(it.timestamp).putLong(it.macAddress).putInt(it.rssi).putShort(it.frequency).putShort(it.batteryVoltage)
        }
        // The whole backing array is passed, and it holds nothing beyond the results; readings are
        // dropped once the engine is stopped.
        locationService?.updateBleScanResults(timeStamp, buffer.array())
    }

    override fun onFirstBleScanResult(timeStamp: Long, macAddress: Long, freq: Int, rssi: Int) {
        // Only the wall-clock time and the scan's timestamp are passed on; the address, frequency
        // and RSSI are not.
        locationService?.firstBleScan(System.currentTimeMillis(), timeStamp, 1, 1)
    }

    @Synchronized
    private fun startBle() {
        // At most one sensor at a time, and devices not allowed by the config never scan.
        if (bleSensor != null || !isBleAllowed()) return
        val sensor = BleSensor.getSensorManager()
        // A sensor that fails to initialize is quit and never stored, so the next start command
        // tries again.
        if (sensor.initialize(context)) {
            sensor.addListener(this)
            sensor.startBle()
            bleSensor = sensor
        } else {
            sensor.quit()
        }
    }

    @Synchronized
    private fun stopBle() {
        // The stop is asked for before the listener is removed and the sensor quit, so no results
        // arrive after this.
        bleSensor?.let {
            it.stopBle()
            it.removeListener(this)
            // quitSafely still runs the stop posted just above.
            it.quitSafely()
        }
        bleSensor = null
    }

    @Synchronized
    private fun startCoreUpdates(provider: String, minTimeMs: Long) {
        // The previous listener is removed first, so changing rate never leaves two registered.
        stopCoreUpdates()
        val listener = object : android.location.LocationListener {
            override fun onLocationChanged(location: android.location.Location) {
                // Each Android location is forwarded with the time it was received as well as its
                // own time.
                locationService?.updateCoreLocation(System.currentTimeMillis(), location.latitude, location.longitude,
                        location.accuracy, location.bearing, location.speed, location.time)
            }

            override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}

            override fun onProviderEnabled(provider: String) {}

            override fun onProviderDisabled(provider: String) {}
        }
        try {
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // A minimum distance of 0 means updates are limited by time alone; the main looper
            // delivers them on the main thread.
            locationManager.requestLocationUpdates(provider, minTimeMs, 0f, listener, Looper.getMainLooper())
            // Stored only after registering succeeded, so stopCoreUpdates never removes a listener
            // that was not registered.
            coreLocationListener = listener
        } catch (e: Exception) {
            // No permission, or the provider is missing on this device.
            Timber.d("Location updates from $provider unavailable: ${e.message}")
        }
    }

    @Synchronized
    private fun stopCoreUpdates() {
        coreLocationListener?.let {
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            locationManager.removeUpdates(it)
        }
        coreLocationListener = null
    }

    /**
     * A device on the white list, or on no black list when there is no white list, may scan.
     */
    private fun isBleAllowed(): Boolean {
        val lists = appConfigRepository.config.androidEnableBle
        // A non-empty white list allows only its devices; otherwise every device is allowed except
        // those on the black list, and with both lists empty every device may scan.
        return if (lists.whiteList.isNotEmpty()) lists.whiteList.any { isThisDevice(it) } else lists.blackList.none { isThisDevice(it) }
    }

    private fun isThisDevice(device: BleDevice): Boolean {
        // Manufacturer and model must match, ignoring case; a blank hardware entry matches any
        // hardware.
        return device.manufacturer.equals(Build.MANUFACTURER, true) &&
                device.model.equals(Build.MODEL, true) &&
                (device.hardware.isBlank() || device.hardware.equals(Build.HARDWARE, true))
    }

    private fun siteOf(placeId: Int): Site? {
        val place = databaseRepository.getPlace(placeId) ?: return null
        // A Site is its own site; otherwise the site of the place's map location, falling back to
        // the place's siteId when there is no map location or no site has that map id.
        if (place is Site) return place
        return place.mapLocation?.let { databaseRepository.getSiteFromMapId(it.mapSiteId) } ?: databaseRepository.getSite(place.siteId)
    }

    private fun coordinateOf(place: Place): GeoCoordinate? {
        // Sites, buildings and external places carry their own coordinates; any other place uses
        // its site's centre, or null when it has no site.
        return when (place) {
            is Site -> place.geoFence.center
            is SiteBuilding -> place.displayCoordinates
            is ExternalPlace -> place.destinationCoordinates
            else -> siteOf(place.id)?.geoFence?.center
        }
    }

    /**
     * Google's encoded polyline format: each coordinate is a zig-zag encoded delta in 1e-5
     * degrees, written in 5-bit chunks offset by 63.
     */
    private fun decodePolyline(encoded: String): List<LatLng> {
        val points = mutableListOf<LatLng>()
        var index = 0
        var lat = 0
        var lng = 0
        // Each point is a latitude then a longitude delta, added to the running totals, so every
        // point is relative to the one before.
        while (index < encoded.length) {
            for (coordinate in 0..1) {
                var result = 0
                var shift = 0
                var chunk: Int
                do {
                    // Subtracting 63 gives a 6-bit value whose 0x20 bit says more chunks follow,
                    // low bits first: '_' (95) gives 32, which adds no data and continues.
                    chunk = encoded[index++].toInt() - 63
                    result = result or ((chunk and 0x1f) shl shift)
                    shift += 5
                } while (chunk >= 0x20)
                // Odd values are negative: 3 becomes -2, and 4 becomes 2.
                val delta = if (result and 1 != 0) (result shr 1).inv() else result shr 1
                if (coordinate == 0) lat += delta else lng += delta
            }
            // Totals are in 1e-5 degrees: 3850000 becomes 38.5.
            points.add(LatLng(lat / 1e5, lng / 1e5))
        }
        return points
    }
}
