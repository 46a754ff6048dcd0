/*
 * Feeds the about screen from AppConfigRepository and runs a once-per-second refresh of data
 * status and download progress while started. It holds a nullable view between takeView and
 * dropView, and every view call is null-safe, so calls after dropView are ignored.
 */
package com.prinelio.client.ui.about

import android.os.Handler
import com.prinelio.client.data.repository.AppConfigRepository
import javax.inject.Inject
import kotlin.math.roundToInt

class AboutPresenter @Inject constructor(private val appConfigRepository: AppConfigRepository) : AboutContract.Presenter {

    private var hasCheckedManifest = false
    private var aboutView: AboutContract.View? = null
    private var dataCheckHandler: Handler? = null
    private var statusBarClickCount = 0

    override fun takeView(view: AboutContract.View) {
        aboutView = view
    }

    override fun dropView() {
        aboutView = null
    }

    override fun fetchAboutInfo() {
        aboutView?.populateAboutDetails(appConfigRepository.config.about, appConfigRepository.manifest.version)
    }

    override fun checkManifest() {
        // Only the first tap per presenter instance triggers a manifest check; later taps do
        // nothing.
        if (!hasCheckedManifest) {
            appConfigRepository.checkForNewManifest(true, "manual", "")
            hasCheckedManifest = true
        }
    }

    override fun startDataStatusCheck() {
        // Clearing the previous handler first leaves only one pending tick, so repeated starts
        // never stack loops.
        stopDataStatusCheck()
        dataCheckHandler = Handler()
        dataCheckHandler!!.postDelayed(object : Runnable {
            override fun run() {
                aboutView?.updateDataStatus()
                // The repository fraction is scaled and rounded; for example, 0.374 becomes 37.
                aboutView?.updateDownloadProgress(((appConfigRepository.manifestDownloadProgress * 100).roundToInt()))
                // Re-arming after each tick makes the loop repeat every second until
                // stopDataStatusCheck clears it.
                startDataStatusCheck()
            }
        }, 1000)
    }

    override fun stopDataStatusCheck() {
        dataCheckHandler?.removeCallbacksAndMessages(null)
    }

    // Hidden gesture: more than five taps on the status text opens the data preview screen
    override fun statusBarClicked() {
        // The count is never reset, so every tap after the fifth navigates again.
        statusBarClickCount++
        if (statusBarClickCount > 5) {
            aboutView?.navigateToDataPreview()
        }
    }
}
