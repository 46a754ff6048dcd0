/*
 * Adapts the indoor map fragment for turn-by-turn navigation. onCreate puts the map in nav mode
 * and tells the presenter that navigation started. onViewCreated replaces the usual bottom
 * controls with a loading overlay and a stop button. Step and distance callbacks are posted to the
 * UI thread and passed to the presenter, with each step paired with the most recently stored next
 * step. Each nav event is first logged to analytics, then it updates the direction icon and text,
 * the off-route flag or the arrival view. The destination id and name come from setCurrentPoi.
 */
package com.prinelio.client.ui.map

import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.design.widget.FloatingActionButton
import android.support.v4.view.ViewCompat
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.bumptech.glide.Glide
import com.prinelio.client.R
import com.prinelio.client.data.domain.SitePoi
import com.prinelio.client.util.AnalyticsManager
import com.prinelio.client.util.ImageUtil
import com.prinelio.client.util.increaseClickableArea
import com.prinelio.map.MapViewNative
import com.prinelio.map.NavStepInfo

import androidx.core.view.isVisible

import timber.log.Timber

class IndoorNavFragment : IndoorMapFragment() {
    @Volatile
    private var nextNavStep: NavStepInfo? = null
    /**
     * These stay 0 and "" until setCurrentPoi runs, so any analytics sent before then report these
     * defaults.
     */
    private var destPlaceId = 0
    private var destPlaceName = ""
    /**
     * Set on the first NAV_OFF_ROUTE and cleared on NAV_START_NAV, so each new off-route stretch
     * sets it again.
     */
    private var alreadyWarnedUserOffRoute = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set in onCreate, so the mode is in place before any of the parent's view callbacks run.
        mapMode = MapViewNative.MAP_MODE_NAV
        indoorMapPresenter.navStarted()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The parking shortcut is hidden during navigation.
        requireView().findViewById<FloatingActionButton>(R.id.parkingButton).visibility = View.GONE
        ViewCompat.setElevation(requireView().findViewById(R.id.navigationLoadingOverlay), resources.getDimension(R.dimen.navigation_overlay_elevation))
        //add elevation to bottom controls container to place it above indoor map
        ViewCompat.setElevation(requireView().findViewById(R.id.bottomControlsContainer), resources.getDimension(R.dimen.navigation_overlay_elevation))

