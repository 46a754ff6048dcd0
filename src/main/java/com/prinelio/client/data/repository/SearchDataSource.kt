/*
 * Declares online and offline search and clearing of the online cache. Each search answers through
 * its own callback interface, which receives the results and a query identifier string; the online
 * response may be null.
 */
package com.prinelio.client.data.repository

import com.prinelio.client.data.domain.SearchItem
import com.prinelio.client.data.rest.response.SearchResponse

interface SearchDataSource {
    interface OnlineSearchCallback {
        fun onResponse(searchResponse: SearchResponse?, queryIdentifier: String)
    }

    interface OfflineSearchCallback {
        fun onResponse(searchResults: List<SearchItem>, queryIdentifier: String)
    }

    fun query(query: String, searchCallback: OnlineSearchCallback)
    fun queryOffline(query: String, searchCallback: OfflineSearchCallback)
    fun clearOnlineCache()
}
