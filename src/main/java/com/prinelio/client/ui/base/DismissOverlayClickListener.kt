package com.prinelio.client.ui.base

import android.app.Dialog
import android.view.View

/**
 * Closes the parking dialog when its overlay is tapped.
 */
internal class DismissOverlayClickListener(private val dialog: Dialog) : View.OnClickListener {

    override fun onClick(view: View) {
        dialog.dismiss()
    }
}
