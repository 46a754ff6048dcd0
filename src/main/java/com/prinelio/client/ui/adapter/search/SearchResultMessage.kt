/*
 * Message row item holding string and icon resource ids; always reports MESSAGE_VIEW_TYPE.
 */
package com.prinelio.client.ui.adapter.search

class SearchResultMessage(val messageStringResourceId: Int, val messageIconResourceId: Int) : SearchListViewItem {
    override fun getSearchListViewType(): Int {
        return SearchListViewItem.MESSAGE_VIEW_TYPE
    }
}
