/*
 * Models one place read from JSON. It fills in the members that Place declares and adds its own
 * destination and display coordinates, a street address and a preformatted address string. The
 * constructor annotations map snake_case keys onto these properties, so "visible" becomes
 * visibleOnMap. Mutable fields such as rank, actions, badges and displayDistance can be changed
 * after the object is built.
 */
package com.prinelio.client.data.domain

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Keys with no matching property are skipped instead of making the whole read fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class ExternalPlace(
        override val id: Int,
        override val type: PlaceTypeEnum?,
        override val name: String,
        @param:JsonProperty("short_name")
        override val shortName: String,
        override val description: String,
        override val tags: List<String>,
        @param:JsonProperty("correlation_tags")
        override val correlationTags: List<String>?,
        override val searchable: SearchableEnum?,
        @param:JsonProperty("visible")
        override val visibleOnMap: VisibleEnum = VisibleEnum.ALWAYS,
        override val media: List<Media>,
        override var rank: Double,
        override val hours: WeeklySchedule?,
        @param:JsonProperty("site_id")
        override val siteId: Int,
        @param:JsonProperty("map_location")
        override val mapLocation: MapLocation?,
        override var actions: List<ActionLink> = emptyList(),
        @param:JsonProperty("actions_list")
        override val actionsInListView: List<ActionLink> = emptyList(),
        @param:JsonProperty("actions_dashboard")
        override val actionsOnDashboard: List<ActionLink> = emptyList(),
        @param:JsonProperty("grouping_ids")
        override val groupIds: List<String>?,
        var badges: MutableList<ActionLink> = ArrayList(),
        @param:JsonProperty("destination_geo")
        val destinationCoordinates: GeoCoordinate,
        @param:JsonProperty("display_geo")
        val displayCoordinates: GeoCoordinate?,
        @param:JsonProperty("display_address")
        val displayAddress: StreetAddress,
        @param:JsonProperty("formatted_display_address")
        val formattedAddress: String,
        var displayDistance: String = "") : Place() {
    // This field is declared in the class body, so it is left out of the data-class equals,
    // hashCode, copy and toString. It stays null until code assigns it.
    override var distance: Double? = null
}
