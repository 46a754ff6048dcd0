package com.prinelio.client.ui.base

import android.app.Dialog
import android.view.View

/**
 * Closes the arrival dialog; its dismiss listener tells the presenter.
 */
internal class CancelArrivalClickListener(private val dialog: Dialog) : View.OnClickListener {

    override fun onClick(view: View) {
        dialog.dismiss()
    }
}
