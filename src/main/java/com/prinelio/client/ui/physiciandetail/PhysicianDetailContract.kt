/*
 * Declares the physician detail contract: the Presenter loads a physician by id and syncs the
 * favorite flag, and the View receives the physician, its practice rows and favorite state.
 */
package com.prinelio.client.ui.physiciandetail

import com.prinelio.client.data.domain.Physician
import com.prinelio.client.ui.adapter.PhysicianPracticesViewType
import com.prinelio.client.ui.base.BaseContract

interface PhysicianDetailContract {
    interface View {
        fun setPhysician(physician: Physician)
        fun setPractices(practices:List<PhysicianPracticesViewType>)
        fun setFavorite(isFavorite: Boolean)
    }

    interface Presenter : BaseContract<View> {
        fun getPhysician(physicianId: Int)
        fun syncFavorite(shouldAdd: Boolean)
    }
}
