/*
 * Bridges Java callers to a native indoor-positioning library named goips. The static block loads
 * the platform's native libraries and runs a one-time native init. After an instance calls
 * initialize, which hands native code a weak reference to itself, the public methods forward
 * configuration, control and sensor data to native functions. Native code reports back through the
 * private static callbacks, which route to the handle methods. Those methods build a new Location
 * that merges the latest indoor fields with the latest core fields, store it in lastLocation, and
 * pass it to every registered listener.
 */
package com.prinelio.ips;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The configuration and control wrappers call native code whether or not initialize has run. The
 * five sensor-feed methods (core, first BLE scan, BLE, GTS and step data) silently drop their
 * input until initialize succeeds.
 */
public class LocationServiceNative {

    private static final Logger LOG = LoggerFactory.getLogger(LocationServiceNative.class);

    static {
        // Only the name prefix picks the branch. An os.name matching none of the three prefixes,
        // or a Windows arch other than amd64 or x86_64, loads no library here.
        String name = System.getProperty("os.name");
        String arch = System.getProperty("os.arch");
        String version = System.getProperty("os.version");
        LOG.debug("os.name = {}, os.arch = {}, os.version = {}", name,arch, version);
        if (name.startsWith("Mac OS")) {
            LOG.debug("Loading goips 64-bit MacOSX library");
            System.loadLibrary("goips");
        } else if (name.startsWith("Windows")) {
            if (arch.equals("x86")) {
                LOG.error("Error loading goips, 32-bit not supported");
            } else if (arch.equals("amd64") || arch.equals("x86_64")) {
                LOG.debug("Loading goips 64-bit Windows DLL");
                // pthreadVC2 is loaded before goips, so it is already in the process when goips is
                // loaded. The Linux branch does the same with c++_shared.
                System.loadLibrary("pthreadVC2");
                System.loadLibrary("goips");
            }
        } else if (name.startsWith("Linux")) {
            LOG.debug("Loading goips Android library");
            System.loadLibrary("c++_shared");
            System.loadLibrary("goips");
        }

        // This runs once per class load, after the libraries above and before any instance exists.
        // If it throws an Error, the class fails to initialize and every later use of it throws
        // NoClassDefFoundError.
        native_init();
    }

    /**
     * Holds the most recent merged location. Each update replaces it with a new object rather than
     * editing it, so a Location already given to listeners is not changed by this class
     * afterwards.
     */
    private Location lastLocation;
    /**
     * Becomes true only after native_setup succeeds, and false again after release. The
     * sensor-feed methods check it before calling native code.
     */
    private boolean isInitialized;
    /**
     * Dispatch loops iterate this list directly. Duplicates are allowed: adding one listener twice
     * delivers each event to it twice, and a single remove drops only one copy.
     */
    private List<LocationListener> listeners;

    /**
     * The seeded location has both valid flags false. The first core update therefore uses
     * provider "CORE", and the first IPS update carries no core fields forward.
     */
    public LocationServiceNative() {
        listeners = new CopyOnWriteArrayList<LocationListener>();
        lastLocation = new Location("IPS");
        lastLocation.validCore = false;
        lastLocation.validIPS = false;
        lastLocation.siteId = -1;
        lastLocation.region = Location.IPS_REGION_UNKNOWN;
        lastLocation.timeStamp = 0;
        lastLocation.coreTimeStamp = 0;
        isInitialized = false;
    }

    /**
     * native_destroy is called even if initialize never ran. Listeners are kept here, but the next
     * successful initialize clears them.
     */
    public void release() {
        native_destroy();
        isInitialized = false;
    }

    /**
     * A listener added before initialize is dropped when initialize succeeds (see the clear
     * below), so it should be added afterwards.
     */
    public void addListener(LocationListener l) {
        listeners.add(l);
    }

    public void removeListener(LocationListener l) {
        listeners.remove(l);
    }

    /**
     * Forwarded even before initialize; the meaning of each key is defined on the native side.
     */
    public void setInfo(int key, String value) {
        native_set_info(key, value);
    }

    public boolean isInitialized() {
        return isInitialized;
    }

