/*
 * Wraps offsite and onsite action-link lists as one search list entry.
 */
package com.prinelio.client.data.domain

import com.prinelio.client.ui.adapter.search.SearchListViewItem

class SearchShortcuts(
        val offsite: List<ActionLink>,
        val onsite: List<ActionLink>
) : SearchListViewItem {
    /**
     * Returns the same shortcut view type for every instance, whatever its links hold.
     */
    override fun getSearchListViewType(): Int {
        return SearchListViewItem.SHORTCUT_VIEW_TYPE
    }
}
