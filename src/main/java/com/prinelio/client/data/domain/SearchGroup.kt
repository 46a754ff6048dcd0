/*
 * One named, typed group of search results with its total count; result is mutable, so the list
 * can be replaced after parsing.
 */
package com.prinelio.client.data.domain

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class SearchGroup(val name: String, val type: String, @JsonProperty("total_count") val totalCount: Int, var result: List<SearchResult>) {

    companion object {
        const val PHYSICIANS_TYPE = "physicians"
        const val PLACES_TYPE = "places"
    }
}
