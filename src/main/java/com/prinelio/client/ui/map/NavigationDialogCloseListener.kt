/*
 * Click handler that finishes the activity it was built with, whatever view was clicked.
 */
package com.prinelio.client.ui.map

import android.support.v4.app.FragmentActivity
import android.view.View

import com.google.android.gms.maps.model.LatLng

internal class NavigationDialogCloseListener(
        private val activity: FragmentActivity,
        private val fragment: IndoorMapFragment,
        private val routingPlaceName: String,
        private val routingLatLng: LatLng
) : View.OnClickListener {
    /**
     * The clicked view may be null; it is not used.
     */
    override fun onClick(view: View?) {
        activity.finish()
    }
}
