/*
 * Hosts a natively drawn map inside a GLSurfaceView, acting as its own renderer and EGL config
 * chooser and passing surface, draw and touch events to native methods. Public map operations and
 * touch gestures are wrapped in Runnables queued to the GL thread, where each calls one native
 * method and most then call resumeRendering to draw continuously for a given time. resumeRendering
 * posts a delayed message to mainQueue, and the mainLoop thread returns the view to on-demand
 * drawing once it takes a message and finds the queue empty. Native code calls back through the
 * private static methods with the WeakReference handed to native_setup, and these forward to the
 * single registered listener. configure must run before the surface is created, because
 * onSurfaceCreated passes its values to native_setup.
 */
package com.prinelio.map;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.prinelio.map.util.MapMessage;
import com.prinelio.map.util.MapMessageQueue;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
GL view which wraps native code
*/
public class MapViewNative extends GLSurfaceView implements GLSurfaceView.Renderer, GLSurfaceView.EGLConfigChooser {
    private static final Logger LOG = LoggerFactory.getLogger(MapViewNative.class.getCanonicalName());

    static {
        // Runs once when the class is loaded, before any instance exists; c++_shared is loaded
        // ahead of gomap, and native_init is called only after both libraries are in the process.
        LOG.debug("os.name = {}, os.arch = {}, os.version = {}",
                System.getProperty("os.name"),
                System.getProperty("os.arch"),
                System.getProperty("os.version")
        );

        //Shared libraries must be loaded manually
        System.loadLibrary("c++_shared");
        System.loadLibrary("gomap");
        //Initialize native code
        native_init();
        // Created here so that a NAV_STEP_VAR event arriving before any step event already has an
        // object to fill in.
        navStepInfo = new NavStepInfo();
    }

    /**
     * Callbacks reach this interface only through the static native callbacks below, and only
     * while the view is still reachable through its WeakReference and a listener is set; otherwise
     * the event is dropped.
     */
    public interface MapViewListener {
        /*
        Asks the listener for the map label (text to display on the map) of the given POI
        */
        MapLabel getMapLabel(int site, int building, int floor, String key);
        /*
        Called when the native map has been initialized
        */
        void onInit();
        /*
        Called when map has finished loading
        */
        void onMapLoaded(int site, int building, int floor, long maphandle, boolean isPlan);
        /*
        Called when user has selected given object on floor
        */
        void onPoiSelected(int site, int building, int floor, String key);
        /*
        Called when the focused map changes
        */
        void onFocusChange(int site, int building, int floor, boolean isPlan);
        /*
        Called when user has moved map
        */
        void onMapMove();
        /*
        Called for some navigation events...
        */
        void onNavEvent(int code, int result, String status);
        /*
        Called with new navigation step information
        */
        void onNavStep(NavStepInfo stepInfo);
        /*
        Called as proceeding on the current route step
        */
        void onNavStepUpdate(int index, long data1, long data2, long data3);
        /*
        Called with the next navigation step information
        */
        void onNavNextStep(NavStepInfo stepInfo);
    }

    /*
    Navigation icon indices
     */
    public static final int NAVICON_LOCATING = 0;
    public static final int NAVICON_MARKER = 1;
    public static final int NAVICON_ENTER = 2;
    public static final int NAVICON_CONTINUE = 3;
    public static final int NAVICON_ARROW_LEFT = 4;
    public static final int NAVICON_ARROW_SLIGHT_LEFT = 5;
    public static final int NAVICON_ARROW_RIGHT = 6;
    public static final int NAVICON_ARROW_SLIGHT_RIGHT = 7;
    public static final int NAVICON_ARROW_UP = 8;
    public static final int NAVICON_ELEVATOR = 9;
    public static final int NAVICON_STAIRS = 10;
    public static final int NAVICON_ARROW_U_TURN = 11;


    /**
     * Event types matched against the type argument of mapEvent; only MAP_LOADED, CAMERA_MOVED and
     * MAP_FOCUS_CHANGE are handled there, so types 3 and 4 reach no listener.
     */
    public static final int MAPEVENT_MAP_LOADED = 1;
    public static final int MAPEVENT_CAMERA_MOVED = 2;
    public static final int MAPEVENT_SINGLE_TAP = 3;
    public static final int MAPEVENT_SINGLE_TAP_LONG_PRESS = 4;
    public static final int MAPEVENT_MAP_FOCUS_CHANGE = 5;
    /*
    extra time added to a rendering request before continuous rendering
    is stopped again
    */
    private static final int RESUME_RENDERING_BUFFER = 100;
    /**
     * Continuous rendering time requested by each updateUserLocation call; with the 100 ms buffer
     * a location update keeps frames coming for 5100 ms.
     */
    private static final int LOCATION_UPDATE_DURATION_MS = 5000;
    // default duration of a camera tween (= animation) when tweening to a new camera position
    private static final int DEFAULT_TWEEN_DURATION_MS = 750;
    // default time to keep rendering when resumed
    // so it doesn't only render a single frame and go idle
    private static final int IDLE_DELAY_TIMEOUT_MS = 150;
    // time to keep rendering after loading or showing a map
    private static final int MAP_LOAD_DURATION_MS = 2000;
    /*
    Navigation Globals
    These constants are to be used with the Navigation interface
    */


