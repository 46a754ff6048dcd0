/*
 * Shows a map preview of the route to a destination together with driving, walking and parking
 * directions, with the RoutePreviewPresenter supplying the data through View callbacks. onCreate
 * injects the presenter, attaches this view and passes the launch extras to getPlace. The
 * presenter then calls setDestination, which loads the map asynchronously. onMapReady places the
 * marker and requests directions, and the result comes back through setMapRoute and the text
 * setters. destinationName and destinationLatLng are kept as shared state, and the analytics
 * calls, the navigation dialog and parking navigation all read them.
 */
package com.prinelio.client.ui.routepreview

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.Button
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.prinelio.client.GZApplication
import com.prinelio.client.R
import com.prinelio.client.data.domain.ParkingLocation
import com.prinelio.client.data.domain.PracticeLocation
import com.prinelio.client.ui.base.BaseActivity
import com.prinelio.client.util.ActionHandler
import com.prinelio.client.util.AnalyticsManager
import com.prinelio.client.util.isAppInstalled
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_route_preview.*
import timber.log.Timber

class RoutePreviewActivity : BaseActivity(), RoutePreviewContract.View, OnMapReadyCallback {
    /**
     * Filled by injection in onCreate, so it must not be touched before that call.
     */
    @Inject
    lateinit var routePreviewPresenter: RoutePreviewPresenter

