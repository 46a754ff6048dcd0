/*
 * On click, leaves parking mode right away, then asks the presenter to route to the parking spot
 * 700 ms later on this thread's looper.
 */
package com.prinelio.client.ui.map

import android.os.Handler
import android.view.View

internal class ExitParkingModeClickListener(private val fragment: IndoorMapFragment) : View.OnClickListener {

    override fun onClick(view: View) {
        fragment.exitParkingMode(0)
        Handler().postDelayed({
            fragment.indoorMapPresenter.routeToParkingSpot()
        }, 700)
    }
}