    //Node kinds reported with NAV_STEP_VAR
    public static final int NAVVAR_NODE_START = 1;
    /**
     * Selected by data2 of a NAV_STEP_VAR event in navEvent to decide whether data3, data4 and the
     * string fill the start or the end fields of the pending NavStepInfo.
     */
    public static final int NAVVAR_NODE_END = 2;
    //values for bit flag for inline attributes
    public static final int NAVINLINE_NEXT_ELEV = 0x00000001;
    /**
     * Each flag is a distinct power of two so they combine with OR; for example
     * NAVINLINE_NEXT_ELEV | NAVINLINE_STEP_DIST is 0x11, and one flag is tested with AND, as (0x11
     * & 0x10) != 0.
     */
    public static final int NAVINLINE_NEXT_STAIRS = 0x00000002;
    public static final int NAVINLINE_NEXT_FLOOR = 0x00000004;
    public static final int NAVINLINE_NEXT_BUILDING = 0x00000008;
    public static final int NAVINLINE_STEP_DIST = 0x00000010;
    public static final int NAVINLINE_ROUTE_DIST = 0x00000020;
    // navigation step types
    public static final int STEP_EXIT_ELEVATOR = 6;
    /**
     * Step type codes cover 1 to 25 with no gaps, though 1 to 5 and 7 are declared at the end of
     * the list.
     */
    public static final int STEP_EXIT_STAIRS = 8;
    public static final int STEP_GO_BUILDING = 9;
    public static final int STEP_GO_FLOOR = 10;
    public static final int STEP_GO_PARKING_RAMP = 11;
    public static final int STEP_GO_STRAIGHT = 12;
    public static final int STEP_GO_LEFT = 13;
    public static final int STEP_GO_SLIGHT_LEFT = 14;
    public static final int STEP_GO_RIGHT = 15;
    public static final int STEP_GO_SLIGHT_RIGHT = 16;
    public static final int STEP_GO_TURN_AROUND = 17;
    public static final int STEP_ARRIVE_POI = 18;
    public static final int STEP_USE_ELEVATOR_DOWN = 19;
    public static final int STEP_USE_ELEVATOR_UP = 20;
    public static final int STEP_USE_STAIRS_DOWN = 21;
    public static final int STEP_USE_STAIRS_UP = 22;
    public static final int STEP_GO_PARKING_SPOT = 23;
    public static final int STEP_ARRIVE_PARKING_SPOT = 24;
    public static final int STEP_START_SPOT_PARKING = 25;
    public static final int STEP_START_ROUTE = 1;
    public static final int STEP_START_ROUTE_DOOR = 2;
    public static final int STEP_START_ENTRANCE = 3;
    public static final int STEP_START_LEVEL_PARKING = 4;
    public static final int STEP_USE_STAIRS = 7;
    public static final int STEP_USE_ELEVATOR = 5;


    //Navigation event codes passed to navEvent
    public static final int NAV_INITIALIZING = 1000;
    /**
     * Event codes run from 1000 to 1011; navEvent handles NAV_STEP, NAV_NEXT_STEP,
     * NAV_STEP_UPDATE_DISTANCE and NAV_STEP_VAR itself and passes every other code, listed here or
     * not, to onNavEvent.
     */
    public static final int NAV_START_NAV = 1001;
    public static final int NAV_END_NAV = 1002;
    public static final int NAV_GETTING_ROUTE = 1003;
    public static final int NAV_UNABLE_TO_GET_ROUTE = 1004;
    public static final int NAV_OFF_ROUTE = 1005;
    public static final int NAV_OFF_ROUTE_RESTART = 1006;
    //    a new Step of the route is reported
    public static final int NAV_STEP = 1007;
    //    new Next-step data is reported
    public static final int NAV_NEXT_STEP = 1008;
    //    progress on the current route step
    public static final int NAV_STEP_UPDATE_DISTANCE = 1009;
    public static final int NAV_RESTART = 1010;
    //    start or end node data for the following step
    public static final int NAV_STEP_VAR = 1011;


    /*
    Map view modes
    These constants are to be used with setMapMode
    */
    public static final int MAP_MODE_NORMAL = 0;
    /**
     * Passed unchanged by setMapMode to native_setmapmode.
     */
    public static final int MAP_MODE_NAV = 1;


    /**
     * Started in the constructor and ended by the interrupt in onDetachedFromWindow; it never
     * draws, it only switches the render mode back to on-demand.
     */
    private Thread mainLoop;
    /* Set while the view is resumed; rendering is only resumed
    while this is set
    */
    private boolean allowRendering = false;

    /**
     * Gets one delayed message for every resumeRendering call that passes the allowRendering
     * check; pauseRendering empties it, and mainLoop takes from it to decide when continuous
     * rendering ends.
     */
    private MapMessageQueue mainQueue;
    private TouchHandler touchHandler;
    private MapViewListener listener;
    /**
     * onDrawFrame draws only while this is non-zero; otherwise it logs an error and skips native
     * drawing for that frame.
     */
    private long nativeHandle = 0;
    //Scale factor based on pixel density
    private float pixelDensityScalingFactor = 1;
    /**
     * Defaults used by native_setup when configure has not been called before the surface is
     * created.
     */
    private int mapDataVersion = 0;
    private String mapDataPath = "";

