/*
 * Declares both sides of the about screen: the View methods the presenter calls to render details,
 * status, progress and navigation, and the Presenter actions the activity triggers from lifecycle
 * events and taps.
 */
package com.prinelio.client.ui.about

import com.prinelio.client.data.domain.About
import com.prinelio.client.ui.base.BaseContract

interface AboutContract {

    interface View {

        fun populateAboutDetails(about: About, manifestDataVersion: Int)

        fun updateDataStatus()

        fun updateDownloadProgress(progress: Int)

        fun navigateToDataPreview()
    }

    interface Presenter : BaseContract<View> {

        fun fetchAboutInfo()

        fun checkManifest()

        fun startDataStatusCheck()

        fun stopDataStatusCheck()

        fun statusBarClicked()
    }
}