    /**
     * Marker drawable used in onMapReady; starts as the blue hospital marker until setDestination
     * replaces it.
     */
    private var destMarkerImageId = R.drawable.ic_hospital_marker_blue
    /**
     * Stays null until onMapReady, so the null-safe calls below draw nothing if they run before
     * the map exists.
     */
    private var googleMap: GoogleMap? = null
    private val polylineWidth: Float = 10f
    /**
     * Assigned in setDestination; the dialog buttons read it with !!, which expects setDestination
     * to have run already.
     */
    private var destinationLatLng: LatLng? = null
    /**
     * Set by setPoiDestinationName; analytics and navigation use whatever value it holds when they
     * run.
     */
    private var destinationName: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_route_preview)

        // Injection has to come before takeView because routePreviewPresenter is lateinit.
        GZApplication.appComponent.inject(this)
        routePreviewPresenter.takeView(this)

        // If the extras are missing, placeId falls back to 0 and practiceLocation to null.
        val placeId = intent.extras?.getInt("placeId", 0) ?: 0
        val practiceLocation = intent.extras?.getParcelable<PracticeLocation>("practiceLocation")
        routePreviewPresenter.getPlace(placeId, practiceLocation)

        setToolbar(R.string.route_preview)
    }

    override fun onResume() {
        super.onResume()
        Timber.d("onResume")
        val attributes = hashMapOf("destinationName" to destinationName)
        AnalyticsManager.screen(this, "RoutePreview", attributes)
    }

    override fun onPause() {
        super.onPause()
        Timber.d("onPause")
        val attributes = hashMapOf("destinationName" to destinationName)
        // Sends the same screen name and attributes as onResume, with an added true argument.
        AnalyticsManager.screen(this, "RoutePreview", attributes, true)
    }

    override fun onDestroy() {
        // Detaches this view before destruction so the presenter stops calling back into it.
        routePreviewPresenter.dropView()
        super.onDestroy()
    }

    /**
     * The coordinates are stored before getMapAsync because onMapReady reads them. The start
     * button gets its listener only here, so it does nothing until a destination is known.
     */
    override fun setDestination(destLatLng: LatLng, destMarkerImageId: Int) {
        destinationLatLng = destLatLng

        this.destMarkerImageId = destMarkerImageId
        // The cast throws if mapContainer does not hold a SupportMapFragment.
        val fragment = supportFragmentManager.findFragmentById(R.id.mapContainer) as SupportMapFragment
        fragment.getMapAsync(this)
        startNavigationButton.setOnClickListener { routePreviewPresenter.startNavigationClicked() }
    }

    /**
     * Both route buttons open the external app, report the two label texts to the presenter and
     * then close the dialog; the Waze button is shown only if that package is installed.
     */
    override fun showSiteNavigationDialog() {
        val dialog = getSiteNavigationDialog(R.string.start_navigation_dialog_message)
        dialog.findViewById<Button>(R.id.googleMapsButton).setOnClickListener {
            ActionHandler.navigateToGoogleMaps(this, destinationName, destinationLatLng!!)
            routePreviewPresenter.notifyUser(siteLocationName.text.toString(), poiLocationName.text.toString())
            dialog.dismiss()
        }
        dialog.findViewById<Button>(R.id.cancelButton).setOnClickListener { dialog.dismiss() }
        if (this.applicationContext.packageManager.isAppInstalled("com.waze")) {
            val wazeButton = dialog.findViewById<Button>(R.id.wazeButton)
            wazeButton.visibility = View.VISIBLE
            wazeButton.setOnClickListener {
                ActionHandler.navigateToWaze(this, destinationName, destinationLatLng!!)
                routePreviewPresenter.notifyUser(siteLocationName.text.toString(), poiLocationName.text.toString())
                dialog.dismiss()
            }
        }
        dialog.show()
    }

    /**
     * Catches the SecurityException that the my-location setting can throw.
     */
    override fun onMapReady(map: GoogleMap) {
        try {
            googleMap = map
            map.uiSettings.isMapToolbarEnabled = false
            googleMap?.isMyLocationEnabled = false
            val latLng = destinationLatLng
            if (latLng != null) {
                val destMarkerOptions = MarkerOptions()
                        .position(latLng)
                        .icon(BitmapDescriptorFactory.fromResource(destMarkerImageId))
                        .draggable(false)
                googleMap?.addMarker(destMarkerOptions)
                // Zoom 8 gives a first view of the destination; setMapRoute later animates to the
                // whole route.
                googleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 8F))
                // Directions are requested only after the map is assigned, so setMapRoute has a
                // map to draw on.
                routePreviewPresenter.getDirections(destLatLng = latLng)
            }
        } catch (ex: SecurityException) {
            Timber.e(ex, "Error setting up google map")
        }
    }

    override fun setSiteDestinationName(name: String) {
        siteLocationName.text = name
    }

    override fun setPoiDestinationName(name: String) {
        destinationName = name
        poiLocationName.text = name
    }

    override fun hidePoiDestinationDirections() {
        poiDestinationMarkerIcon.visibility = View.GONE
        poiLocationName.visibility = View.GONE
        poiWalkingDirectionContainer.visibility = View.GONE
    }

    override fun hideParkingDirections() {
        parkingDirectionContainer.visibility = View.GONE
        myParkingIcon.visibility = View.GONE
        myParkingText.visibility = View.GONE
    }

    /**
     * Draws the route as origin, then every intermediate point, then the destination, and builds
     * bounds over the same points. If polylinePoints is empty, the result is a straight two-point
     * line.
     */
    override fun setMapRoute(originLatLng: LatLng, destLatLng: LatLng, polylinePoints: List<LatLng>) {
        val polylineOptions = PolylineOptions()
        polylineOptions.color(ContextCompat.getColor(applicationContext, R.color.blue))
        polylineOptions.width(polylineWidth)
        polylineOptions.add(originLatLng)
        val boundsBuilder = LatLngBounds.Builder()
        boundsBuilder.include(originLatLng)
        for (point in polylinePoints) {
            polylineOptions.add(point)
            boundsBuilder.include(point)
        }
        polylineOptions.add(destLatLng)
        boundsBuilder.include(destLatLng)
        val bounds = boundsBuilder.build()
        googleMap?.addPolyline(polylineOptions)
        // The bounds update waits for the map to finish loading and uses 100 px padding.
        googleMap?.setOnMapLoadedCallback { googleMap?.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100)) }
    }

    override fun setDrivingDirections(driveDirections: String) {
        carNavigationText.text = driveDirections
    }

    @SuppressLint("SetTextI18n")
    override fun setWalkingDirections(walkingDirections: String) {
        // Builds the text as the localized "walk" string, a space, then the directions.
        poiWalkingNavigationText.text = getString(R.string.walk) + " " + walkingDirections
    }

    @SuppressLint("SetTextI18n")
    override fun setParkingDirections(parkingDirections: String) {
        parkingNavigationText.text = getString(R.string.walk) + " " + parkingDirections
    }

    /**
     * The argument order differs from this method's own parameters: placeId comes before
     * parkingLocation, and the current destination name and coordinates are appended.
     */
    override fun navigateToSavedParking(parkingLocation: ParkingLocation, placeId: Int, parkingType: String, destinationPlaceId: Int) =
            navigateToParkingLocation(placeId, parkingLocation, parkingType, true, destinationPlaceId, destinationName, destinationLatLng)
}
