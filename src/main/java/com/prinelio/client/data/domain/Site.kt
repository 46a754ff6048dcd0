/*
 * Holds one site as read from JSON: Jackson binds snake_case keys to these properties through the
 * @JsonProperty names, and plain keys bind by property name. The result is a Place subtype that
 * adds site-wide data: its building IDs and default building, address, geofence, timezone, parking
 * type, map rotation and navigation flags. Tags, rank, actions, isHospital and displayDistance are
 * vars, so callers can change them after parsing.
 */
package com.prinelio.client.data.domain

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * JSON keys with no matching property are skipped rather than failing the parse, so extra server
 * fields do not break loading.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class Site(
    override val id: Int,
    override val type: PlaceTypeEnum?,
    override val name: String,
    @JsonProperty("short_name")
    override val shortName: String,
    override val description: String,
    override var tags: List<String>,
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
    override var actions: List<ActionLink> = listOf(),
    @JsonProperty("actions_list")
    override val actionsInListView: List<ActionLink> = listOf(),
    @JsonProperty("actions_dashboard")
    override val actionsOnDashboard: List<ActionLink> = listOf(),
    @JsonProperty("building_place_ids")
    val buildingsOnSite: List<Int>,
    @JsonProperty("grouping_ids")
    override val groupIds: List<String>?,
    @JsonProperty("default_building_place_id")
    val defaultBuildingId: Int,
    @JsonProperty("directory_place_group_id")
    val directoryPlaceGroup: String?,
    @JsonProperty("display_address")
    val displayAddress: StreetAddress,
    @JsonProperty("formatted_display_address")
    val formattedAddress: String,
    @JsonProperty("geofence")
    val geoFence: GeoFence,
    @JsonProperty("map_enabled")
    val mapEnabled: Boolean,
    @JsonProperty("navigation_enabled")
    val navigationEnabled: Boolean,
    val timezone: String,
    var isHospital: Boolean,
    @JsonProperty("parking_type")
    val parkingType: ParkingTypeEnum,
    @JsonProperty("map_rotation")
    val mapRotation: Double,
    @JsonProperty("outdoor_navigation_enabled")
    val outdoorNavigationEnabled: Boolean,
    @JsonProperty("outdoor_navigation")
    val outdoorNavigation: OutdoorNavigation?,
    @JsonProperty("parking_strict_arrival")
    val parkingStrictArrival: Boolean?,
    @JsonProperty("navigation_fallback_enabled")
    val navigationFallbackEnabled: Boolean?,

    var displayDistance: String = ""
) : Place() {
    // Declared in the body rather than the constructor, so it is left out of the data class's
    // equals, hashCode, copy and toString. It stays null until something assigns it.
    override var distance: Double? = null
}
