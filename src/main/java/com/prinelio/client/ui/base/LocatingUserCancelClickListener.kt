package com.prinelio.client.ui.base

import android.app.Dialog
import android.view.View

/**
 * Closes the locating-user dialog; its dismiss listener cancels the locating job.
 */
internal class LocatingUserCancelClickListener(private val dialog: Dialog) : View.OnClickListener {

    override fun onClick(view: View) {
        dialog.dismiss()
    }
}