    public boolean initialize(int logLevel, String loggerOptions) {
        // returns true if we were already initialized
        // A second call returns true without calling native_setup again, so new logLevel or
        // loggerOptions are ignored until release.
        if (isInitialized) {
            return true;
        }

        LOG.debug("Initializing LocationServiceNative");

        // Native code gets only a weak reference, so holding it from native does not keep this
        // object alive. The static callbacks below drop events once it has been collected.
        // On failure, isInitialized stays false and the call throws, so a later initialize will
        // retry native_setup.
        if (!native_setup(new WeakReference<LocationServiceNative>(this), logLevel, loggerOptions)) {
            throw new RuntimeException("Unable to configure LocationServiceNative");
        }

        // The clear runs only on successful setup. Listeners registered earlier, including any
        // left from before a release, are dropped, and only listeners added after this point
        // receive events.
        listeners.clear();
        isInitialized = true;

        return true;
    }

    /**
     * This wrapper returns nothing, so the boolean from the native call does not reach callers.
     * The same holds for replayStart, start, configureBle, configureEngines, startEngines,
     * configureSensors and startSensors.
     */
    public void setMode(int mode, int direction, int scan5sec) {
        native_locservice_setmode(mode, direction, scan5sec);
    }


    public void replayStart(String pcapFileName, boolean autoRepeat) {
        native_locservice_replaystart(pcapFileName, autoRepeat);
    }

    public void replayStop() {
        native_locservice_replaystop();
    }

    /**
     * Reports the native replay state directly; nothing is cached on the Java side.
     */
    public boolean replaying() {
        return native_locservice_replaying();
    }


    public void start() {
        native_locservice_start();
    }

    public void stop() {
        native_locservice_stop();
    }

    /**
     * Passes the caller's tick in milliseconds straight through to native code.
     */
    public void update(int tickMs) {
        native_locservice_update(tickMs);
    }

    /**
     * The a and b arguments arrive on the native side as xiSize and etaSize. isRegionEllipse
     * selects the shape that native code builds from them.
     */
    public void addSiteRegion(int siteId, boolean isRegionActive, boolean isRegionEllipse, double x, double y, float a, float b) {
        native_locservice_add_siteregion(siteId, isRegionActive, isRegionEllipse, x, y, a, b);
    }

    public void addSiteFiducial(int siteId, double x, double y, float xi, float eta) {
        native_locservice_add_sitefiducial(siteId, x, y, xi, eta);
    }

    public void removeSiteRegion(int siteId) {
        native_locservice_remove_siteregion(siteId);
    }

    public void removeAllSiteRegions() {
        native_locservice_removeall_siteregions();
    }

    public void configureBle(float period, float window) {
        native_locservice_configure_ble(period, window);
    }

    /**
     * The period is passed as an event limit to native code; this wrapper does not check it for
     * zero or negative values.
     */
    public void enableLocationEvents(int period_ms) {
        native_locservice_set_location_event_limit(period_ms);
    }

    public void enableBeaconEvents(int period_ms) {
        native_locservice_set_beacon_event_limit(period_ms);
    }

    public void setSiteId(int siteId) {
        native_locservice_set_siteid(siteId);
    }

    /**
     * The IPS_EVENT_* constants are distinct bits, so several can be OR-ed into one int. For
     * example, IPS_EVENT_FUSED | IPS_EVENT_HEADING gives 4 | 32 = 36.
     */
    public void setEventMask(int mask) {
        native_locservice_set_eventmask(mask);
    }

    /**
     * The IPS_ENGINE_* constants are bits. IPS_ENGINE_BLE | IPS_ENGINE_FUSION gives 1 | 4 = 5,
     * while IPS_ENGINE_NONE is 0.
     */
    public void configureEngines(int engines) {
        native_locservice_configure_engines(engines);
    }

    public void startEngines() {
        native_locservice_start_engines();
    }

    public void stopEngines() {
        native_locservice_stop_engines();
    }

    /**
     * The sensor constants at the end of the class are single bits; ACCELEROMETER | GYROSCOPE
     * gives 1 | 4 = 5.
     */
    public void configureSensors(int sensors, String path) {
        native_locservice_configure_sensors(sensors, path);
    }

    public void startSensors() {
        native_locservice_start_sensors();
    }

