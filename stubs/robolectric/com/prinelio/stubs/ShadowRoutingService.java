// A plain stand-in for the routing engine (libgoroute): sets up, then finds no route and no place.
package com.prinelio.stubs;

import com.prinelio.map.PlaceMapId;
import com.prinelio.map.RoutingService;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the routing engine behind RoutingService's native methods. Setup succeeds; it
 * holds no route graph, so every query answers null, which RoutingService reads as "no route"
 * ({-1, -1}) or "not found".
 */
@Implements(value = RoutingService.class, isInAndroidSdk = false)
public class ShadowRoutingService {

    // The static block only logs and loads the engine's libraries. It is skipped because
    // Robolectric cannot run the Kotlin companion's constructor it starts with: that constructor
    // takes kotlin.jvm.internal.DefaultConstructorMarker, which is not public in kotlin-stdlib 1.3.
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected boolean native_setup(Object thiz, int version, String sitePath) {
        return true;
    }

    @Implementation
    protected double[] native_get_geoforpoi(int site, int building, int floor, String key) {
        return null;
    }

    @Implementation
    protected PlaceMapId native_get_nearestparking(int site, int building, int floor, float x, float y) {
        return null;
    }

    @Implementation
    protected double[] native_get_distancetopoi(int locBuilding, int locFloor, float locX, float locY,
                                                int site, int building, int floor, String key) {
        return null;
    }
}
