/*
 * Entry screen that decides where the app goes first. If the initial manifest load failed, it
 * routes to the error screen. Otherwise it injects the presenter, attaches itself and lets the
 * presenter choose between quick start and home. Both of those destinations finish this activity.
 */
package com.prinelio.client.ui.startup

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import com.prinelio.client.GZApplication
import com.prinelio.client.ui.home.MainActivity
import com.prinelio.client.util.ActionHandler

import javax.inject.Inject

class StartupActivity : AppCompatActivity(), StartupContract.View {

    @Inject lateinit var startupPresenter: StartupPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        if (!GZApplication.initialManifestLoadSuccessful) {
            ActionHandler.navigateToErrorScreen(this@StartupActivity)
            // Returns before injection, which leaves startupPresenter uninitialized; onDestroy
            // checks for that case.
            return
        }

        // Injection must come before takeView, because reading the lateinit presenter earlier
        // throws.
        GZApplication.appComponent.inject(this)
        startupPresenter.takeView(this)
        startupPresenter.handleStartup()
    }

    override fun onDestroy() {
        // Clears the presenter's reference to this activity, unless the error path skipped injection.
        if (::startupPresenter.isInitialized) startupPresenter.dropView()
        super.onDestroy()
    }

    override fun showQuickStart() {
        startActivity(Intent(this, QuickStartActivity::class.java))
        finish()
    }

    override fun navigateHome() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