    public void stopSensors() {
        native_locservice_stop_sensors();
    }

    /**
     * This is the only capture or control wrapper that returns the native result to the caller.
     */
    public boolean startCapture(String path, int type) {
        return native_locservice_start_capture(path, type);
    }

    public void stopCapture() {
        native_locservice_stop_capture();
    }

    public void requestRadioMap(int siteId, int buildingId) {
        native_request_radiomap(siteId, buildingId);
    }

    /**
     * Calls made before initialize succeeds, or after release, are discarded without any error.
     * speed is sent to native code, but it has no counterpart in the Location built here.
     */
    public void updateCoreLocation(long timeStamp,
                                   double latitude,
                                   double longitude,
                                   float accuracy,
                                   float bearing,
                                   float speed,
                                   long coreTimeStamp) {
        if (isInitialized) {
            native_core_data(timeStamp, latitude, longitude, accuracy, bearing, speed, coreTimeStamp);
        }
    }

    public void firstBleScan(long localTimeMs, long scanResultTime, int numResults, int numVersion) {
        if (isInitialized) {
            native_first_ble_data(localTimeMs, scanResultTime, numResults, numVersion);
        }
    }

    /**
     * The byte array goes to native code as given; this class does not read, check or copy it.
     */
    public void updateBleScanResults(long localTimeMs, byte[] scanResults) {
        if (isInitialized) {
            native_ble_data(localTimeMs, scanResults);
        }
    }

    public void updateGtsResults(long timeStampMs, float pressureHPa) {
        if (isInitialized) {
            native_gts_data(timeStampMs, pressureHPa);
        }
    }

    public void updateStepResults(long localTimeMs, int stepType, float stepLength, float heading) {
        if (isInitialized) {
            native_step_data(localTimeMs, stepType, stepLength, heading);
        }
    }


    // called from native code
    private static void ipsEvent(Object ref,
                                 long timeStampMs,
                                 int eventType,
                                 float x,
                                 float y,
                                 String obj) {
        // Native code calls these four static methods, so their names and parameter lists must
        // match what it looks up. ref is the object given to native_setup. If ref is anything
        // other than a WeakReference, the cast throws ClassCastException.
        LocationServiceNative s = (LocationServiceNative) ((WeakReference) ref).get();
        if (s == null) return; // weak reference
        s.handleIpsEvent(timeStampMs, eventType, x, y, obj);
    }

    private static void ipsUpdate(Object ref,
                                  long timeStampMs,
                                  int eventType,
                                  float x,
                                  float y,
                                  int siteId,
                                  int buildingId,
                                  int floorId,
                                  int region,
                                  float accuracy,
                                  float bearing) {
        // accuracy and bearing arrive in handleLocationUpdate as accuracyMsq and siteHeading.
        LocationServiceNative s = (LocationServiceNative) ((WeakReference) ref).get();
        if (s == null) return; // weak reference
        s.handleLocationUpdate(timeStampMs, eventType, x, y, siteId, buildingId, floorId, region, accuracy, bearing);
    }

    private static void geoUpdate(Object ref,
                                  long timeStampMs,
                                  double latitude,
                                  double longitude,
                                  float accuracy,
                                  float bearing,
                                  long streamId) {
        // Core fixes from native code take this path. The merge happens in handleCoreUpdate, not
        // here.
        LocationServiceNative s = (LocationServiceNative) ((WeakReference) ref).get();
        if (s == null) return; // weak reference
        s.handleCoreUpdate(timeStampMs, latitude, longitude, accuracy, bearing, streamId);
    }

    private static void ipsDebug(Object ref,
                                 long timeStampMs,
                                 int eventType,
                                 float v1,
                                 float[] debugData) {
        // v1 is forwarded here, but handleDebugEvent does not pass it on to listeners.
        LocationServiceNative s = (LocationServiceNative) ((WeakReference) ref).get();
        if (s == null) return; // weak reference
        s.handleDebugEvent(timeStampMs, eventType, v1, debugData);
    }

