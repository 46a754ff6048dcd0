/*
 * Declares the startup view's two destinations and the presenter call that chooses between them.
 */
package com.prinelio.client.ui.startup

import com.prinelio.client.ui.base.BaseContract

interface StartupContract {

    interface View {

        fun showQuickStart()

        fun navigateHome()
    }

    interface Presenter : BaseContract<View> {

        fun handleStartup()
    }
}
