/*
 * Handles the end of the save-parking-spot animation. The save button changes to a check mark with
 * saved text, the map's parking pin stops following the camera, the fragment is marked as having a
 * saved spot, and a SaveParkingSpot analytics event is tracked. A confirmation dialog follows 1250
 * ms later, and parking mode is exited 800 ms after that. Animation start and repeat only log.
 */
package com.prinelio.client.ui.map

import android.os.Handler
import android.view.animation.Animation
import android.widget.Button
import com.prinelio.client.R
import com.prinelio.client.data.domain.ParkingLocation
import com.prinelio.client.ui.base.BaseActivity
import com.prinelio.client.util.AnalyticsManager
import com.prinelio.map.MapViewNative
import timber.log.Timber

class ParkingSpotSavedAnimationListener(
        private val fragment: IndoorMapFragment,
        private val placeName: String,
        private val routingPlaceId: Int,
        private val parkingLocation: ParkingLocation
) : Animation.AnimationListener {

    override fun onAnimationRepeat(animation: Animation?) {
        Timber.d("repeat")
    }

    override fun onAnimationEnd(animation: Animation?) {
        fragment.requireView().findViewById<Button>(R.id.saveParkingSpotButton).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_mark, 0, 0, 0)
        fragment.requireView().findViewById<Button>(R.id.saveParkingSpotButton).text = fragment.getString(R.string.spot_saved)
        // The posted block runs after the synchronous steps below, so isParkingSpotSaved is
        // already true when the dialog appears.
        Handler().postDelayed({
            // With no attached activity the dialog is skipped, but the exit below is still
            // scheduled.
            fragment.activity?.let { activity ->
                val activity = activity as BaseActivity
                val dialog = activity.showDialog(fragment.getString(R.string.your_spot_is_saved), fragment.getString(R.string.return_to_vehicle))
                val primaryButton = dialog.findViewById<Button>(R.id.primaryButton)
                // When shouldParkAndContinue is set, the primary button dismisses the dialog and
                // continues to the destination. Otherwise it only dismisses.
                if (fragment.shouldParkAndContinue) {
                    primaryButton.setText(R.string.continue_to_destination)
                    primaryButton.setOnClickListener {
                        dialog.dismiss()
                        // The activity is read again at click time with a safe cast, so navigation
                        // is skipped if the fragment has lost its activity.
                        Handler().postDelayed({
                            (fragment.activity as? BaseActivity)?.navigateByWalkingOrDriving(placeName, routingPlaceId)
                        }, 300)
                    }
                } else {
                    primaryButton.setText(R.string.continue_text)
                    primaryButton.setOnClickListener {
                        dialog.dismiss()
                    }
                }
            }
            // The exit fires about 1250 + 800 = 2050 ms after the animation ends, whether or not
            // the dialog is still open.
            Handler().postDelayed({
                fragment.exitParkingMode(0)
            }, 800)
        }, 1250)

        fragment.requireView().findViewById<MapViewNative>(R.id.indoorMap).setParkingPinFollowCamera(false)
        fragment.isParkingSpotSaved = true
        // The event records the spot's site, building and floor ids, its x and y coordinates, and
        // the fixed type "spot".
        val attributes = hashMapOf<String, Any?>(
                "site" to parkingLocation.mapSiteId,
                "building" to parkingLocation.mapBuildingId,
                "floor" to parkingLocation.mapFloorId,
                "x" to parkingLocation.x,
                "y" to parkingLocation.y,
                "type" to "spot"
        )
        AnalyticsManager.track(fragment.context, "SaveParkingSpot", attributes)
    }

    override fun onAnimationStart(animation: Animation?) {
        Timber.d("start")
    }
}
