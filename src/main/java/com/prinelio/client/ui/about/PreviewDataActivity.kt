/*
 * Lets the user switch between development and production data. Toggling saves the choice at once.
 * A dialog that can only be closed with OK then restarts the app and ends the current process.
 */
package com.prinelio.client.ui.about

import android.os.Bundle
import android.support.v7.app.AlertDialog
import com.prinelio.client.R
import com.prinelio.client.ui.base.BaseActivity
import com.prinelio.client.util.ActionHandler
import com.prinelio.client.util.SettingsUtil
import kotlinx.android.synthetic.main.activity_preview_data.*

class PreviewDataActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preview_data)
        setToolbar(R.string.preview_data)

        // The switch is set before the listener is attached, so loading the saved state shows no
        // dialog.
        previewDataSwitch.isChecked = SettingsUtil.isDataPreviewEnabled
        previewDataSwitch.setOnCheckedChangeListener { _, isChecked ->
            SettingsUtil.isDataPreviewEnabled = isChecked
            val builder = AlertDialog.Builder(this)
                    .setTitle(R.string.dataset_changed)
            if (isChecked) {
                builder.setMessage(R.string.development_data_enabled)
            } else {
                builder.setMessage(R.string.production_data_enabled)
            }
            // Back presses and outside taps are both disabled, leaving OK as the only way to close
            // the dialog.
            builder.setCancelable(false)
                    .setPositiveButton(R.string.ok) { _, _ ->
                        ActionHandler.restartApplication(this)
                        Runtime.getRuntime().exit(0)
                    }
                    .show()
                    .setCanceledOnTouchOutside(false)
        }
    }
}