    // callbacks from native code
    public void handleLocationUpdate(long timeStampMs,
                                     int eventType,
                                     float x,
                                     float y,
                                     int siteId,
                                     int buildingId,
                                     int floorId,
                                     int region,
                                     float accuracyMsq,
                                     float siteHeading) {
        // Only four event types produce a location. FUSED and LOCATION both use provider "IPS",
        // BLE uses "BLE" and CORE_XY uses "CXY". Any other type, such as IPS_EVENT_GEO (1), leaves
        // lastLocation unchanged and notifies no one. For example, eventType 4 matches
        // IPS_EVENT_FUSED.
        switch (eventType) {
            case LocationServiceNative.IPS_EVENT_FUSED:
                updateLocation("IPS", timeStampMs, x, y, siteId, buildingId, floorId, region, accuracyMsq, siteHeading);
                break;
            case LocationServiceNative.IPS_EVENT_BLE:
                updateLocation("BLE", timeStampMs, x, y, siteId, buildingId, floorId, region, accuracyMsq, siteHeading);
                break;
            case LocationServiceNative.IPS_EVENT_LOCATION:
                updateLocation("IPS", timeStampMs, x, y, siteId, buildingId, floorId, region, accuracyMsq, siteHeading);
                break;
            case LocationServiceNative.IPS_EVENT_CORE_XY:
                updateLocation("CXY", timeStampMs, x, y, siteId, buildingId, floorId, region, accuracyMsq, siteHeading);
                break;
        }
    }

    public void handleDebugEvent(long timeStampMs,
                                 int eventType,
                                 float v1,
                                 float[] debugData) {

        // Only the particle and BLE debug types reach listeners; every other type, such as
        // IPS_EVENT_FUSED_DEBUG, is ignored. The debugData array is passed on as received.
        if (eventType == LocationServiceNative.IPS_EVENT_PARTICLES) {
            // Each dispatch iterates a snapshot of the listeners, so a listener added or removed
            // meanwhile, from a callback or another thread, takes effect from the next event.
            // Callbacks run on whatever thread native code calls from.
            for (LocationListener l : listeners) {
                l.OnParticleEvent(timeStampMs, debugData);
            }
        } else if (eventType == LocationServiceNative.IPS_EVENT_BLE_DEBUG) {
            for (LocationListener l : listeners) {
                // eventType is always IPS_EVENT_BLE_DEBUG (1 << 29) here, because this branch
                // handles no other value.
                l.onLocationDebugEvent(timeStampMs, eventType, debugData);
            }
        }
    }

    public void handleIpsEvent(long timeStampMs, int eventType, float v1, float v2, String obj) {

        // Event types other than HEADING and CMD are ignored. For HEADING, v1 and v2 go to the
        // listener as its xMsq and yMsq arguments.
        switch (eventType) {
            case LocationServiceNative.IPS_EVENT_HEADING:
                for (LocationListener l : listeners) {
                    l.OnHeadingEvent(timeStampMs, v1, v2);
                }
                break;

            case LocationServiceNative.IPS_EVENT_CMD:
                // handle cmd
                // for the location stats command, we are passed the stats as the obj parameter
                int cmd = (int)v1;
                // The command number travels as a float and is truncated to an int, so 13.0f
                // becomes 13 and selects the location-stats path. Stats commands with a null obj
                // reach no listener, and they never reach onIpsCmdEvent.
                if (cmd == LocationServiceNative.IPS_CMD_LOC_STATS ||
                    cmd == LocationServiceNative.IPS_CMD_BEACON_STATS) {
                    for (LocationListener l: listeners) {
                        if (obj != null) {
                            l.onAnalyticEvent(cmd, obj);
                        }
                    }
                }
                else {
                    for (LocationListener l : listeners) {
                        l.onIpsCmdEvent(cmd);
                    }
                }
                break;
        }
    }

