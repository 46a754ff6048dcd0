/*
 * Wraps a list of SitePoi results as one search-list row with the place-group view type.
 */
package com.prinelio.client.data.domain

import com.prinelio.client.ui.adapter.search.SearchListViewItem

data class PlaceGroup(val results : ArrayList<SitePoi>) : SearchListViewItem {
    override fun getSearchListViewType(): Int {
        return SearchListViewItem.PLACE_GROUP_VIEW_TYPE
    }
}
