// A plain stand-in for the indoor-positioning engine (libgoips): computes no position; a run feeds it fixes.
package com.prinelio.stubs;

import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import com.prinelio.ips.Location;
import com.prinelio.ips.LocationServiceNative;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stands in for the positioning engine behind LocationServiceNative's native methods. It computes
 * no position and reads no capture files. Setup succeeds, start and stop switch it on and off, and
 * starting or stopping the sensors asks the app to start or stop the configured BLE and GPS feeds
 * (IPS_CMD_* events), whose data it then ignores.
 * While it runs, a run feeds it fixes and region events (fix, region), which it reports through
 * the engine's own callbacks (geoUpdate, ipsUpdate), on the caller's thread. Natives not written
 * here keep Robolectric's default (do nothing, return false).
 */
@Implements(value = LocationServiceNative.class, isInAndroidSdk = false)
public class ShadowLocationServiceNative {

    // The service whose engine was set up last: fixes fed by a run go to it
    private static volatile ShadowLocationServiceNative current;

    // The WeakReference handed to native_setup, passed back with every callback
    private Object serviceRef;
    private boolean running;
    // Sensor flags from configure_sensors, asked for when the sensors start
    private int sensors;
    // Last reported position; accuracy -1 means no valid indoor fix
    private int siteId = -1;
    private int buildingId;
    private int floorId;
    private float x;
    private float y;
    private float accuracy = -1;
    private int region = Location.IPS_REGION_UNKNOWN;

    @Implementation
    protected boolean native_setup(Object ref, int logLevel, String loggerOptions) {
        serviceRef = ref;
        current = this;
        return true;
    }

    @Implementation
    protected void native_destroy() {
        running = false;
        serviceRef = null;
        if (current == this) current = null;
    }

    @Implementation
    protected boolean native_locservice_start() {
        running = true;
        return true;
    }

    @Implementation
    protected void native_locservice_stop() {
        running = false;
    }

    @Implementation
    protected boolean native_locservice_configure_sensors(int sensors, String path) {
        this.sensors = sensors;
        return true;
    }

    @Implementation
    protected boolean native_locservice_start_sensors() {
        // Asks the app for the configured feeds, as the engine does: BLE scans and GPS fixes
        if ((sensors & LocationServiceNative.BLE) != 0) command(LocationServiceNative.IPS_CMD_BLE_START);
        if ((sensors & LocationServiceNative.CORE_HIGH) != 0) command(LocationServiceNative.IPS_CMD_CORE_START_HIGH);
        else if ((sensors & LocationServiceNative.CORE_MED) != 0) command(LocationServiceNative.IPS_CMD_CORE_START_MED);
        else if ((sensors & LocationServiceNative.CORE_LOW) != 0) command(LocationServiceNative.IPS_CMD_CORE_START_LOW);
        return true;
    }

    @Implementation
    protected void native_locservice_stop_sensors() {
        if ((sensors & LocationServiceNative.BLE) != 0) command(LocationServiceNative.IPS_CMD_BLE_STOP);
        if ((sensors & (LocationServiceNative.CORE_LOW | LocationServiceNative.CORE_MED | LocationServiceNative.CORE_HIGH)) != 0) {
            command(LocationServiceNative.IPS_CMD_CORE_STOP);
        }
    }

    private void command(int cmd) {
        if (serviceRef == null) return;
        ReflectionHelpers.callStaticMethod(LocationServiceNative.class, "ipsEvent",
                from(Object.class, serviceRef), from(long.class, ShadowSystem.currentTimeMillis()),
                from(int.class, LocationServiceNative.IPS_EVENT_CMD), from(float.class, (float) cmd),
                from(float.class, 0f), from(String.class, null));
    }

    /**
     * Feeds one fix: the outdoor position (latitude, longitude) first, then the indoor one, both
     * with the given accuracy (negative: no fix). Returns false, delivering nothing, while the
     * engine is not set up and started.
     */
    public static synchronized boolean fix(int site, int building, int floor, float x, float y,
                                           double latitude, double longitude, float accuracy) {
        ShadowLocationServiceNative engine = current;
        if (engine == null || !engine.running) return false;
        engine.siteId = site;
        engine.buildingId = building;
        engine.floorId = floor;
        engine.x = x;
        engine.y = y;
        engine.accuracy = accuracy;
        ReflectionHelpers.callStaticMethod(LocationServiceNative.class, "geoUpdate",
                from(Object.class, engine.serviceRef), from(long.class, ShadowSystem.currentTimeMillis()),
                from(double.class, latitude), from(double.class, longitude), from(float.class, accuracy),
                from(float.class, 0f), from(long.class, 0L));
        engine.reportPosition();
        return true;
    }

    /**
     * Feeds a region event: the user is now in the given Location.IPS_REGION_* of the site (-1:
     * off site). The indoor position is kept on the same site and dropped on another. Returns
     * false, delivering nothing, while the engine is not set up and started.
     */
    public static synchronized boolean region(int site, int region) {
        ShadowLocationServiceNative engine = current;
        if (engine == null || !engine.running) return false;
        if (site != engine.siteId) engine.accuracy = -1;
        engine.siteId = site;
        engine.region = region;
        engine.reportPosition();
        return true;
    }

    private void reportPosition() {
        ReflectionHelpers.callStaticMethod(LocationServiceNative.class, "ipsUpdate",
                from(Object.class, serviceRef), from(long.class, ShadowSystem.currentTimeMillis()),
                from(int.class, LocationServiceNative.IPS_EVENT_LOCATION), from(float.class, x),
                from(float.class, y), from(int.class, siteId), from(int.class, buildingId),
                from(int.class, floorId), from(int.class, region), from(float.class, accuracy),
                from(float.class, 0f));
    }
}