    public void handleCoreUpdate(long coreTimeStampMs,
                                 double coreLatitude,
                                 double coreLongitude,
                                 float coreAccuracyMsq,
                                 float coreHeading,
                                 long coreStreamId) {

        // At debug level, logs only the position and accuracy of each core fix.
        LOG.debug("handleCoreUpdate: {}, {}, {}", coreLatitude, coreLongitude, coreAccuracyMsq);

        // Generate a new location from the existing IPS location, substituting
        // core info where necessary.
        //
        // In the case where we don't have a previous IPS update yet, the new location is still
        // generated from the core location source.
        //

        String provider = (lastLocation.validIPS) ? lastLocation.provider : "CORE";
        // While the last IPS fix is valid, its provider (IPS, BLE or CXY) is kept, so a core
        // update does not relabel an existing indoor fix.
        Location newLocation = new Location(provider);

        newLocation.coreTimeStamp = coreTimeStampMs;
        // A negative core accuracy marks the core fix as invalid, and its coordinates are then not
        // copied. coreTimeStamp is set above either way; for example, accuracy -1 at time 500
        // gives validCore false and coreTimeStamp 500.
        if (coreAccuracyMsq >= 0) {
            newLocation.coreLatitude = coreLatitude;
            newLocation.coreLongitude = coreLongitude;
            newLocation.coreAccuracy = coreAccuracyMsq;
            newLocation.coreBearing = coreHeading;
            newLocation.validCore = true;
        } else {
            newLocation.validCore = false;
        }

        // copy existing IPS/CORE location info
        newLocation.validIPS = lastLocation.validIPS;
        // siteId, region and timeStamp are copied even when validIPS is false, so site and region
        // information survives core-only updates.
        newLocation.siteId = lastLocation.siteId;
        newLocation.region = lastLocation.region;
        newLocation.timeStamp = lastLocation.timeStamp;

        // copy IPS info if known
        if (lastLocation.validIPS) {
            newLocation.buildingId = lastLocation.buildingId;
            newLocation.floorId = lastLocation.floorId;
            newLocation.x = lastLocation.x;
            newLocation.y = lastLocation.y;
            newLocation.accuracy = lastLocation.accuracy;
            newLocation.heading =  lastLocation.heading;
        }

        // update the current IPS location so it gets
        // picked up by subsequent core updates
        lastLocation = newLocation;

        // notify listeners
        for (LocationListener l : listeners) {
            // Listeners receive the same object that is now lastLocation. Any listener that
            // mutates it changes the base that the next update copies from.
            l.OnLocationEvent(lastLocation);
        }

        return;
    }

    private void updateLocation(String provider,
                                long timeStampMs,
                                float x, float y,
                                int siteId,
                                int buildingId,
                                int floorId,
                                int region,
                                float accuracyMsq,
                                float bearing) {

        // The indoor counterpart of handleCoreUpdate: it takes the new indoor fields from native
        // code and keeps the core fields from lastLocation.
        Location newLocation = new Location(provider);
        newLocation.timeStamp = timeStampMs;
        newLocation.siteId = siteId;
        newLocation.region = region;

        // A negative accuracy marks the indoor fix as invalid, so position, floor, building and
        // heading are not copied. timeStamp, siteId and region above are set either way; for
        // example, accuracy -1 with siteId 7 gives validIPS false and siteId 7.
        if (accuracyMsq >= 0) {
            newLocation.x = x;
            newLocation.y = y;
            newLocation.floorId = floorId;
            newLocation.buildingId = buildingId;
            newLocation.accuracy = accuracyMsq;
            newLocation.heading = bearing;
            newLocation.validIPS = true;
        } else {
            newLocation.validIPS = false;
        }

        // if we have a core location update, copy
        // and added it to the new IPS location update
        newLocation.validCore = lastLocation.validCore;
        // Core fields, including coreTimeStamp, are carried forward only from a valid core fix.
        // After an invalid core fix at time 500, the next indoor update copies validCore false but
        // not the timestamp 500.
        if (lastLocation.validCore) {
            newLocation.coreTimeStamp = lastLocation.coreTimeStamp;
            newLocation.coreLatitude = lastLocation.coreLatitude;
            newLocation.coreLongitude = lastLocation.coreLongitude;
            newLocation.coreAccuracy = lastLocation.coreAccuracy;
            newLocation.coreBearing = lastLocation.coreBearing;
        }


        // Replacing lastLocation here is what lets the next core update reuse these indoor fields.
        lastLocation = newLocation;

        // Listeners run on the calling thread, inside the native callback, before control returns
        // to native code.
        for (LocationListener l : listeners) {
            l.OnLocationEvent(lastLocation);
        }
        return;
    }

