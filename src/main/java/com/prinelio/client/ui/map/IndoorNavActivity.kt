/*
 * Runs the indoor navigation screen. It injects the presenter, attaches itself as the presenter's
 * view, and passes on the "returnToDashboard" extra. It also places an IndoorNavFragment that gets
 * the same extras. A back press goes to the presenter, which calls back returnToDashboardScreen or
 * closeNavigationScreen.
 */
package com.prinelio.client.ui.map

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.prinelio.client.GZApplication
import com.prinelio.client.R
import com.prinelio.client.ui.base.BaseActivity
import com.prinelio.client.ui.home.MainActivity

import javax.inject.Inject

class IndoorNavActivity : BaseActivity(), IndoorNavContract.View {

    @Inject
    lateinit var indoorNavPresenter: IndoorNavPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_indoor_nav)

        // Injection must come before takeView, because reading the lateinit presenter earlier
        // throws.
        GZApplication.appComponent.inject(this)
        indoorNavPresenter.takeView(this)

        // Both missing extras and a missing key give false, so by default the screen closes.
        indoorNavPresenter.setExitAction(intent.extras?.getBoolean("returnToDashboard", false) ?: false)

        val fragment = IndoorNavFragment()
        fragment.arguments = intent.extras
        supportFragmentManager.beginTransaction()
                .replace(R.id.indoorNavFragmentContainer, fragment)
                .commit()
    }

    override fun onDestroy() {
        // The view is dropped before super so the presenter keeps no reference to a destroyed
        // activity.
        indoorNavPresenter.dropView()
        super.onDestroy()
    }

    /**
     * Super is not called here, so the screen only closes when the presenter calls back.
     */
    override fun onBackPressed() {
        indoorNavPresenter.exitingNavigation()
    }

    override fun returnToDashboardScreen() {
        startActivity(Intent(this, MainActivity::class.java))
    }

    override fun closeNavigationScreen() {
        setResult(Activity.RESULT_OK, Intent())
        // This calls super directly, because the override above would route back into the
        // presenter again.
        super.onBackPressed()
        overridePendingTransition(0, R.anim.push_out_down)
    }
}
