package com.prinelio.client.ui.base

import android.app.Dialog
import android.view.View
import com.prinelio.client.data.domain.ParkingTypeEnum

/**
 * The arrival dialog's "Go to" button: closes the dialog and starts navigation to the
 * destination.
 */
internal class DestinationClickListener(
        private val dialog: Dialog,
        private val activity: BaseActivity,
        private val siteName: String,
        private val parkingType: ParkingTypeEnum,
        private val routingPlaceId: Int,
        private val poiName: String,
        private val shouldHideParkingButton: Boolean
) : View.OnClickListener {

    override fun onClick(view: View) {
        dialog.dismiss()
        activity.navigateByWalkingOrDriving(poiName, routingPlaceId)
    }
}
