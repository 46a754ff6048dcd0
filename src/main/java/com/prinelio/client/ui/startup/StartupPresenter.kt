/*
 * Chooses the first screen from a stored flag. On the first run it shows quick start and clears
 * the flag, and later runs go straight home. The view is held only between takeView and dropView.
 */
package com.prinelio.client.ui.startup

import android.content.SharedPreferences

import javax.inject.Inject

import timber.log.Timber

class StartupPresenter @Inject constructor(private val sharedPreferences: SharedPreferences) : StartupContract.Presenter {

    private var startupView: StartupContract.View? = null

    override fun takeView(view: StartupContract.View) {
        startupView = view
    }

    override fun dropView() {
        startupView = null
    }

    override fun handleStartup() {
        // Defaults to true when the key is missing, so a fresh install goes to quick start once.
        if (sharedPreferences.getBoolean("showQuickStart", true)) {
            startupView?.showQuickStart()
            val editor = sharedPreferences.edit()
            editor.putBoolean("showQuickStart", false)
            // apply writes to disk in the background, but the in-memory value reads false at once.
            editor.apply()
        } else {
            Timber.d("Cold start.")
            startupView?.navigateHome()
        }
    }
}