    /**
     * This class calls OnLocationEvent for location and core updates, OnHeadingEvent for heading
     * events, OnParticleEvent and onLocationDebugEvent for debug events, and onIpsCmdEvent and
     * onAnalyticEvent for command events.
     */
    public interface LocationListener {
        void OnLocationEvent(Location location);

        /**
         * Receives the v1 and v2 values of an IPS_EVENT_HEADING event unchanged.
         */
        void OnHeadingEvent(long timeStampMs, float xMsq, float yMsq);

        void OnStepEvent(long timeStampMs);

        /**
         * data is the array native code passed in, without a copy made here.
         */
        void OnParticleEvent(long timeStampMs, float[] data);

        void OnFusedHeadingEvent(long timeStampMs, float xMsq, float yMsq);

        void onLocationDebugEvent(long timeStampMs, int eventType, float[] data);

        /**
         * cmd is the truncated float from the event, for any value except 13 and 14.
         */
        void onIpsCmdEvent(int cmd);

        /**
         * cmd is 13 or 14, and data is never null when this is called from this class.
         */
        void onAnalyticEvent(int cmd, String data);

    }

    // native calls
    private static final native void native_init();

    /**
     * Every native method is private, so the public wrappers are the only way in from Java. Their
     * Java names and signatures must match what the native library binds to.
     */
    private final native void native_set_info(int key, String value);

    /**
     * Receives the WeakReference created in initialize. Native code passes that same object back
     * as ref in the static callbacks.
     */
    private final native boolean native_setup(Object m_ips_this, int logLevel, String loggerOptions);

    private final native void native_destroy();

    private final native boolean native_locservice_setmode(int mode, int dir, int scan5s);

    private final native boolean native_locservice_replaystart(String fileName, boolean isRepeat);

    private final native void native_locservice_replaystop();

    private final native boolean native_locservice_replaying();

    private final native boolean native_locservice_start();

    private final native void native_locservice_stop();

    private final native void native_locservice_update(int tickMs);

    /**
     * The last two parameters receive addSiteRegion's a and b.
     */
    private final native void native_locservice_add_siteregion(
            int siteId,
            boolean isRegionActive,
            boolean isRegionEllipse,
            double xOrg,
            double yOrg,
            float xiSize,
            float etaSize);

    private final native void native_locservice_add_sitefiducial(int siteId, double x, double y, float xi, float eta);

    private final native void native_locservice_remove_siteregion(int siteId);

    private final native void native_locservice_removeall_siteregions();

    private final native boolean native_locservice_configure_ble(float period, float window);

    private final native void native_locservice_set_location_event_limit(int period_ms);

    private final native void native_locservice_set_beacon_event_limit(int period_ms);

    private final native void native_locservice_set_siteid(int siteId);

    private final native void native_locservice_set_eventmask(int eventMask);

    private final native boolean native_locservice_configure_engines(int engines);

    private final native boolean native_locservice_start_engines();

    private final native void native_locservice_stop_engines();

    private final native boolean native_locservice_configure_sensors(int sensors, String path);

    private final native boolean native_locservice_start_sensors();

    private final native void native_locservice_stop_sensors();

    private final native boolean native_locservice_start_capture(String path, int type);

    private final native void native_locservice_stop_capture();

    /**
     * Reached only through updateCoreLocation, and only while initialized.
     */
    private final native void native_core_data(long timeStampMs,
                                               double latitude,
                                               double longitude,
                                               float accuracy,
                                               float bearing,
                                               float speed,
                                               long coreTimestamp);

    private final native void native_first_ble_data(long localTimeMs, long scanResultTime, int numResults, int numVersion);

    private final native void native_ble_data(long localTimeMs, byte[] scanResults);

    private final native void native_gts_data(long timeMs, float pHPa);

    private final native void native_step_data(long localTimeMs, int event, float stepLength, float heading);

    private final native void native_request_radiomap(int siteId, int buildingId);

    /**
     * Values for the mode argument of setMode.
     */
    public static final int IPS_MODE_OFF = 0;
    public static final int IPS_MODE_IPS = 1;
    public static final int IPS_MODE_IPS_NAV = 2;