    /**
     * Static because the native callbacks are static, so one pending step object is shared by
     * every instance of the view; NAV_STEP_VAR events write into it and each NAV_STEP or
     * NAV_NEXT_STEP hands it over and replaces it.
     */
    static private NavStepInfo navStepInfo;

    /**
     * Called once from the static initializer, after both libraries are loaded.
     */
    private native static void native_init();

    /**
     * Receives a WeakReference to the view rather than the view; each static callback casts its
     * mapviewRef argument back to this WeakReference type and gives up when get returns null.
     */
    private final native boolean native_setup(Object mapview,
                                        int mapDataVersion,
                                        String sdkDataPath,
                                        float pixelDensityScale
    );

    /**
     * GLSurfaceView requires the EGL client version and config chooser to be set before
     * setRenderer, which starts the GL thread, so these calls must keep their order; the touch
     * handler and mainLoop are set up afterwards.
     */
    public MapViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);


        // The density factor compares vertical dpi with a base of 150: a screen with ydpi 480 gets
        // 3.2, one with ydpi 150 gets 1; initialize passes it to native_setup.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        LOG.debug("xdpi = {}, ydpi = {}", dm.xdpi, dm.ydpi);
        // use 150 as the base DPI
        pixelDensityScalingFactor = dm.ydpi / 150f;
        // Created before setRenderer and mainLoop.start, so both the GL thread and mainLoop find
        // the queue in place from their first use.
        mainQueue = new MapMessageQueue();
        setEGLContextClientVersion(2);
        setEGLConfigChooser(this);
        getHolder().setFormat(PixelFormat.RGBA_8888);

        LOG.debug("Creating renderer");
        setRenderer(this);
        // The view starts idle: frames are drawn on demand until resumeRendering switches to
        // continuous mode.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        // With the context not kept across pauses, the GL thread creates a new context on resume,
        // so onSurfaceCreated runs again and initialize calls native_setup again.
        setPreserveEGLContextOnPause(false);

        //touch handling
        touchHandler = new TouchHandler(context);
        touchHandler.setEventListener(touchEventListener);

        //Thread that stops continuous rendering once the queued messages come due
        mainLoop = new Thread() {
            @Override
            public void run() {
                List<MapMessage> msgs = new ArrayList<>();
                while (true) {
                    if (mainQueue != null) {
                        try {
                            msgs.clear();
                            // take waits for a message and drainTo gathers further ones into the
                            // same batch; the messages are never read, only whether the queue is
                            // empty afterwards matters.
                            msgs.add(mainQueue.take());
                            mainQueue.drainTo(msgs);
                        } catch (InterruptedException e) {
                            LOG.error("Interrupted {}", e);
                            // Interrupted when the view leaves its window: the loop ends
                            return;
                        }
                        // Continuous rendering only ends when nothing else is still queued. When
                        // requests overlap, the latest deadline therefore decides, and an earlier,
                        // shorter one cannot cut a longer one short.
                        if (mainQueue.size() == 0) {
                            // setRenderMode may be called from any thread, so this background
                            // thread switches the view back to on-demand drawing directly.
                            setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
                        }
                    }
                }
            }
        };
        mainLoop.start();
    }



    /**
     * native_destroy runs on the caller's thread, not through queueEvent, and mainLoop keeps
     * running afterwards.
     */
    public void release(){
        LOG.debug("release");
        // destroy native resources
        native_destroy();
    }
    /**
     * GLSurfaceView.onPause stops the GL thread first; clearing allowRendering then makes later
     * resumeRendering calls return without calling native_resume or posting to mainQueue.
     */
    @Override
    public void onPause() {
        LOG.debug("onPause");
        super.onPause();
        allowRendering = false;
    }


    /**
     * allowRendering starts false, so no continuous rendering happens before the first onResume.
     */
    @Override
    public void onResume() {
        LOG.debug("onResume");
        super.onResume();
        allowRendering = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        // The view is discarded: release (called on each stop) keeps the loop for the next start,
        // and this ends it, so neither the thread nor this view is kept alive.
        mainLoop.interrupt();
        super.onDetachedFromWindow();
    }

    // Set up native resources
    private boolean initialize() {
        // Runs on the GL thread from onSurfaceCreated with the values stored by configure; a
        // failed setup throws on that thread, so the returned true only signals success.
        LOG.debug("initialize");
        if (!native_setup(new WeakReference<MapViewNative>(this), mapDataVersion, mapDataPath, pixelDensityScalingFactor)) {
            throw new RuntimeException("native setup failed");
        }
        return true;
    }

    /*
    Prepare map viewer to load a map
    @param version Version of map data
    @param dataPath Path to map library resources
    */
    public void configure(int version, String dataPath) {
        // Only stores the values; they reach native code at the next surface creation, so a call
        // after the surface exists has no effect until the GL context is created again.
        LOG.debug("configure: version {}, dataPath {}", version, dataPath);
        mapDataVersion = version;
        mapDataPath = dataPath;
    }

    /**
     * One listener slot: adding a second listener replaces the first.
     */
    public void addListener(MapViewListener listener) {
        this.listener = listener;
    }

    public void removeListener(MapViewListener listener) {
        // Compares by reference, so only the instance currently set is removed; any other argument
        // leaves the slot unchanged.
        if (listener == this.listener ) this.listener = null;
    }



    /*
    Stop continuous rendering and clear pending messages.
    The map is only redrawn on request afterwards
    Surface can still be touched
    */
    public void pauseRendering() {
        // Clearing first drops every pending deadline, so mainLoop stays waiting in take instead
        // of waking later for a request that no longer applies; the mode is then set to on-demand
        // here.
        mainQueue.clear();
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    /*
    Switch to continuous rendering for the given time.
    @param millisecondDelay - time to keep rendering before pausing rendering
    */
    public void resumeRendering(long millisecondDelay) {
        // Ignored while paused; native_resume is called only on the switch from on-demand to
        // continuous mode, not when a run that is already continuous is extended.
        if(!allowRendering) return;
        // If not rendering, resume native rendering
        if(getRenderMode() == GLSurfaceView.RENDERMODE_WHEN_DIRTY) native_resume();
        // The posted delay is the request plus the buffer, so 750 ms becomes 850 ms; a later call
        // posts another message, and mainLoop keeps continuous mode while any message is still
        // queued.
        mainQueue.post(MapMessage.obtain(1), millisecondDelay + RESUME_RENDERING_BUFFER);
        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    }

    public void resumeRendering() {
        // Uses the 150 ms idle delay, so with the buffer the view keeps drawing for 250 ms.
        resumeRendering(IDLE_DELAY_TIMEOUT_MS);
    }

    /*
    callback for native code to request label for given POI
    */
    private static MapLabel getMapLabel(Object mapviewRef,
                                        int site,
                                        int building,
                                        int floor,
                                        String id) {
        //cast mapView to WeakReference
        WeakReference<MapViewNative> ref = (WeakReference<MapViewNative>) mapviewRef;
        //Get reference to current map view
        MapViewNative mapview = ref.get();
        // When the view has been collected or no listener is set, a label built from the id is
        // returned instead of asking a listener.
        if (mapview == null || mapview.listener == null) return new MapLabel(true, 1, id, id);
        // The native site, building and floor are passed on to the listener as they are.
        return mapview.listener.getMapLabel(site, building, floor, id);
    }


    /**
     * Native callback for a POI selection; dropped when the view is gone or no listener is set,
     * otherwise passed on unchanged.
     */
    private static void poiSelected(Object mapviewRef,
                                    int site,
                                    int building,
                                    int floor,
                                    String id) {

        //cast mapView to WeakReference
        WeakReference<MapViewNative> ref = (WeakReference<MapViewNative>) mapviewRef;
        //Get reference to current map view
        MapViewNative mapview = ref.get();
        if (mapview == null || mapview.listener == null) return;
        mapview.listener.onPoiSelected(site, building, floor, id);
    }


    /**
     * Native callback for map events. The three floats become the site, building and floor
     * listener arguments and are truncated toward zero by the casts, so 4.0f gives 4 and 3.9f
     * gives 3. A focus change also keeps the view drawing for 2000 ms plus the buffer; loads and
     * camera moves request no rendering here.
     */
    private static void mapEvent(Object mapviewRef,
                                 int type,
                                 float data1,
                                 float data2,
                                 float data3,
                                 long mapHandle,
                                 boolean isPlan
    ) {
        //cast mapView to WeakReference
        WeakReference<MapViewNative> ref = (WeakReference<MapViewNative>) mapviewRef;
        //Get reference to current map view
        MapViewNative mapview = ref.get();
        if (mapview == null || mapview.listener == null) return;
        switch (type) {
            case MAPEVENT_MAP_FOCUS_CHANGE:
                mapview.listener.onFocusChange((int) data1, (int) data2, (int) data3, isPlan);
                mapview.resumeRendering(MAP_LOAD_DURATION_MS);
                break;
            case MAPEVENT_MAP_LOADED:
                mapview.listener.onMapLoaded((int) data1, (int) data2, (int) data3, mapHandle, isPlan);
                break;
            case MAPEVENT_CAMERA_MOVED:
                mapview.listener.onMapMove();
                break;
            default:
                break;
        }
    }

    /**
     * Native callback for navigation events. Step data arrives in parts: NAV_STEP_VAR events fill
     * the start or end fields of the shared navStepInfo, then a NAV_STEP or NAV_NEXT_STEP fills
     * index, type, icon, attributes and text, hands the object to the listener and replaces it.
     * For example VAR start, VAR end, STEP delivers one object with both ends set, and the next
     * step begins empty. Since the listener check comes first, NAV_STEP_VAR parts sent while no
     * listener is set are lost.
     */
    @SuppressWarnings("unused")
    private static void navEvent(Object mapviewRef,
                                 long event,
                                 long data1,
                                 long data2,
                                 long data3,
                                 long data4,
                                 String s
    ) {
        //cast mapView to WeakReference
        WeakReference<MapViewNative> ref = (WeakReference<MapViewNative>) mapviewRef;
        //Get reference to current map view
        MapViewNative mapview = ref.get();
        if (mapview == null || mapview.listener == null) return;
        LOG.debug(String.format("navEvent: %d, %d, %d, %d, %d, %s", event, data1, data2, data3, data4, s));
        // The long event code is narrowed to int before matching, and the step fields below narrow
        // data1 to data4 the same way, keeping only the low 32 bits.
        switch ((int) event) {
            case MapViewNative.NAV_NEXT_STEP:
                navStepInfo.index = (int) data1;
                navStepInfo.type = (int) data2;
                navStepInfo.iconIndex = (int) data3;
                navStepInfo.attributes = (int) data4;
                navStepInfo.text = s;
                mapview.listener.onNavNextStep(navStepInfo);
                // Replacing rather than clearing leaves the delivered object untouched by later
                // events, so a listener may keep it.
                navStepInfo = new NavStepInfo();
                break;

            case MapViewNative.NAV_STEP:
                navStepInfo.index = (int) data1;
                navStepInfo.type = (int) data2;
                navStepInfo.iconIndex = (int) data3;
                navStepInfo.attributes = (int) data4;
                navStepInfo.text = s;
                mapview.listener.onNavStep(navStepInfo);
                navStepInfo = new NavStepInfo();
                break;
            // Only data2 selects start or end and data1 is not read; an unknown kind changes
            // nothing and reaches no listener.
            case MapViewNative.NAV_STEP_VAR:
                switch ((int) data2) {
                    case MapViewNative.NAVVAR_NODE_START:
                        navStepInfo.startMapBuildingId = (int) data3;
                        navStepInfo.startMapFloorId = (int) data4;
                        navStepInfo.startMapKey = s;
                        break;
                    case MapViewNative.NAVVAR_NODE_END:
                        navStepInfo.endMapBuildingId = (int) data3;
                        navStepInfo.endMapFloorId = (int) data4;
                        navStepInfo.endMapKey = s;
                        break;
                    default:
                        break;
                }
                break;
            case MapViewNative.NAV_STEP_UPDATE_DISTANCE:
                // data2 to data4 are passed as longs without narrowing; only the index is cast.
                mapview.listener.onNavStepUpdate((int) data1, data2, data3, data4);
                break;
            default:
                mapview.listener.onNavEvent((int) event, (int) data1, s);
        }
    }


    /**
     * Runs on the GL thread each time a context is created, including after a resume since the
     * context is not preserved; the listener hears onInit only after native setup succeeded.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        LOG.debug("onSurfaceCreated");
        // initialize native resources
        initialize();
        if (listener != null) listener.onInit();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        LOG.debug("onSurfaceChanged");
        // The native viewport starts at the origin and covers the whole new surface.
        native_resize(0, 0, width, height);
    }

    /**
     * Called by the GL thread for every frame in continuous mode and for each requested render in
     * on-demand mode.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        if (nativeHandle == 0) {
            LOG.error("onDrawFrame: native resources are not available");
            return;
        }
        native_display();
    }
/*
 passes Touch events to the touch handler
*/
    @Override
    public boolean onTouchEvent(MotionEvent me){
        // The touch handler's result becomes this view's return value, which decides whether the
        // view keeps receiving the rest of the gesture.
        return touchHandler.doTouchEvent(me);
    }

    /*
    Chooses an RGBA 8888 OpenGL ES 2 config with a 24 bit depth buffer,
    falling back to a 16 bit depth buffer
    */
    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        // Queries EGL up to three times: once or twice for a count only, passing a null array,
        // then once to fill an array of exactly that size, from which the first config is
        // returned.
        LOG.debug("chooseConfig");
        /*
        Get number of configs that match our config specification. These
        attributes are used to specify how to choose an appropriate configuration
        EGL_? See OpenGL ES docs for full list
        */
        int[] numConfigs = new int[1];
        // EGL10 has no constant for the OpenGL ES 2 renderable bit, so its value is declared
        // locally.
        int EGL_OPENGL_ES2_BIT = 4;

        // Attributes and values alternate and EGL_NONE ends the list, so index 9 holds the depth
        // value that the fallback lowers.
        int[] eglConfigAttrs = {
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_DEPTH_SIZE, 24,
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                EGL10.EGL_NONE
        };


        if (!egl.eglChooseConfig(display, eglConfigAttrs, null, 0, numConfigs)) {
            throw new IllegalArgumentException("eglChooseConfig failed");
        }
        int numConfigVal = numConfigs[0];
        /*
        If no configs match our config request, fall back to
        less restrictive depth buffer
        */
        if (numConfigVal <= 0) {
            // Index 9 is the value after EGL_DEPTH_SIZE: 24 becomes 16 for the second count query,
            // and the lowered list is also used for the final fetch.
            eglConfigAttrs[9] = 16;
            if (!egl.eglChooseConfig(display, eglConfigAttrs, null, 0, numConfigs)) {
                throw new IllegalArgumentException("2nd eglChooseConfig failed");
            }
            numConfigVal = numConfigs[0];
            if (numConfigVal <= 0) {
                throw new IllegalArgumentException("No configs match configSpec");
            }
        }
        /*
        Get all configs
        */
        EGLConfig[] configs = new EGLConfig[numConfigVal];
        // Fills the array sized from the count, asking for at most numConfigVal configs.
        if (!egl.eglChooseConfig(display, eglConfigAttrs, configs, numConfigVal, numConfigs)) {
            throw new IllegalArgumentException("data eglChooseConfig failed");
        }
        /**
         * Choose config
         */
        EGLConfig config = null;
        // configs has length numConfigVal, at least 1 here, so the first entry is taken; a null
        // entry still ends in an exception.
        if (configs.length > 0) {
            config = configs[0];
        }
        if (config == null) {
            throw new IllegalArgumentException("No config chosen");
        }
        return config;
    }
