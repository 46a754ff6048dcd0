/*
 * Adapts the shared search screen to place groups. It sets the search type to "placeGroup" and
 * uses the generic search hint. When the search is blank it asks the presenter for the group with
 * an empty query. It also adds header decorations to the result list and leaves out the
 * location-awareness check.
 */
package com.prinelio.client.ui.search

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText

import com.prinelio.client.R
import com.prinelio.client.ui.adapter.search.SearchListViewItem
import com.prinelio.client.ui.adapter.search.SearchResultsAdapter
import com.prinelio.client.ui.widget.HeaderItemDecoration

class PlaceGroupFragment : SearchFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Assigned after the base view setup has already run.
        searchType = "placeGroup"
        requireView().findViewById<EditText>(R.id.searchInputField).setHint(R.string.search)
    }

    override fun handleBlankSearch() {
        // Set before the request goes out, so the flag is already in place when the presenter
        // delivers results.
        shouldReturnResults = true
        toggleSearchProgress(true)
        searchPresenter.getPlaceGroup("")
    }

    override fun initializeSearchList(searchResults: List<SearchListViewItem>) {
        super.initializeSearchList(searchResults)
        // The decoration wraps the adapter that the base method has just installed, so the super
        // call must come first. The cast fails if that adapter is not a SearchResultsAdapter.
        requireView().findViewById<RecyclerView>(R.id.searchResultList).addItemDecoration(
            HeaderItemDecoration(
                requireView().findViewById<RecyclerView>(R.id.searchResultList).adapter as SearchResultsAdapter
            )
        )
    }

    /**
     * Empty on purpose, so the base class's dialog check never runs for place groups.
     */
    override fun checkLocationAwarenessDialog() {}
}
