/*
 * Pairs the debug screen's view, which shows core, indoor and off-site location values, with a
 * presenter that supplies them each time fetchSettings is called.
 */
package com.prinelio.client.ui.debug

import com.prinelio.client.ui.base.BaseContract

/**
 * This specifies the contract between the view and the presenter.
 */

interface DebugContract {

    interface View {
        fun setCoreLocationInfo(coreLatitude: Double, coreLongitude: Double, accuracy: Float, distanceFromSR: Double, distanceFromECH: Double)

        fun setIndoorLocationInfo(x: Float, y: Float)

        fun setIsOffSite(offSite: Boolean)
    }

    interface Presenter : BaseContract<DebugContract.View> {

        fun fetchSettings()

    }
}
