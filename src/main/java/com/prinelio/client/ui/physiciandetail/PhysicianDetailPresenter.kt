/*
 * Loads one physician from the database repository and pushes it to an attached view, first
 * replacing language codes with readable labels and flattening practices into one list of headers
 * and locations. The view is held only between takeView and dropView, and every view call is
 * null-checked, so it does nothing while no view is attached. syncFavorite acts on the physician
 * kept by the last getPhysician, so it has no effect until a lookup has found one.
 */
package com.prinelio.client.ui.physiciandetail

import com.prinelio.client.data.domain.Physician
import com.prinelio.client.data.repository.DatabaseRepository
import com.prinelio.client.ui.adapter.PhysicianPracticesViewType
import com.prinelio.client.ui.adapter.PracticesAdapterHeader
import javax.inject.Inject

class PhysicianDetailPresenter @Inject constructor(
        private val databaseRepository: DatabaseRepository)
    : PhysicianDetailContract.Presenter {

    private var physicianDetailView: PhysicianDetailContract.View? = null
    /**
     * Kept so that syncFavorite can act on the last loaded physician; stays null if the lookup
     * returned nothing.
     */
    private var currentPhysician: Physician? = null

    override fun takeView(view: PhysicianDetailContract.View) {
        physicianDetailView = view
    }

    override fun dropView() {
        physicianDetailView = null
    }

    override fun getPhysician(physicianId: Int) {
        currentPhysician = databaseRepository.getPhysician(physicianId)

        currentPhysician?.let { physician ->
            // check if it's a favorite
            databaseRepository.isFavorite(physician).let { physicianDetailView?.setFavorite(it) }

            // look up full language names from the language codes provided
            val languages = mutableListOf<String>()
            val codes = databaseRepository.getPhysicianLanguages()

            // Codes with no match in the lookup list are dropped, so codes ["en", "xx"] with only
            // "en" known become a single label.
            physician.languages.forEach { lang ->
                val newLang = codes.find { it.code == lang }
                newLang?.let {
                    languages.add(newLang.label)
                }
            }

            // Overwrites the physician's codes with labels before setPhysician, so the view
            // receives labels.
            physician.languages = languages

            physicianDetailView?.setPhysician(physician)

            // set up sites adapter
            val sites = mutableListOf<PhysicianPracticesViewType>()
            // Practice A with two locations and practice B with none give [header A, location,
            // location, header B].
            physician.practices.forEach { practice ->
                sites.add(PracticesAdapterHeader(practice.name))
                sites.addAll(practice.locations)
            }
            // A physician with no practices leaves the practice list untouched.
            if (sites.isNotEmpty()) {
                physicianDetailView?.setPractices(sites)
            }
        }
    }

    override fun syncFavorite(shouldAdd: Boolean) {
        currentPhysician?.let {
            databaseRepository.syncFavorite(it, shouldAdd)
        }
    }

}
