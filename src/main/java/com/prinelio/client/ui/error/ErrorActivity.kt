/*
 * Shows a fixed fatal-error screen by locking the activity to portrait, setting its layout, and
 * opening a themed dialog built from the parking dialog layout. The dialog gets the fatal error
 * title and message, and its image and primary button are hidden.
 */
package com.prinelio.client.ui.error

import android.app.Dialog
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.support.v4.view.ViewCompat
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.prinelio.client.R

class ErrorActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.activity_error)

        val dialog = Dialog(this, R.style.DialogTheme)
        dialog.setContentView(R.layout.view_parking_dialog)
        dialog.show()

        val dialogTitle = dialog.findViewById<TextView>(R.id.dialogTitle)
        dialogTitle.text = getString(R.string.fatal_error)

        val dialogMessage = dialog.findViewById<TextView>(R.id.dialogMessage)
        dialogMessage.text = getString(R.string.fatal_error_message)

        // ViewCompat applies the dimension-resource elevation to the dialog's root layout only
        // where the platform supports elevation.
        ViewCompat.setElevation(
            dialog.findViewById<LinearLayout>(R.id.parkingDialog), resources.getDimension(
                R.dimen.parking_dialog_elevation
            )
        )

        // Hiding both the image and the primary button leaves only the title and message visible
        // in the reused layout.
        val dialogImage = dialog.findViewById<View>(R.id.dialogImage)
        dialogImage.visibility = View.GONE

        val primaryButton = dialog.findViewById<View>(R.id.primaryButton)
        primaryButton.visibility = View.GONE
    }
}
