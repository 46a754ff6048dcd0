/*
 * Holds the attached view and the exit flag. exitingNavigation reads the flag when it is called,
 * so setExitAction has to run before a back press to have any effect. When no view is attached,
 * the call does nothing.
 */
package com.prinelio.client.ui.map

import javax.inject.Inject

class IndoorNavPresenter @Inject constructor(): IndoorNavContract.Presenter {
    var indoorNavView: IndoorNavContract.View? = null
    var shouldReturnToDashboard: Boolean = false

    override fun takeView(view: IndoorNavContract.View) {
        indoorNavView = view
    }

    override fun dropView() {
        indoorNavView = null
    }

    override fun setExitAction(shouldReturnToDashboard: Boolean) {
        this.shouldReturnToDashboard = shouldReturnToDashboard
    }

    override fun exitingNavigation() {
        when (shouldReturnToDashboard) {
            true -> indoorNavView?.returnToDashboardScreen()
            false -> indoorNavView?.closeNavigationScreen()
        }
    }
}
