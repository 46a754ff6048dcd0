/*
 * Shows an indoor map of a site and drives walking navigation and parked-car spots on it, as the
 * passive view of IndoorMapPresenter. User taps and native map callbacks are forwarded to the
 * presenter, and the presenter calls back into the view methods to change widgets and the native
 * map. Callbacks from MapViewNative are moved to the UI thread before they reach the presenter.
 * Much of the UI state, such as whether parking mode is on or a spot is being placed, is read back
 * from widget selection and visibility rather than kept in fields. The native map is configured
 * and given its listener in initializeMap, becomes usable in onInit, and is released in onStop.
 */
package com.prinelio.client.ui.map

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.os.Bundle
import android.provider.MediaStore
import android.support.constraint.ConstraintLayout
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.support.v4.view.ViewCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.CardView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.bumptech.glide.Glide
import com.google.android.gms.maps.model.LatLng
import com.prinelio.client.GZApplication
import com.prinelio.client.R
import com.prinelio.client.data.domain.Floor
import com.prinelio.client.data.domain.MapLocation
import com.prinelio.client.data.domain.Media
import com.prinelio.client.data.domain.ParkingLocation
import com.prinelio.client.data.domain.Place
import com.prinelio.client.data.domain.Site
import com.prinelio.client.data.domain.SiteBuilding
import com.prinelio.client.data.domain.SitePoi
import com.prinelio.client.data.event.LocationUpdateEvent
import com.prinelio.client.data.event.ParkingBannerEvent
import com.prinelio.client.ui.adapter.map.BaseMapLevelsAdapter
import com.prinelio.client.ui.adapter.map.BuildingLevelsAdapter
import com.prinelio.client.ui.adapter.map.MapLevelsAdapter
import com.prinelio.client.ui.adapter.map.ParkingLevelsAdapter
import com.prinelio.client.ui.base.BaseActivity
import com.prinelio.client.ui.parking.ParkingActivity
import com.prinelio.client.util.ActionHandler
import com.prinelio.client.util.AnalyticsManager
import com.prinelio.client.util.AnimationUtil
import com.prinelio.client.util.ImageUtil
import com.prinelio.client.util.isAppInstalled
import com.prinelio.ips.Location
import com.prinelio.map.MapLabel
import com.prinelio.map.MapViewNative
import com.prinelio.map.NavStepInfo

import javax.inject.Inject

import kotlinx.coroutines.experimental.delay
import kotlinx.coroutines.experimental.launch
import kotlinx.coroutines.experimental.android.UI

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import timber.log.Timber

/**
 * Parking mode is represented by the parking button's isSelected flag, and a spot is being placed
 * while the save button is VISIBLE; many methods below branch on these two view states, so
 * changing how they are set changes those branches too.
 */
open class IndoorMapFragment : MapBaseFragment(), IndoorMapContract.View, MapViewNative.MapViewListener, BuildingLevelsAdapter.BuildingLevelsListener, BaseMapLevelsAdapter.MapLevelsListener {

    /**
     * Injected in onCreate; every other member uses it, so nothing may touch the presenter before
     * injection.
     */
    @Inject
    lateinit var indoorMapPresenter: IndoorMapPresenter
    /**
     * When true, onResume skips path replay and onLocationUpdateEvent ignores incoming locations.
     */
    protected var navCompleted: Boolean = false
    /**
     * Site, building and floor last given by setMapLocation; exitParkingMode restores the level
     * selection from them and onLocationUpdateEvent compares their site id with incoming
     * locations.
     */
    private var mapSite: Site? = null
    private var mapBuilding: SiteBuilding? = null
    private var mapFloor: Floor? = null
    private var poiMapLocation: MapLocation? = null
    /**
     * Set true only inside onInit's UI-thread runnable and reset in onStop; location events and
     * the parking save in onPause are ignored while it is false.
     */
    private var mapViewReady = false
    /**
     * Last valid IPS location on this map's site; set to null once a location arrives for a
     * different site.
     */
    internal var currentLocation: Location? = null
    /**
     * Read from the arguments and cleared when parking mode is left through the button; onInit
     * uses it to drop the saved spot before opening parking mode.
     */
    internal var shouldParkAndContinue = false
    /**
     * Default until initializeMap stores the presenter's language; onInit hands it to the native
     * map.
     */
    private var navLanguage: String = "en"
    /**
     * One-shot request from the arguments to open parking mode once the map is initialized; onInit
     * clears it after acting.
     */
    private var shouldLaunchParking = false
    /**
     * Passed to the presenter in onInit; filled from the arguments or replaced when a spot is
     * saved.
     */
    protected var navParkingLocation: ParkingLocation? = null
    override var isParkingSpotSaved: Boolean = false

    /**
     * Last value seen by setUserVisibleHint; used only to decide when to report screen analytics
     * inside a pager.
     */
    private var isVisibleToUser: Boolean = false

    /**
     * True until the first onResume, which reports the screen itself; setUserVisibleHint stays
     * silent until then.
     */
    private var firstView = true
    private var usingViewPager = true
    /**
     * Placeholder label holding -1 and empty texts until setMapLabel replaces it.
     */
    private var fetchedMapLabel = MapLabel(false, -1, "", "")

    override fun onCreate(savedInstanceState: Bundle?){
        Timber.d("onCreate")
        super.onCreate(savedInstanceState)
        // Injection must come before takeView, because reading the lateinit presenter earlier
        // would throw.
        GZApplication.appComponent.inject(this)
        indoorMapPresenter.takeView(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_indoor_map, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Timber.d("onViewCreated")
        super.onViewCreated(view, savedInstanceState)
        val isMapActivity = activity is IndoorMapActivity

        // Missing keys fall back to Bundle defaults: 0 for the ids and 0.0 for the coordinates, so
        // absent routing coordinates become LatLng(0.0, 0.0).
        arguments?.let {
            currentPlaceId = it.getInt("placeId")
            val destinationPlaceId = it.getInt("destPlaceId")
            usingViewPager = it.getBoolean("usingViewPager", true)
            navParkingLocation = it.getParcelable("navParkingLocation")
            shouldParkAndContinue = it.getBoolean("continueToIndoorNav", false)
            shouldLaunchParking = it.getBoolean("LaunchParking", false)
            val shouldContinueToOutdoor = it.getBoolean("continueToOutdoorNav", false)
            val routingPlaceName = it.getString("routingPlaceName", "")
            val routingLng = it.getDouble("routingLongitude")
            val routingLat = it.getDouble("routingLatitude")
            val routingLatLng = LatLng(routingLat, routingLng)

            // currentPlaceId was assigned from getInt on the previous lines, so the non-null
            // assertion cannot fail here.
            indoorMapPresenter.getMapConfig(currentPlaceId!!, isMapActivity, destinationPlaceId, shouldContinueToOutdoor, routingPlaceName, routingLatLng)
        }

        // isOnSite is the value held when the view is built, set through setSitePresence.
        if(isOnSite){
            view.findViewById<FloatingActionButton>(R.id.myLocationButton).visibility = View.VISIBLE
            view.findViewById<AppCompatImageView>(R.id.letsGoIcon).setImageResource(R.drawable.ic_navigate_walk_black)
        }

        // Passes the current mode, read from the parking button selection and the parking levels
        // container visibility, so the presenter can pick what to center on.
        view.findViewById<FloatingActionButton>(R.id.myLocationButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val isParkingMode = view.findViewById<FloatingActionButton>(R.id.parkingButton).isSelected
                val isParkingBuildingsVisible = view.findViewById<ConstraintLayout>(R.id.parkingLevelsContainer).visibility == View.VISIBLE
                indoorMapPresenter.myLocationButtonClicked(isParkingMode, isParkingBuildingsVisible)
            }
        })

