/*
 * Shows an outdoor map of configured sites as tappable markers; tapping a marker switches it to
 * its selected icon, restores the previously selected one, and slides in a bar with the site's
 * name and address, from which the "let's go" button asks the presenter for navigation. The order
 * of setup matters: onCreate injects and attaches the presenter, onViewCreated requests the map
 * asynchronously, and onMapReady builds the icons and has the presenter push the label, camera and
 * markers back through the view callbacks. Screen analytics are sent from onResume, onPause and
 * setUserVisibleHint, coordinated by firstView and isVisibleToUser.
 */
package com.prinelio.client.ui.map

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.prinelio.client.GZApplication
import com.prinelio.client.R
import com.prinelio.client.data.domain.Site
import com.prinelio.client.ui.base.BaseActivity
import com.prinelio.client.util.ActionHandler
import com.prinelio.client.util.AnalyticsManager
import com.prinelio.client.util.AnimationUtil
import javax.inject.Inject
import timber.log.Timber

class OutdoorMapFragment : MapBaseFragment(),
    OutdoorMapContract.View,
    OnMapReadyCallback,
    GoogleMap.OnMarkerClickListener {
    /**
     * The four icons stay null until onMapReady; the marker handlers unwrap them with !!, and can
     * only run after they are set because the click listener is registered in onMapReady.
     */
    private var hospitalMarker: BitmapDescriptor? = null
    private var defaultMarker: BitmapDescriptor? = null
    private var hospitalMarkerSelected: BitmapDescriptor? = null
    private var defaultMarkerSelected: BitmapDescriptor? = null
    /**
     * Stays true until the first onResume finishes, so setUserVisibleHint only records visibility
     * before then and sends no analytics.
     */
    private  var firstView: Boolean = true
    /**
     * Last value seen by setUserVisibleHint; starts false.
     */
    private  var isVisibleToUser = false
    var map: GoogleMap? = null
    @Inject
    lateinit var outdoorMapPresenter: OutdoorMapPresenter
    /**
     * The marker tapped last; on the next tap its icon is switched back to the unselected variant.
     */
    private var selectedMarker: Marker? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        GZApplication.appComponent.inject(this)
        // The presenter calls back into this fragment until onDestroy drops it.
        outdoorMapPresenter.takeView(this)
        MapsInitializer.initialize(context)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_outdoor_map, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val mapFragment =
            childFragmentManager.findFragmentById(R.id.mapContainer) as SupportMapFragment
        // map stays null until onMapReady runs, so setMapCamera and setMarker do nothing if called
        // earlier.
        mapFragment.getMapAsync(this)
        setPoiNavigationBar()
        this.view!!.findViewById<LinearLayout>(R.id.letsGoButton).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // Both values stay unset until a marker has been tapped; the presenter does
                    // nothing when the id is null.
                    outdoorMapPresenter.checkNavigationInstructions(currentPlaceId,currentPlaceName)
                }
            })
        this.view!!.findViewById<Button>(R.id.searchButton)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(clickedView: View?) {
                    context?.let { ActionHandler.navigateToFindIt(it) }
                }
            })
        val poiLocation = this.view!!.findViewById<TextView>(R.id.poiLocation)
        poiLocation.setMaxWidth(resources.getDimensionPixelSize(R.dimen.indoor_poi_name_max_width))
    }

    override fun onResume() {
        super.onResume()
        Timber.d("onResume")
        (activity as BaseActivity).checkLocationAwarenessDialog()
        // The first onResume always reports the screen; later resumes report it only while the
        // fragment is marked visible.
        if (firstView || isVisibleToUser)  AnalyticsManager.screen(context,"OutdoorMap")
        firstView = false
   }

    override fun onPause() {
        super.onPause()
        Timber.d("onPause")
        // Sends the same screen event with the true flag, matching the hidden branch of
        // setUserVisibleHint.
        if (isVisibleToUser)  AnalyticsManager.screen(context,"OutdoorMap",true)
    }

    override fun onDestroy() {
        // Dropping the view before super stops the presenter from calling into a destroyed
        // fragment.
        outdoorMapPresenter.dropView()
        super.onDestroy()

    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        Timber.d("setUserVisibleHint: $isVisibleToUser")
        // Repeated hints with the same value are ignored, so each change is reported at most once.
        if (this.isVisibleToUser!=isVisibleToUser) {
            if (!firstView) {
                if (isVisibleToUser) {
                    Timber.d("visible")
                    AnalyticsManager.screen(context, "OutdoorMap")
                } else {
                    Timber.d("not visible")
                    AnalyticsManager.screen(context, "OutdoorMap", true)
                }
            }
            this.isVisibleToUser = isVisibleToUser
        }
    }

    override fun onMapReady(googleMap: GoogleMap) {
        hospitalMarker =
            BitmapDescriptorFactory.fromResource(R.drawable.ic_hospital_marker_blue)
        hospitalMarkerSelected =
            BitmapDescriptorFactory.fromResource(R.drawable.ic_hospital_marker_red)
        defaultMarker = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker_green)
        defaultMarkerSelected =
            BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker_red)
        map = googleMap
        googleMap.uiSettings.isMapToolbarEnabled = false
        googleMap.uiSettings.isMyLocationButtonEnabled = false

        // The icons are passed in so the presenter can choose per site between hospital and
        // default markers.
        outdoorMapPresenter.getMapDetails(hospitalMarker!!, defaultMarker!!)
        googleMap.setOnMarkerClickListener(this)
    }

    override fun onMarkerClick(marker: Marker): Boolean {
        // Example: tap A and A turns red and the bar slides in; then tap B and A gets its
        // unselected icon back while B turns red. Tapping A again restores it and then selects it
        // again, so it stays red.
        if (selectedMarker != null) {
            clearPreviousMarker(selectedMarker!!)
            toggleSelectedMarker(marker)
        } else  {
            toggleSelectedMarker(marker)
        }
        selectedMarker = marker
        // Returning false keeps the map's default marker-click behaviour as well.
        return false
    }

    override fun setMapCamera(cameraLatLng: LatLng, zoom: Float) {

        map?.animateCamera(
            CameraUpdateFactory.newLatLngZoom(cameraLatLng, zoom)
        )

    }

    override fun setMarker(latLng: LatLng, site: Site, markerIcon: BitmapDescriptor, zIndex: Float) {
        // Markers requested before the map is ready are dropped, not queued.
        if (map != null) {
            val marker = map!!.addMarker(
                MarkerOptions()
                    .position(latLng)
                    .icon(markerIcon)
                    .zIndex(zIndex)
            )
            // Each marker carries its Site, which the click handlers read back with an unchecked
            // cast.
            marker.tag = site

        }
    }

    override fun setMapLabel(label: String) {
        view!!.findViewById<TextView>(R.id.mapLabel).text = label
    }

    private fun toggleSelectedMarker(marker: Marker) {
        val site  = marker.tag as Site
        // These fields are what the "let's go" button sends to the presenter.
        currentPlaceId = site.id
        currentPlaceName = site.name
        view!!.findViewById<TextView>(R.id.poiName).text = site.name
        view!!.findViewById<TextView>(R.id.poiLocation).text = site.formattedAddress
        context?.let {
            AnimationUtil.slideIn(it, view!!.findViewById<LinearLayout>(R.id.mapNavigationBar))
        }
        toggleMarkerSelection(site, marker, hospitalMarkerSelected!!, defaultMarkerSelected!!)
    }

    private fun clearPreviousMarker(marker: Marker) {
        val site  = marker.tag as Site
        toggleMarkerSelection(site, marker, hospitalMarker!!, defaultMarker!!)
    }

    /**
     * The icon is chosen by site.isHospital, which the presenter sets on the Site stored in the
     * marker tag.
     */
    private fun toggleMarkerSelection(
        site: Site,
        marker: Marker,
        hospitalMarker: BitmapDescriptor,
        defaultMarker: BitmapDescriptor
    ) {
        if (site.isHospital) {
            marker.setIcon(hospitalMarker)
        }
        else {
            marker.setIcon(defaultMarker)
        }
    }
}
