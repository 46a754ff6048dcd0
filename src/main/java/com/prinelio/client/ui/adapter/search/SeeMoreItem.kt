/*
 * Marks a see-more row in the search list and keeps the given group type string; the companion
 * constants supply the places and physicians values.
 */
package com.prinelio.client.ui.adapter.search

class SeeMoreItem(searchItemType: String) : SearchListViewItem {
    val groupType = searchItemType

    override fun getSearchListViewType(): Int {
        return SearchListViewItem.SEE_MORE_VIEW_TYPE
    }

    companion object {
        const val PLACES_TYPE = "places"
        const val PHYSICIANS_TYPE = "physicians"
    }
}