        view.findViewById<LinearLayout>(R.id.mapNavigationBar).visibility = View.VISIBLE
        // Runs after the navigation bar is made visible so the bar's contents are set on a shown
        // view.
        setPoiNavigationBar()

        view.findViewById<LinearLayout>(R.id.letsGoButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                indoorMapPresenter.checkNavigationInstructions()
            }
        })

        view.findViewById<Button>(R.id.searchButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                context?.let {
                    ActionHandler.navigateToFindIt(it)
                }
            }
        })

        view.findViewById<FloatingActionButton>(R.id.parkingButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                parkingButtonClicked()
            }
        })

        view.findViewById<Button>(R.id.saveParkingSpotButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Saves the coordinates of the map view's current state; while placing, the pin is
                // set to follow the camera, so these are where the pin shows.
                indoorMapPresenter.saveParkingSpot(view.findViewById<MapViewNative>(R.id.indoorMap).mapViewState.x, view.findViewById<MapViewNative>(R.id.indoorMap).mapViewState.y)
            }
        })

        // Deleting a saved spot: hides the pin, returns to level selection with the first parking
        // building picked, removes the photo thumbnail and clears the saved state and level
        // badges.
        view.findViewById<Button>(R.id.resetParkingButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                view.findViewById<MapViewNative>(R.id.indoorMap).hideParkingPin()
                resetParkingLevelControls()
                val parkingBuildingsRecycler = view.findViewById<RecyclerView>(R.id.parkingBuildings)
                val adapter = parkingBuildingsRecycler.adapter

                if (adapter != null) {
                    (adapter as BuildingLevelsAdapter).selectBuilding(0)
                }

                // Zero animation offset, so the control bar is swapped for the levels list at
                // once.
                hideAndShowControls(view.findViewById<LinearLayout>(R.id.parkingControlBar), view.findViewById<ConstraintLayout>(R.id.parkingLevelsContainer), 0)
                view.findViewById<ImageView>(R.id.parkingLocationImage).visibility = View.GONE
                indoorMapPresenter.removeSavedParkingSpot()
                AnalyticsManager.trackParkingPhoto(context, "delete")
                isParkingSpotSaved = false
                setParkingLevelBadge(null)
            }
        })

        view.findViewById<Button>(R.id.letsGoParkingButton).setOnClickListener(ExitParkingModeClickListener(this))

        // The same card does two things: while a spot is being placed (save button visible) it
        // takes a photo, otherwise it opens the existing photo if a thumbnail is showing.
        view.findViewById<CardView>(R.id.parkingCameraContainer).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val parkingButton = view.findViewById<Button>(R.id.saveParkingSpotButton)
                if (parkingButton.visibility == View.VISIBLE) {
                    activity?.let {
                        val permission = ContextCompat.checkSelfPermission(it, Manifest.permission.CAMERA)
                        if (permission == PackageManager.PERMISSION_GRANTED) {
                            showCamera(it)
                        } else {
                            // The answer arrives in onRequestPermissionsResult under
                            // CAMERA_PERM_REQUEST_CODE, which opens the camera on grant.
                            requestPermissions(arrayOf(Manifest.permission.CAMERA), CAMERA_PERM_REQUEST_CODE)
                        }
                    }
                } else {
                    context?.let {
                        if (view.findViewById<ImageView>(R.id.parkingLocationImage).visibility == View.VISIBLE) {
                            // Launch intent to view the actual photo
                            val photoFile = ImageUtil.getParkingImageFile(it)

                            if (photoFile != null && photoFile.exists()) {
                                // A content URI from the app's FileProvider, with a read grant,
                                // lets the viewer app open the private image file.
                                val photoURI = FileProvider.getUriForFile(it, it.packageName + ".fileprovider", photoFile)
                                val intent = Intent()
                                intent.action = Intent.ACTION_VIEW
                                intent.setDataAndType(photoURI, "image/*")
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                startActivity(intent)
                            }
                        }
                    }
                }
            }
        })

        // Raises both level headers by the same dimension so they draw above the lists scrolling
        // beneath them.
        ViewCompat.setElevation(view.findViewById<TextView>(R.id.mapLevelsHeaderText), resources.getDimension(R.dimen.maps_level_header_elevation))
        ViewCompat.setElevation(view.findViewById<TextView>(R.id.parkingLevelsHeaderText), resources.getDimension(R.dimen.maps_level_header_elevation))

        view.findViewById<FloatingActionButton>(R.id.mapLevelsButton).setOnClickListener(LevelsButtonClickListener(this))
    }

    override fun onStart() {
        Timber.d("onStart")
        super.onStart()
        // Pairs with onPause and release in onStop; the map is brought back on each start because
        // onStop releases it.
        view!!.findViewById<MapViewNative>(R.id.indoorMap).onResume()
        indoorMapPresenter.mapStarted()
    }

    override fun onResume() {
        Timber.d("onResume")
        super.onResume()
        // Rendering resumes here and pauses in onPause, so the map only draws while the fragment
        // is resumed.
        view!!.findViewById<MapViewNative>(R.id.indoorMap).resumeRendering()
        indoorMapPresenter.setIPSNavMode()

        // Replaying the captured path is skipped once navigation has completed.
        if(!navCompleted) indoorMapPresenter.replayPathCapture()

        // Registered only between onResume and onPause, so location events reach the map only
        // while the fragment is in the foreground.
        EventBus.getDefault().register(this)

        // In a pager a page can resume while off screen, so the screen view is reported only on
        // the first resume or when the page is visible; later visibility changes are reported by
        // setUserVisibleHint.
        if(usingViewPager) {
            if (firstView || isVisibleToUser) {
                AnalyticsManager.screen(context, "IndoorMap", hashMapOf(
                    "poiId" to (currentPlaceId ?: 0),
                    "poiName" to (currentPlaceName ?: "")
                ))
            }
            firstView = false
        } else {
            AnalyticsManager.screen(context, "IndoorMap", hashMapOf(
                "poiId" to (currentPlaceId ?: 0),
                "poiName" to (currentPlaceName ?: "")
            ))
        }

    }

    override fun onPause() {
        Timber.d("onPause")
        // If the user is still placing a spot, the map position is sent to the presenter before
        // rendering pauses so the placement survives the pause; skipped while the map is not
        // ready.
        if(mapViewReady && view!!.findViewById<Button>(R.id.saveParkingSpotButton).visibility == View.VISIBLE) indoorMapPresenter.updateParkingLocation(view!!.findViewById<MapViewNative>(R.id.indoorMap).mapViewState.x, view!!.findViewById<MapViewNative>(R.id.indoorMap).mapViewState.y)
        // Unregistering before rendering pauses stops location events from reaching a paused map.
        EventBus.getDefault().unregister(this)
        view!!.findViewById<MapViewNative>(R.id.indoorMap).pauseRendering()
        indoorMapPresenter.setIPSNormalMode()

        if(usingViewPager) {
            if (isVisibleToUser) {
                // Same screen call with a trailing true, used on each path where the screen stops
                // being shown.
                AnalyticsManager.screen(context, "IndoorMap", hashMapOf(
                    "poiId" to (currentPlaceId ?: 0),
                    "poiName" to (currentPlaceName ?: "")
                ), true)
            }
        } else {
            AnalyticsManager.screen(context, "IndoorMap", hashMapOf(
                "poiId" to (currentPlaceId ?: 0),
                "poiName" to (currentPlaceName ?: "")
            ), true)
        }

        super.onPause()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        Timber.d("setUserVisibleHint")

        // Acts only on a real change, so repeated hints with the same value report nothing.
        if (this.isVisibleToUser != isVisibleToUser) {
            // Before the first onResume the hint is only recorded; onResume reports that first
            // view itself.
            if(!firstView) {
                if (isVisibleToUser) {
                    Timber.d("visible")
                    AnalyticsManager.screen(context, "IndoorMap", hashMapOf(
                        "poiId" to (currentPlaceId ?: 0),
                        "poiName" to (currentPlaceName ?: "")
                    ))
                } else {
                    Timber.d("not visible")
                    AnalyticsManager.screen(context, "IndoorMap", hashMapOf(
                        "poiId" to (currentPlaceId ?: 0),
                        "poiName" to (currentPlaceName ?: "")
                    ), true)
                }
            }
            this.isVisibleToUser = isVisibleToUser
        }
    }

    override fun onStop() {
        Timber.d("onStop")
        // Cleared first so that location events and parking saves are ignored until onInit runs
        // again on a newly configured map.
        mapViewReady = false
        view!!.findViewById<MapViewNative>(R.id.indoorMap).onPause()
        // After release the map is set up again on the next start and initialization; onInit then
        // marks it ready.
        view!!.findViewById<MapViewNative>(R.id.indoorMap).release()
        super.onStop()
    }

    override fun onDestroy() {
        Timber.d("onDestroy")
        // Detaches the view from the presenter last, after all lifecycle stages that still call
        // it.
        indoorMapPresenter.dropView()
        super.onDestroy()
    }

    override fun setSitePresence(isOnSite: Boolean) {
        this.isOnSite = isOnSite
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {

        // Only the camera request is handled; other request codes are ignored.
        when (requestCode) {
            CAMERA_PERM_REQUEST_CODE -> {
                // When the request is cancelled grantResults array is empty.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Timber.d("Camera permission granted")
                    activity?.let {
                        showCamera(it)
                    }

                } else {
                    Timber.d("Camera permission denied")
                    // On denial a dialog asks the user to turn on the camera permission; the
                    // camera is not opened.
                    activity?.let {
                        val builder = AlertDialog.Builder(it)
                        builder.setTitle(R.string.camera_permissions_disabled)
                                .setMessage(R.string.enable_camera_permissions)
                                .show()
                    }


                }
                return
            }

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled or failed captures, and other request codes, change nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PHOTO_REQUEST_CODE) {
                // The new photo goes to the same parking image file, so a thumbnail already
                // showing means an older photo was replaced and is tracked as deleted before the
                // add.
                if (view!!.findViewById<ImageView>(R.id.parkingLocationImage).visibility == View.VISIBLE) {
                    AnalyticsManager.trackParkingPhoto(context, "delete")
                }

                setParkingImageThumbnail()
                AnalyticsManager.trackParkingPhoto(context, "add")
            }
        }
    }

    override fun initializeMap(mapDataVersion: Int, currentManifestPath: String, language: String) {
        Timber.d("initializeMap: %d, %s, %s", mapDataVersion, currentManifestPath, language)
        // The map is configured before the listener is attached; onInit later applies the language
        // stored here.
        view!!.findViewById<MapViewNative>(R.id.indoorMap).configure(mapDataVersion, currentManifestPath)
        navLanguage = language
        view!!.findViewById<MapViewNative>(R.id.indoorMap).addListener(this)
    }

    override fun setMapLocation(mapSite: Site, building: SiteBuilding?, floor: Floor?) {
        // Only stored; exitParkingMode and onLocationUpdateEvent read these values later.
        this.mapSite = mapSite
        mapBuilding = building
        mapFloor = floor
    }

    @SuppressLint("SetTextI18n")
    override fun setCurrentPoi(sitePoi: SitePoi, locationTitle: String) {
        // The POI name is width-capped here, while setPoiName lifts the cap for free text.
        view!!.findViewById<TextView>(R.id.poiName).maxWidth = resources.getDimensionPixelSize(R.dimen.indoor_poi_name_max_width)
        view!!.findViewById<TextView>(R.id.poiName).text =  sitePoi.name
        view!!.findViewById<TextView>(R.id.poiLocation).text = locationTitle
        // The map location and id of the chosen POI replace the current selection;
        // clearSelectedPoi(id) resets them.
        poiMapLocation = sitePoi.mapLocation
        currentPlaceId = sitePoi.id
        currentPlaceName = sitePoi.name
    }

    override fun updateUserLocation(location: Location) {
        Timber.d("Updating indoor map location: x= " + location.x + " y= " + location.y + " timestamp= " + location.timeStamp)
        view!!.findViewById<MapViewNative>(R.id.indoorMap).updateUserLocation(location.siteId, location.buildingId, location.floorId, location.region, location.x, location.y, location.accuracy, location.heading, location.timeStamp)
    }

    override fun setMapForBuilding(mapSiteId: Int, mapBuildingId: Int, mapFloorId: Int) {
        view!!.findViewById<MapViewNative>(R.id.indoorMap).setMapForBuilding(mapSiteId, mapBuildingId, mapBuildingId, mapFloorId)
    }

    /**
     * Enters placement: banner shown, parking mode on, save button reset, floor chosen in the
     * parking levels, controls swapped, map shown at the location, then a pin that follows the
     * camera is dropped at 0,0 for the user to move.
     */
    override fun showParkingView(location: Location, building: SiteBuilding, floor: Floor) {
        updateParkingBannerWithDefaultBackground(R.string.move_map_to_locate_spot, true)
        view!!.findViewById<FloatingActionButton>(R.id.parkingButton).isSelected = true
        setSaveParkingSpotButton()
        (view!!.findViewById<RecyclerView>(R.id.parkingLevels).adapter as ParkingLevelsAdapter).setSelectedFloor(floor)
        showParkingControls()
        showMap(location.siteId, location.buildingId, location.floorId, false)
        indoorMapPresenter.centerMapOnOnsiteUser(true)
        dropParkingPin(location.siteId, location.buildingId, location.floorId, 0f, 0f, true)

    }

    override fun setParkingBuildingLevels(buildings: List<SiteBuilding>) {
        view!!.findViewById<View>(R.id.parkingLevelsHeaderDivider).visibility = View.VISIBLE
        view!!.findViewById<TextView>(R.id.parkingBuildingsLabel).visibility = View.VISIBLE
        setBuildingLevels(view!!.findViewById(R.id.parkingBuildings), buildings)
    }

    override fun setParkingLevels(parkingMapLevels: List<Place>, building: SiteBuilding) {


        // Reuses an existing adapter so its selection stays, and builds one with a layout manager
        // only on first use.
        var adapter = view!!.findViewById<RecyclerView>(R.id.parkingLevels).adapter
        if (adapter != null) {
            (adapter as ParkingLevelsAdapter).updateLevels(parkingMapLevels, building)
        } else {
            view!!.findViewById<RecyclerView>(R.id.parkingLevels).layoutManager = LinearLayoutManager(context)
            adapter = ParkingLevelsAdapter(parkingMapLevels, building, this)
            view!!.findViewById<RecyclerView>(R.id.parkingLevels).adapter = adapter
        }
    }

    /**
     * A null place clears the saved-parking badge in both level lists; lists without an adapter
     * yet are skipped.
     */
    override fun setParkingLevelBadge(parkingPlace: Place?) {
        val parkingRecycler = view!!.findViewById<RecyclerView>(R.id.parkingLevels)
        val parkingAdapter = parkingRecycler.adapter
        if (parkingAdapter != null) {
            (parkingAdapter as ParkingLevelsAdapter).savedParkingPlace = parkingPlace
        }

        val mapRecycler = view!!.findViewById<RecyclerView>(R.id.mapLevels)
        val mapAdapter = mapRecycler.adapter
        if (mapAdapter != null) {
            (mapAdapter as MapLevelsAdapter).savedParkingPlace = parkingPlace
        }
    }


    /**
     * Both building lists share this listener; the visible container decides which presenter call
     * is made, map levels first, and nothing happens if neither is visible.
     */
    override fun onBuildingLevelSelected(building: SiteBuilding) {
        if (view!!.findViewById<ConstraintLayout>(R.id.mapLevelsContainer).visibility == View.VISIBLE) {
            indoorMapPresenter.mapBuildingLevelSelected(building)
        } else if (view!!.findViewById<ConstraintLayout>(R.id.parkingLevelsContainer).visibility == View.VISIBLE) {
            indoorMapPresenter.parkingBuildingLevelSelected(building)
        }
    }

    /**
     * Picking a parking level closes the list, shows the save controls and brings back the levels
     * button that resetParkingLevelControls hid.
     */
    override fun onParkingLevelSelected(place: Place, building: SiteBuilding) {
        setSaveParkingSpotButton()
        hideAndShowControls(view!!.findViewById(R.id.parkingLevelsContainer), view!!.findViewById(R.id.parkingControlBar), 0)
        tintMapLevelsButton(R.color.outdoor_map_city_name)

        if (view!!.findViewById<FloatingActionButton>(R.id.mapLevelsButton).visibility == View.GONE) {
            view!!.findViewById<FloatingActionButton>(R.id.mapLevelsButton).visibility = View.VISIBLE
        }

        indoorMapPresenter.parkingLevelSelected(building, place)
    }

    override fun setMapBuildingLevels(buildings: List<SiteBuilding>) {
        view!!.findViewById<View>(R.id.mapLevelsHeaderDivider).visibility = View.VISIBLE
        view!!.findViewById<TextView>(R.id.mapBuildingsLabel).visibility = View.VISIBLE
        setBuildingLevels(view!!.findViewById(R.id.mapBuildings), buildings)
    }

    /**
     * Always builds a new adapter, unlike updateMapLevels, which only updates an existing one; the
     * stored floor, if any, is marked selected.
     */
    override fun setMapLevels(floors: List<Floor>, building: SiteBuilding) {
        view!!.findViewById<RecyclerView>(R.id.mapLevels).layoutManager = LinearLayoutManager(context)
        view!!.findViewById<RecyclerView>(R.id.mapLevels).adapter = MapLevelsAdapter(floors, building, this)
        mapFloor?.let {
            (view!!.findViewById<RecyclerView>(R.id.mapLevels).adapter as MapLevelsAdapter).setSelectedFloor(view!!.findViewById(R.id.mapLevels), it, building)
        }
    }

    override fun updateMapLevels(floors: List<Floor>, building: SiteBuilding) {
        val adapter = view!!.findViewById<RecyclerView>(R.id.mapLevels).adapter
        if (adapter != null) {
            (adapter as MapLevelsAdapter).updateLevels(floors, building)
        }
    }

    /**
     * Horizontal list; the fragment is the listener for every building list it builds.
     */
    private fun setBuildingLevels(recyclerView: RecyclerView, buildings: List<SiteBuilding>){
        recyclerView.visibility = View.VISIBLE
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        recyclerView.adapter = BuildingLevelsAdapter(buildings, this)
    }

    /**
     * Closing the level list after a pick swaps it back to the navigation bar before the presenter
     * loads the floor.
     */
    override fun onMapLevelSelected(floor: Floor, building: SiteBuilding) {
        tintMapLevelsButton(R.color.outdoor_map_city_name)
        hideAndShowControls(view!!.findViewById(R.id.mapLevelsContainer), view!!.findViewById(R.id.mapNavigationBar), 0)
        indoorMapPresenter.mapLevelSelected(building, floor)
    }

    @SuppressLint("SetTextI18n")
    override fun dropParkingPin(mapSiteId: Int, mapBuildingId: Int, mapFloorId: Int, x: Float, y: Float, pinFollowCamera: Boolean) {
        Timber.d("Dropped parking pin")
        view!!.findViewById<MapViewNative>(R.id.indoorMap).showParkingPin(mapSiteId, mapBuildingId, mapFloorId, x, y)
        view!!.findViewById<MapViewNative>(R.id.indoorMap).setParkingPinFollowCamera(pinFollowCamera)
    }

    override fun showParkingOptions() {
        // Runs as a UI coroutine kept in coroutineJobs so it can wait without blocking the main
        // thread.
        coroutineJobs.add(launch(UI) {
            view!!.findViewById<FloatingActionButton>(R.id.parkingButton).isSelected = true
            resetParkingLevelControls()

            // Whichever of the map levels list or the navigation bar is on screen slides out for
            // the parking levels list.
            if (view!!.findViewById<ConstraintLayout>(R.id.mapLevelsContainer).visibility == View.VISIBLE) {
                hideAndShowControls(view!!.findViewById(R.id.mapLevelsContainer), view!!.findViewById(R.id.parkingLevelsContainer), 0)
            } else {
                hideAndShowControls(view!!.findViewById(R.id.mapNavigationBar), view!!.findViewById(R.id.parkingLevelsContainer), 0)
            }

            // The scroll runs 500 ms after the swap starts; scrollToSelectedBuilding acts only if
            // the buildings list is visible by then.
            delay(500L)
            val parkingBuildingsRecycler = view!!.findViewById<RecyclerView>(R.id.parkingBuildings)
            scrollToSelectedBuilding(parkingBuildingsRecycler)
        })
    }

    override fun updateCampusSubtitle(campusSubTitle: String) {
        view!!.findViewById<TextView>(R.id.poiLocation).text = campusSubTitle
    }

    override fun hideParkingLevelsInParkingMode() {
        view!!.findViewById<FloatingActionButton>(R.id.mapLevelsButton).visibility = View.VISIBLE
        hideAndShowControls(view!!.findViewById(R.id.parkingLevelsContainer), view!!.findViewById(R.id.parkingControlBar), 0)
    }

    override fun selectParkingBuilding(building: SiteBuilding) {
        val adapter = (view!!.findViewById<RecyclerView>(R.id.parkingBuildings).adapter)
        if (adapter != null) {
            (adapter as BuildingLevelsAdapter).selectBuilding(building)
        }
    }

    override fun selectMapBuilding(building: SiteBuilding) {
        val adapter = view!!.findViewById<RecyclerView>(R.id.mapBuildings).adapter
        if (adapter != null) {
            (adapter as BuildingLevelsAdapter).selectBuilding(building)
        }
    }

    /**
     * Syncs the map levels panel to a building and floor, then asks the presenter for that
     * building's levels; the map levels adapter must already exist.
     */
    override fun updateMapLevelsContainer(building: SiteBuilding, floor: Floor?) {
        val buildingsAdapter = view!!.findViewById<RecyclerView>(R.id.mapBuildings).adapter
        if (buildingsAdapter != null) (buildingsAdapter as BuildingLevelsAdapter).selectBuilding(building)

        (view!!.findViewById<RecyclerView>(R.id.mapLevels).adapter as MapLevelsAdapter).setSelectedFloor(floor, building)

        indoorMapPresenter.mapBuildingLevelSelected(building)
    }

    /**
     * Swaps whichever of the map levels list or the navigation bar is showing for the parking
     * control bar; the levels button tint is reset only when the levels list was open.
     */
    override fun showParkingControls() {
        if (view!!.findViewById<ConstraintLayout>(R.id.mapLevelsContainer).visibility == View.VISIBLE) {
            tintMapLevelsButton(R.color.outdoor_map_city_name)
            hideAndShowControls(view!!.findViewById(R.id.mapLevelsContainer), view!!.findViewById(R.id.parkingControlBar), 0)
        } else {
            hideAndShowControls(view!!.findViewById(R.id.mapNavigationBar), view!!.findViewById(R.id.parkingControlBar), 0)
        }
    }

    /**
     * Fades the save button over 350 ms; the saved flag and location change only when the fade
     * ends, so isParkingSpotSaved stays false until then.
     */
    override fun parkingSpotSaved(parkingLocation: ParkingLocation, routingPlaceId: Int, placeName: String) {
        val alphaAnimation = AlphaAnimation(1f, 0f)
        alphaAnimation.duration = 350

        alphaAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}

            override fun onAnimationRepeat(animation: Animation) {}

            override fun onAnimationEnd(animation: Animation) {
                isParkingSpotSaved = true
                navParkingLocation = parkingLocation
                // The rest of the saved-spot handling is passed to
                // ParkingSpotSavedAnimationListener with the same animation.
                ParkingSpotSavedAnimationListener(this@IndoorMapFragment, placeName, routingPlaceId, parkingLocation).onAnimationEnd(animation)
            }
        })

        view!!.findViewById<Button>(R.id.saveParkingSpotButton).startAnimation(alphaAnimation)
    }

    override fun setupSavedParkingSpot(parkingPlace: SitePoi) {
        // INVISIBLE rather than GONE keeps the save button's space so the saved buttons take its
        // place in the layout.
        view!!.findViewById<Button>(R.id.saveParkingSpotButton).visibility = View.INVISIBLE
        view!!.findViewById<LinearLayout>(R.id.savedParkingButtonsContainer).visibility = View.VISIBLE
        view!!.findViewById<Button>(R.id.saveParkingSpotButton).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        setParkingImageThumbnail()
        view!!.findViewById<FloatingActionButton>(R.id.parkingButton).isSelected = true
        (view!!.findViewById<RecyclerView>(R.id.parkingLevels).adapter as ParkingLevelsAdapter?)?.setSelectedPlace(parkingPlace)
    }

    /**
     * Reports the parking screen; exitParkingMode(Context) sends the leaving counterpart with
     * true.
     */
    override fun enteringParkingMode(hasSavedSpot: Boolean) {
        AnalyticsManager.screen(context, "ParkingMap", hashMapOf(
            "hasSavedParking" to hasSavedSpot
        ))
    }

    override fun navigateToParkingSpot(parkingLocation: ParkingLocation, placeId: Int, parkingType: String) {
        (activity as? BaseActivity)?.navigateToParkingLocation(placeId, parkingLocation, parkingType, false, null, "", null)
    }

    /**
     * The banner is not drawn here; it is posted as a ParkingBannerEvent for whatever subscribes,
     * and the search button is hidden while the banner shows.
     */
    override fun updateParkingBanner(stringResId: Int?, isVisible: Boolean, backgroundColorResId: Int) {
        view!!.findViewById<Button>(R.id.searchButton).visibility = if (isVisible) View.GONE else View.VISIBLE
        // A null resource gives empty banner text, which hideParkingBanner uses with isVisible
        // false.
        val bannerText: String = when (stringResId) {
            null -> ""
            else -> getString(stringResId)
        }
        EventBus.getDefault().post(ParkingBannerEvent(bannerText, isVisible, backgroundColorResId))
    }

    internal fun updateParkingBannerWithDefaultBackground(stringResId: Int?, isVisible: Boolean) {
        updateParkingBanner(stringResId, isVisible, R.color.parking_banner_bg)
    }

    private fun hideParkingBanner() {
        updateParkingBannerWithDefaultBackground(null, false)
    }

    /**
     * Toggles parking mode: off asks the presenter to show parking, on leaves it. Nothing happens
     * while detached from a context.
     */
    private fun parkingButtonClicked() {
        context?.let {
            val isParkingModeOn = view!!.findViewById<FloatingActionButton>(R.id.parkingButton).isSelected
            if (!isParkingModeOn) {
                indoorMapPresenter.showParking()
            } else {
                exitParkingMode(it)
            }
        }
    }

    private fun setParkingImageThumbnail() {
        context?.let {
            val photoFile = ImageUtil.getParkingImageFile(it)
            // The thumbnail only appears if a photo file exists; it is never hidden here.
            if (photoFile != null && photoFile.exists()) {
                view!!.findViewById<ImageView>(R.id.parkingLocationImage).visibility = View.VISIBLE
                Glide.with(it).load(photoFile).into(view!!.findViewById(R.id.parkingLocationImage) as ImageView)
            }
        }
    }

    private fun showCamera(hostActivity: FragmentActivity) {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Skips the capture when no camera app can handle the intent.
        if (takePictureIntent.resolveActivity(hostActivity.packageManager) != null) {
            // Create the File where the photo should go
            val photoFile = ImageUtil.getParkingImageFile(hostActivity.applicationContext)
            // Continue only if the File was successfully created
            photoFile?.let {
                val photoURI = FileProvider.getUriForFile(hostActivity, hostActivity.packageName + ".fileprovider", it)
                // The camera app writes the image into this app's file through the FileProvider
                // URI, so it needs write permission on that URI.
                takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                // The result comes back to onActivityResult under PHOTO_REQUEST_CODE.
                startActivityForResult(takePictureIntent, PHOTO_REQUEST_CODE)
            }
        }
    }

    /**
     * Leaving parking mode from the button. A GONE levels button means the parking levels list is
     * open (resetParkingLevelControls hides it), so that list is swapped straight back to the
     * navigation bar; otherwise the shared exit runs after an unsaved photo is removed.
     */
    private fun exitParkingMode(hostContext: Context) {
        shouldParkAndContinue = false
        tintMapLevelsButton(R.color.outdoor_map_city_name)

        if (view!!.findViewById<FloatingActionButton>(R.id.mapLevelsButton).visibility == View.GONE) {
            hideParkingBanner()
            hideAndShowControls(view!!.findViewById(R.id.parkingLevelsContainer), view!!.findViewById(R.id.mapNavigationBar), 0)
            deselectParkingButton(hostContext)
            view!!.findViewById<FloatingActionButton>(R.id.mapLevelsButton).visibility = View.VISIBLE
        } else {
            // Still placing a spot: the photo taken for it is deleted because the spot was never
            // saved.
            if (view!!.findViewById<Button>(R.id.saveParkingSpotButton).visibility == View.VISIBLE) {
                if (view!!.findViewById<ImageView>(R.id.parkingLocationImage).visibility == View.VISIBLE) {
                    view!!.findViewById<ImageView>(R.id.parkingLocationImage).visibility = View.GONE
                    val photoFile = ImageUtil.getParkingImageFile(hostContext)
                    photoFile?.let {
                        it.delete()
                    }
                }
            }
            // 300 ms animation offset for the swap back to the navigation bar.
            exitParkingMode(300)

            // A saved spot keeps its pin; only an unsaved placement pin is removed.
            if (!isParkingSpotSaved) {
                view!!.findViewById<MapViewNative>(R.id.indoorMap).hideParkingPin()
            }
        }

        // Reports leaving the parking screen, with whether a spot is saved at that moment.
        AnalyticsManager.screen(context, "ParkingMap", hashMapOf(
            "hasSavedParking" to isParkingSpotSaved
        ), true)
    }

    /**
     * Resets the save button to its unsaved look and shows it, which also marks placement as in
     * progress for the checks above.
     */
    private fun setSaveParkingSpotButton() {
        view!!.findViewById<LinearLayout>(R.id.savedParkingButtonsContainer).visibility = View.INVISIBLE
        view!!.findViewById<Button>(R.id.saveParkingSpotButton).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_parking_badge_white, 0, 0, 0)
        view!!.findViewById<Button>(R.id.saveParkingSpotButton).text = resources.getString(R.string.save_parking_spot)
        view!!.findViewById<Button>(R.id.saveParkingSpotButton).isSelected = false
        view!!.findViewById<Button>(R.id.saveParkingSpotButton).visibility = View.VISIBLE
    }

    /**
     * Shows the select-level banner, hides the levels button, and clears the parking level
     * selection if its list exists.
     */
    private fun resetParkingLevelControls() {
        updateParkingBannerWithDefaultBackground(R.string.select_parked_location, true)
        view!!.findViewById<FloatingActionButton>(R.id.mapLevelsButton).visibility = View.GONE

        val adapter = view!!.findViewById<RecyclerView>(R.id.parkingLevels).adapter
        if (adapter != null) {
            (adapter as ParkingLevelsAdapter).clearSelected()
        }
    }

    /**
     * Shared exit: hides the banner, deselects the parking button, swaps the open parking view
     * back to the navigation bar, then restores the map building and floor last given by
     * setMapLocation.
     */
    internal fun exitParkingMode(animationOffset: Long) {
        hideParkingBanner()

        context?.let {
            deselectParkingButton(it)
        }

        // Only one of the parking levels list and the control bar is expected to be on screen; the
        // visible one is hidden.
        if (view!!.findViewById<ConstraintLayout>(R.id.parkingLevelsContainer).visibility == View.VISIBLE) {
            hideAndShowControls(view!!.findViewById(R.id.parkingLevelsContainer), view!!.findViewById(R.id.mapNavigationBar), animationOffset)
        } else {
            hideAndShowControls(view!!.findViewById(R.id.parkingControlBar), view!!.findViewById(R.id.mapNavigationBar), animationOffset)
        }

        mapBuilding?.let { it ->
            val adapter = view!!.findViewById<RecyclerView>(R.id.mapBuildings).adapter
            if (adapter != null) {
                (adapter as BuildingLevelsAdapter).selectBuilding(it)
            }

            indoorMapPresenter.mapBuildingLevelSelected(it)
            // Assumes the map levels adapter exists once a building is set; setMapLevels creates
            // it.
            mapFloor?.let {floor ->
                val floorsAdapter = view!!.findViewById<RecyclerView>(R.id.mapLevels).adapter

                (floorsAdapter as MapLevelsAdapter).setSelectedFloor(view!!.findViewById(R.id.mapLevels), floor, it)
            }
        }
    }

    private fun deselectParkingButton(context: Context) {
        // Restores the unselected look; showSelectedParkingButton applies the selected icon and
        // white tint.
        view!!.findViewById<FloatingActionButton>(R.id.parkingButton).backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.arrival_parking_btn_bg))
        view!!.findViewById<FloatingActionButton>(R.id.parkingButton).setImageResource(R.drawable.ic_parking_white)
        view!!.findViewById<FloatingActionButton>(R.id.parkingButton).isSelected = false
    }

    internal fun tintMapLevelsButton(colorResId: Int) {
        context?.let {
            val imgdrawable = ContextCompat.getDrawable(it, R.drawable.ic_map_levels)
            if (imgdrawable != null) {
                // mutate gives this drawable its own state, so the color filter does not spread to
                // other users of the same resource.
                imgdrawable.mutate().setColorFilter(ContextCompat.getColor(it, colorResId), PorterDuff.Mode.SRC_IN)
                view!!.findViewById<FloatingActionButton>(R.id.mapLevelsButton).setImageDrawable(imgdrawable)
            }
        }
    }

    /**
     * Slides one control out and another in, with animationOffset passed to AnimationUtil; nothing
     * happens once the fragment has no context.
     */
    internal fun hideAndShowControls(viewToHide: View, viewToShow: View, animationOffset: Long) {
        context?.let {
            AnimationUtil.slideOutAndSlideIn(it, viewToHide, viewToShow, animationOffset)
        }
    }

    override fun toggleParkingButton(isVisible: Boolean) {
        view!!.findViewById<FloatingActionButton>(R.id.parkingButton).visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    override fun toggleLocationButton(isVisible: Boolean) {
        view!!.findViewById<FloatingActionButton>(R.id.myLocationButton).visibility = if (isVisible)  View.VISIBLE else View.GONE
    }

    override fun centerMapOnUser(shouldCenterMapOnUser: Boolean) {
        view!!.findViewById<MapViewNative>(R.id.indoorMap).centerMapOnUser(shouldCenterMapOnUser)
    }

    override fun showSelectedParkingButton() {
        context?.let {
            view!!.findViewById<FloatingActionButton>(R.id.parkingButton).setImageResource(R.drawable.ic_indoor_map)
            view!!.findViewById<FloatingActionButton>(R.id.parkingButton).backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(it, R.color.white))
        }
    }

    override fun showLevelParkingScreen() {
        startActivity(Intent(context, ParkingActivity::class.java))
    }

    override fun showSelectedSaveParkingSpotButton() {
        view!!.findViewById<Button>(R.id.saveParkingSpotButton).isSelected = true
    }

    override fun showParkingPin(siteId: Int, buildingId: Int, floorId: Int, x: Float, y: Float) {
        view!!.findViewById<MapViewNative>(R.id.indoorMap).showParkingPin(siteId, buildingId, floorId, x, y)
    }

    override fun trackMapLoadAnalyticsEvent(siteId: Int, buildingId: Int, floorId: Int) {
        AnalyticsManager.track(context, "IndoorMapLoad", hashMapOf(
            "mapSiteId" to siteId,
            "mapBuildingId" to buildingId,
            "mapFloorId" to floorId
        ))
    }

    override fun showNoLocationUpdateMessage() {}

    override fun hideFloorListWithVisibilityCheck() {
        if (view!!.findViewById<ConstraintLayout>(R.id.mapLevelsContainer).visibility == View.VISIBLE) hideFloorList()
    }

    internal fun hideFloorList() {
        tintMapLevelsButton(R.color.outdoor_map_city_name)
        hideAndShowControls(view!!.findViewById(R.id.mapLevelsContainer), view!!.findViewById(R.id.mapNavigationBar), 0)
        indoorMapPresenter.resetMapLevels(mapBuilding)
    }

    internal fun scrollToSelectedBuilding(buildings: RecyclerView) {
        // Only scrolls a visible list, whose adapter must be a BuildingLevelsAdapter.
        if (buildings.visibility == View.VISIBLE) {
            (buildings.adapter as BuildingLevelsAdapter).scrollToSelectedBuilding(buildings)
        }
    }

    override fun toggleNavigationLoadingOverlay(isVisible: Boolean) {
        view!!.findViewById<LinearLayout>(R.id.navigationLoadingOverlay).visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    override fun resumeMapRendering(delay: Long) {
        view!!.findViewById<MapViewNative>(R.id.indoorMap).resumeRendering(delay)
    }

    override fun trackPoiArrivalEvent(params: HashMap<String, Any>) {
        AnalyticsManager.track(context, "PoiArrival", params)
    }

    override fun trackParkingArrivalEvent(params: HashMap<String, Any>) {
        AnalyticsManager.track(context, "ParkingArrival", params)
    }

    override fun toggleLetsGoButton(isVisible: Boolean) {
        // INVISIBLE keeps the button's space in the bar, and disabling stops taps while hidden.
        view!!.findViewById<LinearLayout>(R.id.letsGoButton).visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
        view!!.findViewById<LinearLayout>(R.id.letsGoButton).isEnabled = isVisible
    }

    /**
     * Only resets stored selection; the other overload clears the highlight on the map.
     */
    override fun clearSelectedPoi(id: Int?) {
        currentPlaceId = id
        poiMapLocation = null
    }

    override fun clearSelectedPoi() {
        // Ids of -1 and an empty key are passed to showPoi to clear the selection on the map.
        view!!.findViewById<MapViewNative>(R.id.indoorMap).showPoi(-1, -1, -1, "")
    }

    override fun setPoiName(name: String) {
        // Lifts the width cap that setCurrentPoi sets.
        view!!.findViewById<TextView>(R.id.poiName).maxWidth = Integer.MAX_VALUE
        view!!.findViewById<TextView>(R.id.poiName).text = name
    }

    override fun setLocationDetail(locationTitle: String, parkingDetailName: String) {
        view!!.findViewById<TextView>(R.id.poiLocation).text = locationTitle
        view!!.findViewById<TextView>(R.id.parkingDetailName).text = parkingDetailName
    }

    override fun showMap(mapSiteId: Int, mapBuildingId: Int, mapFloorId: Int, centerMap: Boolean) {
        view!!.findViewById<MapViewNative>(R.id.indoorMap).showMap(mapSiteId, mapBuildingId, mapFloorId, centerMap)
    }

    override fun showMapOfPoi(mapSiteId: Int, buildingId: Int, floorId: Int, shouldAnimate: Boolean) {
        view!!.findViewById<MapViewNative>(R.id.indoorMap).showMapOfPOI(mapSiteId, buildingId, floorId, shouldAnimate)
    }

    override fun showMapOfXY(mapSiteId: Int, mapBuildingId: Int, mapFloorId: Int, x: Float, y: Float) {
        view!!.findViewById<MapViewNative>(R.id.indoorMap).showMapOfXY(mapSiteId, mapBuildingId, mapFloorId, x, y)
    }

    override fun showPoi(mapSiteId: Int, mapBuildingId: Int, mapFloorId: Int, mapKey: String) {
        view!!.findViewById<MapViewNative>(R.id.indoorMap).showPoi(mapSiteId, mapBuildingId, mapFloorId, mapKey)
    }

    override fun startNavigationToParkingXY(mapSiteId: Int, mapBuildingId: Int, mapFloorId: Int, mapKey: String, x: Float, y: Float) {
        // The parking destination gets a fixed pin at the same x and y as the route's end, so the
        // pin does not follow the camera.
        view!!.findViewById<MapViewNative>(R.id.indoorMap).startNavigationToXY(mapSiteId, mapBuildingId, mapFloorId, mapKey, x, y)
        view!!.findViewById<MapViewNative>(R.id.indoorMap).showParkingPin(mapSiteId, mapBuildingId, mapFloorId, x, y)
        view!!.findViewById<MapViewNative>(R.id.indoorMap).setParkingPinFollowCamera(false)
    }

    override fun startNavigationTo(mapSiteId: Int, mapBuildingId: Int, mapFloorId: Int, mapKey: String) {
        view!!.findViewById<MapViewNative>(R.id.indoorMap).startNavigationTo(mapSiteId, mapBuildingId, mapFloorId, mapKey)
    }

    /**
     * Reuses the navigation loading overlay, replacing its spinner with a static image.
     */
    override fun showProceedToNearestEntranceOverlay() {
        toggleNavigationLoadingOverlay(true)
        view!!.findViewById<ProgressBar>(R.id.navigationLoadingIcon).visibility = View.GONE
        view!!.findViewById<ImageView>(R.id.proceedNearestEntranceImage).setImageResource(R.drawable.ic_proceed_nearest_entrance)
        view!!.findViewById<ImageView>(R.id.proceedNearestEntranceImage).visibility = View.VISIBLE
    }

    override fun showSiteNavigationDialog(routingPlaceName: String, routingLatLng: LatLng) {
        activity?.let { activity ->
            (activity as? BaseActivity)?.getSiteNavigationDialog(R.string.start_navigation_dialog_message2)?.let { dialog ->
                val googleMapsButton = dialog.findViewById<Button>(R.id.googleMapsButton)
                googleMapsButton.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // Each button's action is posted through runOnUiThread before its listener
                        // class runs.
                        activity.runOnUiThread(object : Runnable {
                            override fun run() {
                                GoogleMapsNavigationClickListener(activity, this@IndoorMapFragment, routingPlaceName, routingLatLng).onClick(v)
                            }
                        })
                    }
                })
                val cantLocateTitleText = dialog.findViewById<TextView>(R.id.cantLocateTitleText)
                cantLocateTitleText.text = getString(R.string.youve_arrived_at_your_spot)
                cantLocateTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.youve_arrived_at_spot_text_size))
                // The Waze button stays in its layout default visibility unless the app is
                // installed.
                if(activity.packageManager.isAppInstalled("com.waze")) {
                    val wazeButton = dialog.findViewById<Button>(R.id.wazeButton)
                    wazeButton.visibility = View.VISIBLE
                    wazeButton.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            activity.runOnUiThread(object : Runnable {
                                override fun run() {
                                    WazeNavigationClickListener(activity, this@IndoorMapFragment, routingPlaceName, routingLatLng).onClick(v)
                                }
                            })
                        }
                    })
                }
                val cancelButton = dialog.findViewById<Button>(R.id.cancelButton)
                cancelButton.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        activity.runOnUiThread(object : Runnable {
                            override fun run() {
                                NavigationDialogCloseListener(activity, this@IndoorMapFragment, routingPlaceName, routingLatLng).onClick(v)
                            }
                        })
                    }
                })

                dialog.show()
            }
        }
    }

    override fun showNavigationNotification(routingPlaceName: String) {
        (activity as? BaseActivity)?.showNavigationNotification(routingPlaceName)
    }

    /**
     * Native init callback: map mode and language are applied on the calling thread, then the rest
     * runs on the UI thread.
     */
    override fun onInit() {
        Timber.d("Map initialized")
        Timber.d("Map mode $mapMode")
        view!!.findViewById<MapViewNative>(R.id.indoorMap).setMapMode(mapMode)
        Timber.d("Map language $navLanguage")
        view!!.findViewById<MapViewNative>(R.id.indoorMap).setLanguage(navLanguage)

        activity?.let {
            it.runOnUiThread(object : Runnable {
                override fun run() {
                    // The map is marked ready only after the presenter is told, so location events
                    // are accepted from here on.
                    indoorMapPresenter.mapInitialized(navParkingLocation)
                    mapViewReady = true
                    val parkingWidget = view!!.findViewById<LinearLayout>(R.id.parkingControlBar)

                    // A visible control bar means the fragment returned while in parking mode, so
                    // the presenter resumes that state, passing whether placement was still open;
                    // otherwise a saved spot only gets its pin back.
                    if (parkingWidget != null && parkingWidget.visibility == View.VISIBLE) {
                        indoorMapPresenter.resumeSavedParkingState(view!!.findViewById<Button>(R.id.saveParkingSpotButton).visibility == View.VISIBLE)
                    } else if (isParkingSpotSaved) {
                        indoorMapPresenter.showSavedPin()
                    }

                    // Opens parking once if requested and not already on, first dropping any saved
                    // spot when continuing after parking.
                    if (shouldLaunchParking && !view!!.findViewById<FloatingActionButton>(R.id.parkingButton).isSelected) {
                        if (shouldParkAndContinue) indoorMapPresenter.removeSavedParkingSpot()
                        parkingButtonClicked()
                        shouldLaunchParking = false
                    }
                }
            })
        }
    }

    override fun onMapLoaded(site: Int, building: Int, floor: Int, handle: Long, primaryMap: Boolean) {
        Timber.d("onMapLoaded : %d-%d-%d", site, building, floor)
        activity?.let {
            it.runOnUiThread(object : Runnable {
                override fun run() {
                    val parkingButton = view!!.findViewById<FloatingActionButton>(R.id.parkingButton)

                    val placingParkingSpot: Boolean
                    // Placing a spot means parking mode is on and the save button is visible; a
                    // missing button counts as not placing.
                    if (parkingButton != null && parkingButton.isSelected) {
                        val saveButton = view!!.findViewById<Button>(R.id.saveParkingSpotButton)
                        placingParkingSpot = saveButton.visibility == View.VISIBLE
                    } else {
                        placingParkingSpot = false
                    }
                    indoorMapPresenter.mapLoaded(site, building, floor, handle, primaryMap, placingParkingSpot)
                }
            })
        }
    }

    override fun onFocusChange(site: Int, building: Int, floor: Int, triggerMapMove: Boolean) {
        Timber.d("onFocusChange : %d-%d-%d", site, building, floor)
        activity?.let {
            it.runOnUiThread(object : Runnable {
                override fun run() {
                    indoorMapPresenter.mapFocusChanged(site, building, floor, triggerMapMove)
                }
            })
        }
    }

    override fun onPoiSelected(siteId: Int, buildingId: Int, floorId: Int, mapKey: String?) {
        Timber.d("Map Poi Selected")
        activity?.let {
            it.runOnUiThread(object : Runnable {
                override fun run() {
                    // Parking mode is read from the button selection at the time the callback runs
                    // on the UI thread.
                    val isParkingModeOn = view!!.findViewById<FloatingActionButton>(R.id.parkingButton).isSelected
                    indoorMapPresenter.poiSelected(siteId, buildingId, floorId, mapKey, isParkingModeOn)
                }
            })
        }
    }

    override fun onMapMove() {
        activity?.let {
            it.runOnUiThread(object : Runnable {
                override fun run() {
                    indoorMapPresenter.mapMoved()
                }
            })
        }
    }

    /**
     * Starts from a label with the map key as both texts and returns fetchedMapLabel as it stands
     * at return time, which stays the initial placeholder until setMapLabel has been called.
     */
    override fun getMapLabel(siteId: Int, buildingId: Int, floorId: Int, mapKey: String): MapLabel {
        val mapLabel = MapLabel(false, -1, mapKey, mapKey)
        val mapLocation = MapLocation(siteId, buildingId, floorId, mapKey)

        indoorMapPresenter.fetchMapLabel(mapLabel, mapLocation)

        // The presenter hands the fetched label back through setMapLabel
        return fetchedMapLabel
    }

    override fun setMapLabel(mapLabel: MapLabel) {
        fetchedMapLabel = mapLabel
    }

    override fun showReturnToParkingDialog(destinationPlaceId: Int, parkingPlaceName: String, media: Media) {
        (activity as? BaseActivity)?.showReturnToParkingDialog(destinationPlaceId, parkingPlaceName, media)
    }

    /**
     * parkedDuration is the current time in milliseconds minus the spot's timestamp, e.g. a
     * timestamp 3,600,000 below now gives 3,600,000.
     */
    override fun parkingSpotRemoved(parkingLocation: ParkingLocation) {
        AnalyticsManager.track(context, "SaveParkingSpot", hashMapOf(
            "parkedDuration" to (System.currentTimeMillis() - parkingLocation.timestamp)
        ))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLocationUpdateEvent(locationUpdateEvent: LocationUpdateEvent) {
        Timber.d("Location update event called")
        Timber.d("Map view is ready: $mapViewReady. Map mode is $mapMode")
        // Ignored while the map is not ready or navigation has finished, and when no map site id
        // is known.
        if (mapViewReady && !navCompleted) {
            val location = locationUpdateEvent.location
            val mapSiteId = mapSite?.mapLocation?.mapSiteId ?: return
            if (location.siteId == mapSiteId) {
                view!!.findViewById<AppCompatImageView>(R.id.letsGoIcon).setImageResource(R.drawable.ic_navigate_walk_black)
                // Only locations flagged as valid IPS move the user marker; others only update the
                // icon.
                if(location.validIPS){
                    indoorMapPresenter.locationEventTriggered(true)
                    currentLocation = location
                    indoorMapPresenter.handleInitialLocationUpdate()
                    updateUserLocation(location)
                }
            } else {
                view!!.findViewById<AppCompatImageView>(R.id.letsGoIcon).setImageResource(R.drawable.ic_lets_go_car)
                indoorMapPresenter.locationEventTriggered(false)
                currentLocation = null
                if (mapMode == MapViewNative.MAP_MODE_NORMAL) view!!.findViewById<FloatingActionButton>(R.id.myLocationButton).visibility = View.GONE
            }
        }
    }

    /**
     * Navigation step callbacks from the map are logged only; no UI changes here.
     */
    override fun onNavStep(stepInfo: NavStepInfo) {
        Timber.d("Called Nav Step: " + stepInfo.index + ", " + stepInfo.type + ", " + stepInfo.text + ", " + stepInfo.startMapKey)
    }

    override fun onNavNextStep(stepInfo: NavStepInfo) {
        Timber.d("Called Nav Next Step: " + stepInfo.index + ", " + stepInfo.type + ", " + stepInfo.text)
    }

    override fun onNavStepUpdate(index: Int, distToNextStep: Long, distToDest: Long, distToStep: Long) {
        Timber.d("Called Nav Step Update: " + index + ", " + distToNextStep + ", " + distToDest + ", " + distToStep)
    }

    override fun onNavEvent(navEvent: Int, iconIndex: Int, text: String) {
        Timber.d("Called Nav Step Event")
    }

    override fun setNavDirections(iconIndex: Int, text: String) {}

    override fun setNavDirectionsText(directionsText: String) {}

    /**
     * Request codes that tell the camera result and the camera permission answer apart.
     */
    companion object {
        const val PHOTO_REQUEST_CODE = 1
        const val CAMERA_PERM_REQUEST_CODE = 2
    }
}
