package com.prinelio.client.ui.base

import android.app.Dialog
import android.content.Intent
import android.view.View
import com.prinelio.client.data.domain.ParkingTypeEnum
import com.prinelio.client.ui.parking.ParkingActivity
import com.prinelio.client.util.ActionHandler

/**
 * The arrival dialog's save-parking button. A level is picked on the parking screen, whose result
 * closes the dialog. A spot is placed on the indoor map, which then offers to continue to the
 * destination.
 */
internal class SaveParkingClickListener(
        private val dialog: Dialog,
        private val activity: BaseActivity,
        private val siteName: String,
        private val parkingType: ParkingTypeEnum,
        private val routingPlaceId: Int,
        private val poiName: String,
        private val shouldHideParkingButton: Boolean
) : View.OnClickListener {

    override fun onClick(view: View) {
        if (parkingType == ParkingTypeEnum.LEVEL) {
            val intent = Intent(activity, ParkingActivity::class.java).apply {
                putExtra("destPlaceId", routingPlaceId)
                putExtra("routingPlaceName", poiName)
            }
            activity.startActivityForResult(intent, BaseActivity.PARKING_REQUEST_CODE)
        } else {
            dialog.dismiss()
            ActionHandler.routeToMapsLocations(activity, routingPlaceId, poiName, shouldContinueToNav = true, shouldLaunchParking = true)
        }
    }
}
