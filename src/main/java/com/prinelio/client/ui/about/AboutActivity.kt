/*
 * Shows the about screen. On creation it wires the injected presenter to itself and asks it to
 * fill in the banner, links and data version. It also routes taps on the data-version row and the
 * status text to presenter calls. While the screen is resumed, the presenter polls and pushes data
 * status and download progress back through the View methods. Pausing stops that polling, and
 * destroying detaches the view.
 */
package com.prinelio.client.ui.about

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.os.Bundle
import com.prinelio.client.GZApplication
import com.prinelio.client.R
import com.prinelio.client.data.domain.About
import com.prinelio.client.ui.base.BaseActivity
import com.prinelio.client.util.ActionHandler
import com.prinelio.client.util.AnalyticsManager
import com.prinelio.client.util.DateUtil
import com.prinelio.client.util.ImageUtil
import kotlinx.android.synthetic.main.activity_about.*
import javax.inject.Inject

class AboutActivity : BaseActivity(), AboutContract.View {

    @Inject
    lateinit var aboutPresenter: AboutPresenter

    private val screenName = "About"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must run before aboutPresenter is touched, since the lateinit field is unset
        // until then.
        GZApplication.appComponent.inject(this)
        setContentView(R.layout.activity_about)
        setToolbar(R.string.about)

        // takeView must come before fetchAboutInfo, otherwise the presenter's null-safe call to
        // the view does nothing and the screen stays empty.
        aboutPresenter.takeView(this)
        aboutPresenter.fetchAboutInfo()
        dataVersionRow.setOnClickListener {
            aboutPresenter.checkManifest()
        }
        dataDownloadStatus.setOnClickListener {
            aboutPresenter.statusBarClicked()
        }
        // Matches the presenter's scaling of the download fraction to the range 0 to 100.
        downloadProgress.max = 100
    }

    override fun onResume() {
        super.onResume()
        AnalyticsManager.screen(this, screenName)
        // Polling starts here and stops in onPause, so the status is refreshed only while the
        // screen is visible.
        aboutPresenter.startDataStatusCheck()
    }

    override fun onPause() {
        aboutPresenter.stopDataStatusCheck()
        super.onPause()
        AnalyticsManager.screen(this, screenName, true)
    }

    override fun onDestroy() {
        aboutPresenter.dropView()
        super.onDestroy()
    }

    @SuppressLint("SetTextI18n")
    override fun populateAboutDetails(about: About, manifestDataVersion: Int) {
        ImageUtil.setAboutImage(getApplicationContext(), bannerImage, about.contentImgUrl)
        poweredByGozioRow.setOnClickListener { ActionHandler.launchChromeTabs(this@AboutActivity, about.gozioWebsiteUrl) }
        endUserAgreementRow.setOnClickListener { ActionHandler.launchWebView(this@AboutActivity, about.eulaUrl, R.string.end_user_agreement) }
        privacyPolicyRow.setOnClickListener { ActionHandler.launchWebView(this@AboutActivity, about.privacyUrl, R.string.privacy_policy) }
        legalNotesRow.setOnClickListener { ActionHandler.launchWebView(this@AboutActivity, "bundle://oss_legal.html", R.string.legal_notes) }
        version.text = "1.0.2.922"
        dataVersion.text = manifestDataVersion.toString()
    }

    override fun updateDataStatus() {
        // Both timestamps default to 0 when the preference has never been written.
        val lastDownload = DateUtil.getElapsedTimeString(getApplicationContext(), sharedPreferences.getLong("lastDataDownload", 0))
        val lastCheck = DateUtil.getElapsedTimeString(getApplicationContext(), sharedPreferences.getLong("lastManifestCheck", 0))
        dataDownloadStatus.text = String.format(getString(R.string.data_status), lastDownload, lastCheck)
    }

    override fun navigateToDataPreview() {
        startActivity(Intent(this, PreviewDataActivity::class.java))
    }

    override fun updateDownloadProgress(progress: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The animated setProgress overload exists only from API 24, so older devices set the
            // value directly.
            downloadProgress.setProgress(progress, true)
        } else {
            downloadProgress.progress = progress
        }
    }
}
