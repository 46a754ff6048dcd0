/*
 * Holds one physician record read from JSON by Jackson and presents it as a search result entry.
 * Snake_case keys such as name_first or rating_count are mapped onto camelCase properties. The
 * actions, actions_list and badges lists default to empty lists. The id, name, rank and tags
 * properties override members of the search interfaces.
 */
package com.prinelio.client.data.domain

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.prinelio.client.ui.adapter.search.SearchListViewItem

/**
 * Unknown JSON keys are skipped instead of failing deserialization, so extra fields in a payload
 * do not break parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class Physician(
        override val id: Int,
        @field:JsonIgnore
        override var name: String = "",
        override var rank: Double,
        val actions: List<ActionLink> = ArrayList(),
        @JsonProperty("actions_list")
        val actionsInListView: List<ActionLink> = ArrayList(),
        var badges: List<ActionLink> = ArrayList(),
        val credentials: String?,
        val description: String,
        val group: String?,
        var languages: List<String>,
        val media: List<Media>,
        @JsonProperty("name_first")
        val firstName: String,
        @JsonProperty("name_last")
        val lastName: String,
        @JsonProperty("name_middle")
        val middleName: String?,
        @JsonProperty("name_suffix")
        val nameSuffix: String?,
        @JsonProperty("name_title")
        val nameTitle: String?,
        val practices: List<PhysicianPractice>,
        val phone: String?,
        val rating: Float?,
        @JsonProperty("rating_count")
        val ratingCount: Int?,
        val specialties: List<String>?,
        override val tags: List<String>
) : SearchListViewItem, SearchItem {
    /**
     * Returns the physician view type constant, which marks this entry as a physician row among
     * search list items.
     */
    override fun getSearchListViewType(): Int {
        return SearchListViewItem.PHYSICIAN_VIEW_TYPE
    }
}
