/*
 * Shared base for map fragments. It holds the selected place's id and name, an on-site flag and
 * the map mode, all for subclasses to set. Once setPoiNavigationBar is called, an upward swipe or
 * a confirmed tap on the navigation bar opens PlaceDetailActivity for currentPlaceId with a
 * shared-element transition, but only in normal map mode. The navigation-instruction methods
 * forward to the host activity when it is a BaseActivity and otherwise do nothing.
 */
package com.prinelio.client.ui.map

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.util.Pair
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.LinearLayout

import com.prinelio.client.R
import com.prinelio.client.ui.base.BaseActivity
import com.prinelio.client.ui.base.BaseFragment
import com.prinelio.client.ui.listener.OnSwipeListener
import com.prinelio.client.ui.placedetail.PlaceDetailActivity
import com.prinelio.map.MapViewNative

open class MapBaseFragment : BaseFragment() {

    /**
     * Place that the navigation bar opens; while it is null, taps and swipes on the bar do
     * nothing.
     */
    protected var currentPlaceId: Int? = null
    protected var currentPlaceName: String? = null
    protected var isOnSite = false
    /**
     * Any mode other than MAP_MODE_NORMAL stops the bar from opening place details.
     */
    protected var mapMode = MapViewNative.MAP_MODE_NORMAL

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The search icon goes in the left slot; the zeros leave the other three slots without a
        // drawable.
        requireView().findViewById<Button>(R.id.searchButton).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search_grey_20dp, 0, 0, 0)
    }

    /**
     * Does nothing when the fragment has no activity or the activity is not a BaseActivity; the
     * same holds for the two methods below.
     */
    fun showMandatoryNavInstruction(redirectPlaceName: String, redirectPlaceId: Int, message: String, imageUrl: String?) {
        (activity as? BaseActivity)?.showMandatoryNavInstruction(redirectPlaceName, redirectPlaceId, message, imageUrl)
    }

    fun navigateByWalkingOrDriving(name: String, placeId: Int) {
        (activity as? BaseActivity)?.navigateByWalkingOrDriving(name, placeId)
    }

    fun showOptionalNavInstruction(placeName: String, placeId: Int, redirectPlaceName: String,
                                   redirectPlaceId: Int, message: String, imageUrl: String?) {
        (activity as? BaseActivity)?.showOptionalNavInstruction(placeName, placeId, redirectPlaceName,
                redirectPlaceId, message, imageUrl)
    }

    /**
     * Uses requireView, so it must be called after the view is created.
     */
    protected fun setPoiNavigationBar() {
        val detector = GestureDetector(context, object : OnSwipeListener() {
            override fun onSwipe(direction: Direction): Boolean {
                if (direction == Direction.up) {
                    handleRoutingToPlaceDetail()
                }
                // Every swipe direction is reported as consumed, though only an upward swipe opens
                // the details.
                return true
            }

            override fun onSingleTapConfirmed(e: MotionEvent?): Boolean {
                handleRoutingToPlaceDetail()
                return super.onSingleTapConfirmed(e)
            }
        })
        // The listener returns true so the bar keeps every touch and the detector sees the whole
        // gesture; returning false on the down event would stop later events from arriving.
        requireView().findViewById<LinearLayout>(R.id.mapNavigationBar).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                detector.onTouchEvent(event)
                return true
            }
        })
    }

    private fun handleRoutingToPlaceDetail() {
        if (mapMode == MapViewNative.MAP_MODE_NORMAL) {
            currentPlaceId?.let { placeId ->
                val intent = Intent(context, PlaceDetailActivity::class.java)
                var options: Bundle? = null
                // The navigation bar and its poiName title are the shared elements, each under its
                // own transition name.
                val pairs = arrayOf(Pair.create<View, String>(requireView().findViewById(R.id.mapNavigationBar), getString(R.string.navigation_bar_transition_name)),
                        Pair.create<View, String>(requireView().findViewById(R.id.poiName), getString(R.string.poi_title_transition_name)))
                // With no attached activity the options stay null and the details screen opens
                // without the shared-element animation.
                if (activity != null) {
                    options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity!!, *pairs).toBundle()
                }
                // The id is passed under the "placeId" extra key.
                intent.putExtra("placeId", placeId)
                startActivity(intent, options)
            }
        }
    }
}
