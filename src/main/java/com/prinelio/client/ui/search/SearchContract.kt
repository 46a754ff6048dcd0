/*
 * Defines both sides of the search screen's view–presenter split. The presenter receives queries,
 * the search type, the selected group id and physician filters. It pushes result lists, filter
 * options and analytics events back through the view, and the view reports the user's current
 * filter choices as strings.
 */
package com.prinelio.client.ui.search

import com.prinelio.client.ui.adapter.search.SearchListViewItem
import com.prinelio.client.ui.base.BaseContract

interface SearchContract {

    interface View {

        /**
         * Mutable on the view side; the place group fragment sets it to true before requesting a
         * group.
         */
        var shouldReturnResults: Boolean

        fun showResults(searchResults: List<SearchListViewItem>)

        fun setInitialScreen(listItems: List<SearchListViewItem>)

        fun setFilter(specialties: List<String>, languagesLabel: List<String>)

        fun launchDebugScreen()

        fun fetchSelectedSpecialty() : String

        fun fetchSelectedLocation() : String

        fun fetchSelectedLanguage() : String

        fun fetchSelectedDistance() : String

        fun fetchYourLocationText() : String

        fun trackSearchEvent(params: Map<String, Any?>)
    }

    interface Presenter : BaseContract<View> {

        fun getMapSites(query: String)

        fun setSearchType(type: String)

        fun setSearchInputText(query: String)

        fun getPlaceGroup(query: String)

        fun setSelectedGroupId(groupId: String)

        fun performSearch(query: String)

        fun setDefaultList()

        fun updateSearchScreen()

        /**
         * The filter arguments are plain strings, matching the values returned by the view's
         * fetchSelected getters.
         */
        fun performPhysicianSearch(query: String, selectedSpecialty: String, selectedLocation: String, selectedLanguage: String, selectedDistance: String)

        fun setupFilter()
    }

}
