/*
 * Pairs the screen's two exit callbacks with a presenter that stores and carries out the chosen
 * exit.
 */
package com.prinelio.client.ui.map

import com.prinelio.client.ui.base.BaseContract

interface IndoorNavContract {
    interface View {
        fun returnToDashboardScreen()
        fun closeNavigationScreen()
    }

    interface Presenter : BaseContract<View> {
        fun setExitAction(shouldReturnToDashboard: Boolean)
        fun exitingNavigation()
    }
}
