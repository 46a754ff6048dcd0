// A plain stand-in for the native map renderer (libgomap): no drawing; reports maps as loaded.
package com.prinelio.stubs;

import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import com.prinelio.map.MapViewNative;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stands in for the renderer behind MapViewNative's native methods. It draws nothing. Setup
 * succeeds, each map gets a handle, every showmap* call is answered with MAPEVENT_MAP_LOADED,
 * showing a POI requests its label, a drag reports a camera move, and the camera sits at the last
 * shown x, y. Natives not written here keep Robolectric's default (do nothing, return 0/null).
 * A run hands in what taps and navigation would produce with tapPoi and navEvent. It extends the
 * GL surface stand-in, as Robolectric wants a view's shadow to extend its superclass's shadow.
 */
@Implements(value = MapViewNative.class, isInAndroidSdk = false)
public class ShadowMapViewNative extends ShadowGLSurface {

    // The view whose renderer was set up last: callbacks fed by a run go to it
    private static volatile ShadowMapViewNative current;

    @RealObject private MapViewNative view;
    // The WeakReference handed to native_setup, passed back with every callback
    private volatile Object viewRef;
    private final Map<String, Long> mapHandles = new HashMap<>();
    private volatile float cameraX;
    private volatile float cameraY;

    @Implementation
    protected boolean native_setup(Object mapview, int mapDataVersion, String sdkDataPath, float pixelDensityScale) {
        viewRef = mapview;
        ReflectionHelpers.setField(view, "nativeHandle", 1L);
        current = this;
        return true;
    }

    @Implementation
    protected void native_destroy() {
        ReflectionHelpers.setField(view, "nativeHandle", 0L);
        viewRef = null;
        if (current == this) current = null;
    }

    @Implementation
    protected long native_loadmap(int site, int building, int floor, boolean plan) {
        String key = site + "/" + building + "/" + floor;
        Long handle = mapHandles.get(key);
        if (handle == null) {
            handle = (long) mapHandles.size() + 1;
            mapHandles.put(key, handle);
        }
        return handle;
    }

    @Implementation
    protected void native_showmap(int site, int building, int floor, boolean noTween) {
        mapLoaded(site, building, floor);
    }

    @Implementation
    protected void native_showmapofpoi(int site, int building, int floor, boolean noTween) {
        mapLoaded(site, building, floor);
    }

    @Implementation
    protected void native_showmapofxy(int site, int building, int floor, float x, float y) {
        cameraX = x;
        cameraY = y;
        mapLoaded(site, building, floor);
    }

    @Implementation
    protected void native_showpoi(int site, int building, int floor, String poiId) {
        // site -1 and an empty id clear the selection: no label is needed then
        if (site < 0 || poiId == null || poiId.isEmpty() || viewRef == null) return;
        ReflectionHelpers.callStaticMethod(MapViewNative.class, "getMapLabel",
                from(Object.class, viewRef), from(int.class, site), from(int.class, building),
                from(int.class, floor), from(String.class, poiId));
    }

    @Implementation
    protected void native_touch_drag_to(float x, float y) {
        if (viewRef == null) return;
        mapEvent(MapViewNative.MAPEVENT_CAMERA_MOVED, 0, 0, 0, 0, false);
    }

    @Implementation
    protected float[] native_getcamera_viewstate() {
        // x, y, z, scale, rotation x/y/z, alpha
        return new float[] {cameraX, cameraY, 0f, 1f, 0f, 0f, 0f, 1f};
    }

    private void mapLoaded(int site, int building, int floor) {
        if (viewRef == null) return;
        long handle = native_loadmap(site, building, floor, true);
        mapEvent(MapViewNative.MAPEVENT_MAP_LOADED, site, building, floor, handle, true);
    }

    private void mapEvent(int type, float d1, float d2, float d3, long mapHandle, boolean isPlan) {
        ReflectionHelpers.callStaticMethod(MapViewNative.class, "mapEvent",
                from(Object.class, viewRef), from(int.class, type), from(float.class, d1),
                from(float.class, d2), from(float.class, d3), from(long.class, mapHandle),
                from(boolean.class, isPlan));
    }

    /** Hands the app a navigation event (NAV_* code, data, text) on the GL thread, as the renderer does. */
    public static void navEvent(long event, long data1, long data2, long data3, long data4, String text) {
        onGlThread("navEvent", from(long.class, event), from(long.class, data1), from(long.class, data2),
                from(long.class, data3), from(long.class, data4), from(String.class, text));
    }

    /** Hands the app a user's tap on a POI (site -1 and a null key deselect), on the GL thread. */
    public static void tapPoi(int site, int building, int floor, String key) {
        onGlThread("poiSelected", from(int.class, site), from(int.class, building),
                from(int.class, floor), from(String.class, key));
    }

    private static void onGlThread(final String callback, final ClassParameter<?>... args) {
        final ShadowMapViewNative renderer = current;
        if (renderer == null) throw new IllegalStateException("no map view has been set up");
        final Object ref = renderer.viewRef;
        renderer.view.queueEvent(new Runnable() {
            @Override
            public void run() {
                ClassParameter<?>[] all = new ClassParameter<?>[args.length + 1];
                all[0] = from(Object.class, ref);
                System.arraycopy(args, 0, all, 1, args.length);
                ReflectionHelpers.callStaticMethod(MapViewNative.class, callback, all);
            }
        });
    }
}
