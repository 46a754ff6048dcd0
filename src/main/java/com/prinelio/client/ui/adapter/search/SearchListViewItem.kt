/*
 * Each search list item reports one of these integer view types, which adapters return from
 * getItemViewType to choose a row layout.
 */
package com.prinelio.client.ui.adapter.search

interface SearchListViewItem {
    companion object {
        const val HEADER_VIEW_TYPE: Int = 0
        const val PLACE_VIEW_TYPE: Int = 1
        const val PHYSICIAN_VIEW_TYPE: Int = 2
        const val MESSAGE_VIEW_TYPE: Int = 3
        const val PLACE_GROUP_VIEW_TYPE: Int = 4
        const val SHORTCUT_VIEW_TYPE: Int = 5
        const val SEE_MORE_VIEW_TYPE: Int = 6
    }

    fun getSearchListViewType(): Int
}