        //show route loading overlay
        requireView().findViewById<LinearLayout>(R.id.navigationLoadingOverlay).visibility = View.VISIBLE
        // The pull tab and start button are swapped out for the stop button while navigating.
        requireView().findViewById<FrameLayout>(R.id.pullTab).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.letsGoButton).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.stopButton).visibility = View.VISIBLE

        //stop navigation
        requireView().findViewById<LinearLayout>(R.id.stopButton).setOnClickListener {
            // Goes through the activity's back handling, so IndoorNavActivity's presenter chooses
            // between returning to the dashboard and closing.
            activity?.onBackPressed()
        }

        //update navigation timer
        indoorMapPresenter.triggerNavUpdateTimer()

        //increase the tap-able area of the stop button
        requireView().findViewById<LinearLayout>(R.id.stopButton).increaseClickableArea(resources.getDimensionPixelSize(R.dimen.nav_stop_hit_area_increase))
    }

    override fun onResume() {
        super.onResume()

        Timber.d("onResume")

        // Sends a screen event with the destination on resume; onPause sends the same event with
        // an extra true argument.
        AnalyticsManager.screen(context,
        "IndoorNavMap",
                hashMapOf(
                        "poiId" to destPlaceId,
                        "poiName" to destPlaceName
                )
        )
    }

    override fun onPause() {
        super.onPause()

        Timber.d("onPause")

        AnalyticsManager.screen(context,
                "IndoorNavMap",
                hashMapOf(
                        "poiId" to destPlaceId,
                        "poiName" to destPlaceName
                ),
                true
        )
    }

    override fun setCurrentPoi(sitePoi: SitePoi, locationTitle: String) {
        super.setCurrentPoi(sitePoi, locationTitle)
        // Keeps the destination for analytics and nav-event tracking.
        destPlaceId = sitePoi.id
        destPlaceName = sitePoi.name
        activity?.let {
            // parking navigation sets its own arrival image when the destination is reached
            if (navParkingLocation == null) {
                // mediaArrivalIndex must be a valid index into media, or this lookup throws.
                ImageUtil.setDetailImage(it, it.findViewById(R.id.navArrivalImage), sitePoi.media[sitePoi.mediaArrivalIndex])
            }
        }
    }

    /**
     * Used when no location update arrives: the spinner is replaced by the nearest-entrance image
     * and a straight-ahead "proceed ahead" direction.
     */
    override fun showNoLocationUpdateMessage() {
        requireView().findViewById<ProgressBar>(R.id.navigationLoadingIcon).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.proceedNearestEntranceImage).visibility = View.VISIBLE
        setNavDirections(MapViewNative.NAVICON_ARROW_UP, getString(R.string.proceed_ahead))
    }

    /**
     * If the fragment is detached, activity is null and nothing is set.
     */
    override fun setNavDirectionsText(directionsText: String) {
        (activity?.findViewById<TextView>(R.id.navDirectionText))?.text = directionsText
    }

    override fun onNavStep(stepInfo: NavStepInfo) {
        super.onNavStep(stepInfo)
        // The posted block reads nextNavStep when it runs, not when this callback arrived, so a
        // newer next step stored in between is the one used.
        activity?.runOnUiThread {
            indoorMapPresenter.setNavStep(nextNavStep, stepInfo)
        }
    }

    override fun onNavNextStep(stepInfo: NavStepInfo) {
        super.onNavNextStep(stepInfo)
        // Only stores the step; the next onNavStep passes it on.
        nextNavStep = stepInfo
    }

    override fun onNavStepUpdate(index: Int, distToNextStep: Long, distToDest: Long, distToStep: Long) {
        super.onNavStepUpdate(index, distToNextStep, distToDest, distToStep)
        activity?.runOnUiThread {
            // The distances are passed through unchanged to the presenter, on the UI thread.
            indoorMapPresenter.setNavDistance(index, distToNextStep, distToDest, distToStep)
        }
    }

    override fun onNavEvent(navEvent: Int, iconIndex: Int, text: String) {
        super.onNavEvent(navEvent, iconIndex, text)

        // Only these five event types are tracked; other events skip analytics but are still
        // handled below.
        when(navEvent) {
            MapViewNative.NAV_START_NAV,
            MapViewNative.NAV_END_NAV,
            MapViewNative.NAV_UNABLE_TO_GET_ROUTE,
            MapViewNative.NAV_OFF_ROUTE,
            MapViewNative.NAV_OFF_ROUTE_RESTART -> {
                AnalyticsManager.track(context,
                        "NavEvent",
                        hashMapOf(
                                "navEvent" to navEvent,
                                "destinationPoiId" to destPlaceId,
                                "destinationPoiName" to destPlaceName
                        )
                )
            }
        }

        // When detached, all UI handling is skipped, although the analytics above were already
        // sent.
        activity?.let {
            it.runOnUiThread {
                when (navEvent) {
                    // back on route
                    MapViewNative.NAV_START_NAV -> {
                        // Clearing the flag lets a later off-route event count as a new warning.
                        alreadyWarnedUserOffRoute = false // Reset
                    }
                    // destination reached
                    MapViewNative.NAV_END_NAV -> {
                        //hide map buttons
                        requireView().findViewById<FloatingActionButton>(R.id.myLocationButton).visibility = View.GONE
                        requireView().findViewById<FloatingActionButton>(R.id.mapLevelsButton).visibility = View.GONE
                        requireView().findViewById<ConstraintLayout>(R.id.mapLevelsContainer).visibility = View.GONE

                        // One animation instance is shared by whichever arrival view is shown.
                        val viewFadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in)

                        // show the parking image when navigating to parking, otherwise the place image
                        activity?.let { it ->
                            val navArrivalImageContainer = it.findViewById<FrameLayout>(R.id.navArrivalImageContainer)
                            // Parking navigation shows the saved parking photo, or a default
                            // parking drawable in a separate view when there is no photo.
                            if (navParkingLocation != null) {
                                val imageFile = ImageUtil.getParkingImageFile(it)
                                // Both a null file and a missing file fall back to the default
                                // image.
                                if (imageFile != null && imageFile.exists()) {
                                    it.findViewById<ImageView>(R.id.navArrivalImage).let { imageView ->
                                        Glide.with(it)
                                                .load(imageFile)
                                                .into(imageView)
                                    }
                                    navArrivalImageContainer.startAnimation(viewFadeInAnimation)
                                    navArrivalImageContainer.visibility = View.VISIBLE
                                } else {
                                    it.findViewById<ImageView>(R.id.defaultParkingImage).let { imageView ->
                                        imageView.setImageResource(R.drawable.ic_parking_default)
                                        imageView.startAnimation(viewFadeInAnimation)
                                        imageView.visibility = View.VISIBLE
                                    }
                                }
                            } else {
                                // For a place, the container shows the image already set in
                                // setCurrentPoi.
                                navArrivalImageContainer.startAnimation(viewFadeInAnimation)
                                //show nav arrival thumbnail image
                                navArrivalImageContainer.visibility = View.VISIBLE
                            }
                        }
                        //mark navigation completed
                        navCompleted = true
                        // navCompleted is set before the presenter is told; the parking location,
                        // which may be null, and the destination id are passed on.
                        indoorMapPresenter.navCompleted(navParkingLocation, destPlaceId)
                    }
                    // off route
                    MapViewNative.NAV_OFF_ROUTE -> {
                        // Off-route still shows the event's icon and text.
                        setNavDirections(iconIndex, text)
                        if (!alreadyWarnedUserOffRoute) {
                            alreadyWarnedUserOffRoute = true
                        }
                    }
                    MapViewNative.NAV_OFF_ROUTE_RESTART -> {
                        // no directions update for this event
                    }
                    else -> {
                        // Any other event, including ones not tracked above, updates the
                        // directions.
                        setNavDirections(iconIndex, text)
                    }
                }
            }
        }
    }

    override fun setNavDirections(iconIndex: Int, text: String) {
        Timber.d("Nav Directions. Icon Index: $iconIndex, Text: $text")

        //receive and display next step directions text
        val navDirectionImage = activity?.findViewById<ImageView>(R.id.navDirectionIcon)
        // The icon is made visible each time, so a direction that was hidden before reappears when
        // a known icon arrives.
        navDirectionImage?.isVisible = true
        // Example: an iconIndex with no match falls to else, which makes the icon INVISIBLE and
        // keeps its layout space, while the text is still updated.
        when (iconIndex) {
            MapViewNative.NAVICON_MARKER -> navDirectionImage?.setImageResource(R.drawable.ic_location_on_black_24dp)
            MapViewNative.NAVICON_ENTER -> navDirectionImage?.setImageResource(R.drawable.ic_enter_building)
            MapViewNative.NAVICON_CONTINUE -> navDirectionImage?.setImageResource(R.drawable.ic_nav_continue)
            MapViewNative.NAVICON_ARROW_LEFT -> navDirectionImage?.setImageResource(R.drawable.ic_nav_arrow_left)
            MapViewNative.NAVICON_ARROW_SLIGHT_LEFT -> navDirectionImage?.setImageResource(R.drawable.ic_nav_arrow_slight_left)
            MapViewNative.NAVICON_ARROW_RIGHT -> navDirectionImage?.setImageResource(R.drawable.ic_nav_arrow_right)
            MapViewNative.NAVICON_ARROW_SLIGHT_RIGHT -> navDirectionImage?.setImageResource(R.drawable.ic_nav_arrow_slight_right)
            MapViewNative.NAVICON_ARROW_UP -> navDirectionImage?.setImageResource(R.drawable.ic_nav_arrow_up)
            MapViewNative.NAVICON_ELEVATOR -> navDirectionImage?.setImageResource(R.drawable.ic_nav_elevator_simple)
            MapViewNative.NAVICON_STAIRS -> navDirectionImage?.setImageResource(R.drawable.ic_nav_stairs)
            else -> navDirectionImage?.visibility = View.INVISIBLE
        }
        // The text is set even when the icon is hidden.
        setNavDirectionsText(text)
    }
}
