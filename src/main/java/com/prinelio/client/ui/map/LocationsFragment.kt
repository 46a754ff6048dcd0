/*
 * Narrows the shared search screen to map sites. When the view is created it sets searchType to
 * "mapSite" and resets the filter field, clearing its text, focus and keyboard. A blank search
 * asks the presenter for every map site with an empty query while progress shows. The first
 * results go into a MapSitesAdapter with header decorations, and later results replace that
 * adapter's contents. The "SiteList" analytics screen calls follow this tab's visibility, so
 * resume and pause only report while the tab is shown.
 */
package com.prinelio.client.ui.map

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText

import com.prinelio.client.R
import com.prinelio.client.ui.adapter.search.MapSitesAdapter
import com.prinelio.client.ui.adapter.search.SearchListViewItem
import com.prinelio.client.ui.search.SearchFragment
import com.prinelio.client.ui.widget.HeaderItemDecoration
import com.prinelio.client.util.AnalyticsManager
import com.prinelio.client.util.hideKeyboard

import timber.log.Timber

/**
 * A fragment for maps locations
 */
class LocationsFragment : SearchFragment() {

    /**
     * Last value given to setUserVisibleHint; it starts false, so onResume and onPause report
     * nothing until the pager marks this tab visible.
     */
    private var isVisibleToUser: Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        searchType = "mapSite"

        requireView().findViewById<EditText>(R.id.searchInputField).setHint(R.string.locations_filter_hint)
        requireView().findViewById<EditText>(R.id.searchInputField).setText("")
        requireView().findViewById<EditText>(R.id.searchInputField).clearFocus()
        requireView().findViewById<EditText>(R.id.searchInputField).hideKeyboard()
    }

    override fun onResume() {
        super.onResume()
        Timber.d("onResume")
        if (isVisibleToUser) {
            AnalyticsManager.screen(context, "SiteList")
        }
    }

    override fun onPause() {
        super.onPause()
        Timber.d("onPause")
        if (isVisibleToUser) {
            AnalyticsManager.screen(context, "SiteList", true)
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        Timber.d("setUserVisibleHint: ${isVisibleToUser}")
        // Only a change is reported, so the hints true, true, false log the screen once on entry
        // and once, with the true flag, on exit.
        if (this.isVisibleToUser != isVisibleToUser) {
            if (isVisibleToUser) {
                AnalyticsManager.screen(context, "SiteList")
            } else {
                AnalyticsManager.screen(context, "SiteList", true)
            }
            this.isVisibleToUser = isVisibleToUser
        }
    }

    override fun handleBlankSearch() {
        // Set before the query so that the results for the empty query are accepted and shown.
        shouldReturnResults = true
        toggleSearchProgress(true)
        searchPresenter.getMapSites("")
    }

    override fun initializeSearchList(searchResults: List<SearchListViewItem>) {
        requireView().findViewById<RecyclerView>(R.id.searchResultList).adapter = MapSitesAdapter(searchResults)
        // The decoration is built from the adapter assigned on the line above, so this line must
        // follow that assignment.
        requireView().findViewById<RecyclerView>(R.id.searchResultList).addItemDecoration(HeaderItemDecoration(requireView().findViewById<RecyclerView>(R.id.searchResultList).adapter as MapSitesAdapter))
    }

    /**
     * The cast requires the MapSitesAdapter created in initializeSearchList; any other adapter
     * type throws ClassCastException.
     */
    override fun updateSearchList(adapter: RecyclerView.Adapter<*>, searchResults: List<SearchListViewItem>) {
        (adapter as MapSitesAdapter).setResults(searchResults)
    }

    /**
     * Overridden with an empty body, so no location-awareness dialog check runs for this list.
     */
    override fun checkLocationAwarenessDialog() {}
}
