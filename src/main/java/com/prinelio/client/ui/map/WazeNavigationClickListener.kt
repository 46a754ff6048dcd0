/*
 * On click, passes the routing place name and coordinates to Waze navigation, has the presenter
 * build a push notification, then finishes the hosting activity.
 */
package com.prinelio.client.ui.map

import android.support.v4.app.FragmentActivity
import android.view.View
import com.google.android.gms.maps.model.LatLng
import com.prinelio.client.util.ActionHandler

internal class WazeNavigationClickListener(
        private val activity: FragmentActivity,
        private val fragment: IndoorMapFragment,
        private val routingPlaceName: String,
        private val routingLatLng: LatLng
) : View.OnClickListener {

    override fun onClick(view: View) {
        ActionHandler.navigateToWaze(activity, routingPlaceName, routingLatLng)
        fragment.indoorMapPresenter.buildPushNotification()
        activity.finish()
    }
}