/*
Get the value of an attribute from a given configuration
*/
    private int findConfigAttribute(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute, int defaultValue) {
        // Returns the attribute read from the config, or defaultValue when EGL reports that the
        // query failed.
        int[] value = new int[1];
        return egl.eglGetConfigAttrib(display, config, attribute, value)? value[0] : defaultValue;
    }


    /*
    Forwards touch gestures to native code
    */
    TouchHandler.OnTouchEventListener touchEventListener = new TouchHandler.OnTouchEventListener() {
        // Each gesture handler wraps its native call in queueEvent, so native touch calls run on
        // the GL thread in the order the gestures arrive, and most then request the 750 ms tween
        // time plus buffer so the camera change is drawn.
        @Override
        public void onSingleTap(final float x, final float y) {
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    native_touch_single_tap(x, y);
                    resumeRendering(DEFAULT_TWEEN_DURATION_MS);
                }
            });
        }

        @Override
        public void onDoubleTap(final float x, final float y) {
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    native_touch_double_tap(x, y);
                    resumeRendering(DEFAULT_TWEEN_DURATION_MS);
                }
            });
        }

        @Override
        public void onLongPress(float x, float y) {

        }

        @Override
        public void onFling(final float x, final float y, final float velocityX, final float velocityY) {
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    native_touch_fling(x, y, velocityX, velocityY);
                    resumeRendering(DEFAULT_TWEEN_DURATION_MS);
                }
            });
        }

        // Drag state is read and written only inside runnables on the GL thread, never directly in
        // the gesture callbacks.
        float initialX, initialY;
        float dragX, dragY;
        boolean dragging = false;

        @Override
        public void onDown(final float x, final float y) {
            // The drag state is reset on the GL thread, after the scrolls of the previous gesture
            // queued there. The first scroll after each down then starts a native drag from the
            // down point.
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    initialX = x;
                    initialY = y;
                    dragX = x;
                    dragY = y;
                    dragging = false;
                }
            });
        }

        // Only the distances are used, and the position is rebuilt from the down point: with a
        // down at x = 100, a scroll with distanceX = -30 moves dragX to 130 and a second with -20
        // to 150; the first scroll also starts the native drag at the down point.
        @Override
        public void onScroll(float x, float y, final float distanceX, final float distanceY) {
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (!dragging) {
                        native_touch_drag_start(initialX, initialY);
                        dragging = true;
                    }
                    dragX = dragX - distanceX;
                    dragY = dragY - distanceY;
                    native_touch_drag_to(dragX, dragY);
                    resumeRendering(DEFAULT_TWEEN_DURATION_MS);
                }
            });
        }

        // The scale factor reaches native code unchanged.
        @Override
        public void onScale(final float factor) {
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    native_touch_pinch_zoom(factor);
                    resumeRendering(DEFAULT_TWEEN_DURATION_MS);
                }
            });
        }

        @Override
        public void onRotate(final float x, final float y, final float rotation) {
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    native_touch_rotate(x, y, rotation);
                    resumeRendering(DEFAULT_TWEEN_DURATION_MS);
                }
            });
        }

        @Override
        public void onSingleTapTwoFinger(final float x, final float y) {
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    native_touch_two_finger_single_tap(x, y);
                    resumeRendering(DEFAULT_TWEEN_DURATION_MS);
                }
            });
        }

        @Override
        public void onDoubleTapTwoFinger(float x, float y) {

        }

        @Override
        public void onTwoFingerSwipe(final float distanceX, final float distanceY) {
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    native_touch_two_finger_swipe(distanceX, distanceY);
                    resumeRendering(DEFAULT_TWEEN_DURATION_MS);
                }
            });
        }
    };

    /**
     * Written on the GL thread by loadMap with the handle native_loadmap returns.
     */
    private long mapHandle = 0;

    /**
     * Queued so native_loadmap runs on the GL thread; rendering then continues for 2000 ms plus
     * the buffer so the loaded map is drawn.
     */
    public void loadMap(final int site, final int building, final int floor, final boolean plan){
        queueEvent(new Runnable() {
            @Override
            public void run() {
                mapHandle = native_loadmap(site, building, floor, plan);
                resumeRendering(MAP_LOAD_DURATION_MS);
            }
        });
    }

    /*
    Display the map of the given floor
    */
    public void showMap(final int site, final int building, final int floor, final boolean noTween){
        // This and the other show calls below follow the loadMap pattern: the native call is
        // queued to the GL thread, then 2000 ms plus buffer of continuous rendering is requested.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                native_showmap(site, building, floor, noTween);
                resumeRendering(MAP_LOAD_DURATION_MS);
            }
        });

    }

    /*
    Display the map for the given POI
    */
    public void showMapOfPOI(final int site, final int building, final int floor, final boolean noTween) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                native_showmapofpoi(site, building, floor, noTween);
                resumeRendering(MAP_LOAD_DURATION_MS);
            }
        });

    }


    /*
    Display the map of the given floor at the given x, y position
     */
    public void showMapOfXY(final int site, final int building, final int floor,final float x, final float y) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                native_showmapofxy(site, building, floor, x, y);
                resumeRendering(MAP_LOAD_DURATION_MS);
            }
        });
    }

    public void setMapMode(final int mode) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                // goHome and noTween are always passed as true; only the mode varies, followed by
                // the short idle delay.
                native_setmapmode(mode, true, true);
                resumeRendering();
            }
        });
    }

    /**
     * Unlike most calls here it requests no rendering, so its effect appears with the next frame
     * drawn for another reason.
     */
    public void setMapForBuilding(final int site,
                                  final int queryBuilding,
                                  final int mapBuilding,
                                  final int floorId) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                native_setmapforbuilding(site, queryBuilding, mapBuilding, floorId);
            }
        });
    }

    /**
     * Runs synchronously on the caller's thread rather than through queueEvent, and returns the
     * native array directly.
     */
    public int[] getBuildingGroup(final int latitude, final int longitude) {
        return native_getbuildinggroup(latitude, longitude);
    }

    /**
     * Returns before native_startnav runs, since the call is queued to the GL thread; drawing then
     * continues only for the 250 ms idle time.
     */
    public void startNavigationTo(final int site, final int building, final int floor, final String key) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                native_startnav(site, building, floor, key);
                resumeRendering();
            }
        });
    }

    public void startNavigationToXY(final int site, final int building, final int floor, final String destination,  final float x, final float y) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                native_startnavwithxy(site, building, floor, destination, x, y);
                resumeRendering();
            }
        });
    }

    /**
     * transitionTime is passed to native code unchanged; each update keeps the view drawing for
     * 5100 ms, and a further update before that ends keeps a message queued so continuous mode
     * lasts until the newest deadline.
     */
    public void updateUserLocation(final int site, final int building, final int floor, final int subfloor, final float x, final float y, final float accuracy, final float rotation, final long transitionTime) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                native_updatelocation(site, building, floor, subfloor, x, y, accuracy, rotation, transitionTime);
                resumeRendering(LOCATION_UPDATE_DURATION_MS);
            }
        });

    }

    /**
     * The centering, marker, POI and parking calls below each request the 750 ms tween time plus
     * buffer after their native call.
     */
    public void centerMapOnUser(final boolean followLocation) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                native_setcenteronlocation(followLocation);
                resumeRendering(DEFAULT_TWEEN_DURATION_MS);
            }
        });
    }

    public void setLocationMarkerVisible(final boolean visible) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                native_setlocationmarkervisible(visible);
                resumeRendering(DEFAULT_TWEEN_DURATION_MS);
            }
        });
    }

    public void showPoi(final int site, final int building, final int floor, final String poiId) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                native_showpoi(site, building, floor, poiId);
                resumeRendering(DEFAULT_TWEEN_DURATION_MS);
            }
        });
    }

    /**
     * Switches touch on the native side only; onTouchEvent still passes every event to the touch
     * handler.
     */
    public void setTouchHandling(final boolean touchOn) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                native_settouchhandling(touchOn);
                resumeRendering();
            }
        });
    }

    public void showParkingPin(final int site, final int building, final int floor, final float x, final float y) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                native_showparkingmarker(site, building, floor, x, y);
                resumeRendering(DEFAULT_TWEEN_DURATION_MS);
            }
        });
    }

    public void hideParkingPin() {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                native_hideparkingmarker();
                resumeRendering(DEFAULT_TWEEN_DURATION_MS);
            }
        });
    }

    public void setParkingPinFollowCamera(final boolean followCamera) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                native_setparkingmarkerfollowcamera(followCamera);
                resumeRendering(DEFAULT_TWEEN_DURATION_MS);
            }
        });
    }

    public void centerMapOnParkingPin() {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                native_centermaponparkingmarker();
                resumeRendering(DEFAULT_TWEEN_DURATION_MS);
            }
        });
    }

    //getters
    public ViewState getMapViewState() {
        // Reads the camera state synchronously on the caller's thread, not the GL thread, and
        // wraps the returned float array in a ViewState.
        return new ViewState(
                native_getcamera_viewstate()
        );
    }


    /**
     * Queued to the GL thread like the other setters but requests no rendering.
     */
    public void setLanguage(final String language) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                native_setlanguage(language);
            }
        });
    }

    //================== UTILS

    private final native void native_display();

    /**
     * Called from release on the caller's thread.
     */
    private final native void native_destroy();

    private final native void native_resize(int top_x, int top_y, int width, int height);

    private final native void native_capture(String file);


    //================== TOUCH

    private final native void native_touch_single_tap(float x, float y);

    /**
     * Called from the gesture runnables on the GL thread; for each drag gesture
     * native_touch_drag_start comes before the first native_touch_drag_to.
     */
    private final native void native_touch_double_tap(float x, float y);

    private final native void native_touch_fling(float x, float y, float vX, float vY);

    private final native void native_touch_drag_start(float x, float y);

    private final native void native_touch_drag_to(float x, float y);

    private final native void native_touch_pinch_zoom(float scale);

    private final native void native_touch_rotate(float x, float y, float degrees);

    private final native void native_touch_two_finger_single_tap(float x, float y);

    private final native void native_touch_two_finger_swipe(float xVelocity, float yVelocity);

    private final native void native_settouchhandling(boolean useTouch);

    //---- MARKER NATIVE FUNCTIONS

    private final native void native_hidelayer(long mapHandle, String layerId);

    private final native void native_showlayer(long mapHandle, String layerId);

    private final native void native_set_scale(long markerHandle, float scaleX, float scaleY);

    private final native void native_set_visible(long markerHandle, boolean visible);

    private final native void native_setviewalpha(float percentX, float percentY);

    private final native void native_set_alpha(long markerHandle, float alphaX, float alphaY);

    private final native void native_set_xyz(long markerHandle, float x, float y, float z, float transitionTime);

    private final native void native_set_angle_x(long markerHandle, float angleX, float transitionTime);

    private final native void native_set_angle_y(long markerHandle, float angleY, float transitionTime);

    private final native void native_set_angle_z(long markerHandle, float angleZ, float transitionTime);

    private final native void native_setmarkerdepthsort(long markerHandle, int order);

    private final native void native_setmarkeralphasort(long markerHandle, int order);

    private final native float[] native_map2Dto3D(float x, float y, float z);


    //============= LOCATION AND VIEW STATE
    private final native void native_setcenteronlocation(boolean view3DXY);

    /**
     * Called by setLocationMarkerVisible on the GL thread.
     */
    private final native void native_setlocationmarkervisible(boolean isVisible);


    private final native float[] native_get_viewstate(long mapHandle);

    private final native float[] native_getcamera_viewstate();

    private final native long native_getmaphandle(int site, int building, int floor);

    //====================================== SETTERS

    private final native long native_loadmap(int site, int building, int floor, boolean plan);

    /**
     * Called from the showMap runnable on the GL thread, like the two show variants after it.
     */
    private final native void native_showmap(int site, int building, int floor, boolean noTween);

    private final native void native_showmapofpoi(int site, int building, int floor, boolean noTween);

    private final native void native_showmapofxy(int site, int building, int floor,  float x, float y);

    private final native void native_showpoi(int site, int building, int floor, String poiId);

    private final native void native_setmapmode(int mode, boolean goHome, boolean noTween);

    /**
     * Called by setMapForBuilding with queryBuilding as building, mapBuilding as map and floorId
     * as level.
     */
    private final native void native_setmapforbuilding(int site, int building, int map, int level);

    /**
     * Called synchronously by getBuildingGroup on the caller's thread.
     */
    private final native int[] native_getbuildinggroup(int site, int building);

    private final native void native_setcamera_xy(float x, float y, float transitionTime);

    private final native void native_setcamera_pan_to(float x, float y, float transitionTime);

    private final native void native_setcamera_pan_start(float xVel, float yVel);

    private final native void native_setcamera_zoom(float scale, float transitionTime);

    private final native void native_setcamera_angle_x(float x, float transitionTime);

    private final native void native_setcamera_angle_y(float y, float transitionTime);

    private final native void native_setcamera_angle_z(float z, float transitionTime);

    private final native void native_setbackgroundcolor(float r, float g, float b, float a);

    private final native void native_startnav(int site, int building, int floor, String destination);

    private final native void native_startnavwithxy(int site, int building, int floor, String destination, float x, float y);
    /**
     * Called by updateUserLocation with its arguments in the same order.
     */
    private final native void native_updatelocation(int site, int building, int floor, int subfloor, float x, float y, float accuracy, float rotation, long transitionTime);

    private final native void native_setlanguage(String isoCode);

    //Raw add and remove functions
    private final native void native_addmarkertomap(long mapHandle, long markerHandle);
    private final native void native_removemarker(long markerHandle);
    //Marker creation through JNI
    private final native long native_createmarker_model(String modelPath);
    private final native long native_createmarker_circles(float[] positions, float scale, float outlineScale, int color);
    private final native long native_createmarker_lines(float[] points, float lineWidth,  float height, int color);
    private final native long native_createpathmarker(int site, int building, int floor, int pathId);
    private final native long native_createmarker_rectangles(float[] points, float height, float startOffset, float endOffset);

    private final native void native_setorthographic(boolean orthographic);

    private final native void native_setparkingmarkerfollowcamera(boolean followCamera);

    private final native void native_showparkingmarker(int site, int building, int floor, float x, float y);

    private final native void native_hideparkingmarker();

    private final native void native_centermaponparkingmarker();

    private final native void native_selectpoi(float x, float y, float z);

    private final native void native_set_poilabels_visible(boolean poiVisible);

    private final native void native_unloadmap(long mapHandle);

    private final native void native_removeroute();

    private final native void native_showroute(int site, int building, int floor, float x, float y);

    /**
     * Called only from resumeRendering, and only when the view leaves on-demand mode.
     */
    private final native void native_resume();
}
