/*
 * Reads the mapped sites from the database repository and hands them to the attached view; with no
 * view attached, the result is dropped.
 */
package com.prinelio.client.ui.debug

import com.prinelio.client.data.repository.DatabaseRepository

import javax.inject.Inject

class PcapSettingsPresenter @Inject constructor(private val databaseRepository: DatabaseRepository) : PcapSettingsContract.Presenter {
    private var settingsView: PcapSettingsContract.View? = null

    override fun takeView(view: PcapSettingsContract.View) {
        settingsView = view
    }

    override fun dropView() {
        settingsView = null
    }

    override fun fetchMappedSites() {
        val mappedSites = databaseRepository.getMappedSites()
        settingsView?.showSiteList(mappedSites)
    }
}
