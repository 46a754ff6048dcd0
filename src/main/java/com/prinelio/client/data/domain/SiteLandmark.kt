/*
 * Describes one map place read from JSON by filling each property that Place declares through
 * constructor overrides. JsonProperty maps the snake_case keys, and the three action lists are
 * split by where they show. rank and actions stay mutable, and distance sits outside the
 * constructor.
 */
package com.prinelio.client.data.domain

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class SiteLandmark(
    override val id: Int,
    override val type: PlaceTypeEnum?,
    override val name: String,
    @JsonProperty("short_name")
    override val shortName: String,
    override val description: String,
    override val tags: List<String>,
    @JsonProperty("correlation_tags")
    override val correlationTags: List<String>?,
    override val searchable: SearchableEnum?,
    @JsonProperty("visible")
    override val visibleOnMap: VisibleEnum = VisibleEnum.ALWAYS,
    override val media: List<Media>,
    override var rank: Double,
    override val hours: WeeklySchedule?,
    @JsonProperty("site_id")
    override val siteId: Int,
    @JsonProperty("map_location")
    override val mapLocation: MapLocation?,
    @JsonProperty("grouping_ids")
    override val groupIds: List<String>?,
    override var actions: List<ActionLink> = arrayListOf(),
    @JsonProperty("actions_list")
    override val actionsInListView: List<ActionLink> = emptyList(),
    @JsonProperty("actions_dashboard")
    override val actionsOnDashboard: List<ActionLink> = emptyList()
) : Place() {

    /**
     * Declared in the body, so it is left out of the generated equals, hashCode, copy and
     * component functions, and it starts null until something sets it.
     */
    override var distance: Double? = null

    /**
     * Replaces the generated text with the constructor properties in declaration order, so
     * distance never appears in it.
     */
    override fun toString(): String {
        return "SiteLandmark(id=$id, type=$type, name=$name, shortName=$shortName, description=$description, tags=$tags, correlationTags=$correlationTags, searchable=$searchable, visibleOnMap=$visibleOnMap, media=$media, rank=$rank, hours=$hours, siteId=$siteId, mapLocation=$mapLocation, groupIds=$groupIds, actions=$actions, actionsInListView=$actionsInListView, actionsOnDashboard=$actionsOnDashboard)"
    }
}