    /**
     * Bit flags for configureEngines; NONE is 0, meaning no bits are set.
     */
    public static final int IPS_ENGINE_NONE = 0;
    public static final int IPS_ENGINE_BLE = (1 << 0);
    public static final int IPS_ENGINE_WIFI = (1 << 1);
    public static final int IPS_ENGINE_FUSION = (1 << 2);

    /**
     * These values double as switch labels in the dispatchers. They are declared out of bit order:
     * FUSED is bit 2 and BLE is bit 1. 1 << 31 makes IPS_EVENT_CMD negative (Integer.MIN_VALUE),
     * which still matches exactly in a switch.
     */
    public static final int IPS_EVENT_NONE = 0;
    public static final int IPS_EVENT_GEO = (1 << 0);
    public static final int IPS_EVENT_REGION = (1 << 3);
    public static final int IPS_EVENT_STEP = (1 << 4);
    public static final int IPS_EVENT_HEADING = (1 << 5);
    public static final int IPS_EVENT_FUSED_GEO = (1 << 6);
    public static final int IPS_EVENT_FUSED_HEADING = (1 << 7);
    public static final int IPS_EVENT_FUSED = (1 << 2);
    public static final int IPS_EVENT_LOCATION = (1 << 8);
    public static final int IPS_EVENT_CORE_XY = (1 << 9);
    public static final int IPS_EVENT_BLE = (1 << 1);
    public static final int IPS_EVENT_FUSED_DEBUG = (1 << 30);
    public static final int IPS_EVENT_CMD = (1 << 31);
    public static final int IPS_EVENT_BLE_DEBUG = (1 << 29);
    public static final int IPS_EVENT_PARTICLES = (1 << 28);
    public static final int IPS_EVENT_BLE_SCAN = (1 << 25);
    public static final int IPS_EVENT_PCAP_EOF = (1 << 26); // end of pcap replay file

    /**
     * A flag value with only the lowest bit set.
     */
    public static final int IPS_FLAG_5SEC_SCAN = 0x01;

    /**
     * Command numbers carried in v1 of an IPS_EVENT_CMD event. 13 and 14 are routed to
     * onAnalyticEvent, and every other number to onIpsCmdEvent.
     */
    public static final int IPS_CMD_SENSOR_START = 1;
    public static final int IPS_CMD_SENSOR_STOP = 2;
    public static final int IPS_CMD_CAPTURE_START = 3;
    public static final int IPS_CMD_CAPTURE_STOP = 4;
    public static final int IPS_CMD_ATTACH_THREAD = 5;
    public static final int IPS_CMD_DETACH_THREAD = 6;
    public static final int IPS_CMD_BLE_START = 7;
    public static final int IPS_CMD_BLE_STOP = 8;
    public static final int IPS_CMD_CORE_START_LOW = 9;
    public static final int IPS_CMD_CORE_START_MED = 10;
    public static final int IPS_CMD_CORE_START_HIGH = 11;
    public static final int IPS_CMD_CORE_STOP = 12;
    public static final int IPS_CMD_LOC_STATS = 13;
    public static final int IPS_CMD_BEACON_STATS = 14;


    /**
     * Bit flags for configureSensors. STEP (bit 6) and WIFI (bit 5) are declared out of order.
     * CORE_LOW, CORE_MED and CORE_HIGH are three separate bits rather than one numeric level.
     */
    public static final int ACCELEROMETER = (1 << 0);
    public static final int MAGNETOMETER = (1 << 1);
    public static final int GYROSCOPE = (1 << 2);
    public static final int ROTATIONVECTOR = (1 << 3);
    public static final int HEADING = (1 << 4);
    public static final int STEP = (1 << 6);
    public static final int WIFI = (1 << 5);
    public static final int BLE = (1 << 7);
    public static final int CORE_LOW = (1 << 8);
    public static final int CORE_MED = (1 << 9);
    public static final int CORE_HIGH = (1 << 10);
    public static final int GTS = (1 << 14);
    public static final int PLAYBACK = (1 << 15);

    // BLE scan window of 1750ms
    public static final int BLE_SCAN_WINDOW_US = 1750000;
    /**
     * The two constants hold the same window in different units: 1750 × 1000 = 1750000. A change
     * to one needs the matching change to the other to keep them equal.
     */
    public static final int BLE_SCAN_WINDOW_MS = 1750;



}
