/*
 * When a view is attached, reads the current site and whether the user is at a mapped site from
 * the repository, then passes both to the view's setViewPager. These values are read only on
 * takeView, and dropView clears the view reference.
 */
package com.prinelio.client.ui.map

import com.prinelio.client.data.repository.LocationRepository

import javax.inject.Inject

/**
 * The presenter for map locations
 */
class MapsLocationsPresenter @Inject constructor(private val locationRepository: LocationRepository) :
    MapsLocationsContract.Presenter {

    private var mapsLocationsView: MapsLocationsContract.View? = null

    override fun takeView(view: MapsLocationsContract.View) {
        mapsLocationsView = view
        val site = locationRepository.currentSite
        val isUserAtMappedSite = locationRepository.isUserAtMappedSite()
        mapsLocationsView?.setViewPager(isUserAtMappedSite, site)
    }

    override fun dropView() {
        mapsLocationsView = null
    }
}
