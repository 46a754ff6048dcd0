package com.prinelio.client.data.domain

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * A holder for data concerning a building within a site. A building is a type of navigable place. The following
 * list of attributes is not inclusive, but describes the key differences between a Building and a Place:
 * <ul>
 *     <li>Can have both a display location and a navigation destination.</li>
 *     <li>Can have multiple floors.</li>
 * </ul>
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class SiteBuilding(
    override val id: Int,
    /**
     * The kind of place.
     */
    override val type: PlaceTypeEnum?,
    /**
     * The display name of the place.
     */
    override val name: String,
    /**
     * A shortened name of the place.
     */
    @param:JsonProperty("short_name") override val shortName: String,
    override val description: String,
    override val tags: List<String>,
    /**
     * A list of strings that are combined with the place's standard tags for finding this place.
     */
    @param:JsonProperty("correlation_tags") override val correlationTags: List<String>?,
    /**
     * Indicates whether a place should appear in the search UI.
     */
    override val searchable: SearchableEnum?,
    /**
     * Whether or not the place is shown in the map displays.
     */
    @param:JsonProperty("visible") override val visibleOnMap: VisibleEnum = VisibleEnum.ALWAYS,
    override val media: List<Media>, override var rank: Double, override val hours: WeeklySchedule?,
    @param:JsonProperty("site_id") override val siteId: Int,
    @param:JsonProperty("map_location") override val mapLocation: MapLocation?,
    override var actions: List<ActionLink> = ArrayList(),
    @param:JsonProperty("actions_list") override val actionsInListView: List<ActionLink> = listOf(),
    @param:JsonProperty("actions_dashboard") override val actionsOnDashboard: List<ActionLink> = listOf(),
    @param:JsonProperty("grouping_ids") override val groupIds: List<String>?,
    @param:JsonProperty("default_destination_place_id") val defaultDestinationPlaceId: Int,
    /**
     * The location where navigation should end for this building.
     */
    @param:JsonProperty("destination_geo") val destinationCoordinates: GeoCoordinate,
    /**
     * The location where the building should be displayed.
     */
    @param:JsonProperty("display_geo") val displayCoordinates: GeoCoordinate,
    @param:JsonProperty("display_address") val displayAddress: StreetAddress,
    @param:JsonProperty("formatted_display_address") val formattedAddress: String,
    @param:JsonProperty("map_floors") val floors: List<Floor>?,
    @param:JsonProperty("map_default_floor_id") val mapDefaultFloorId: Int,
    @param:JsonProperty("parking_enabled") val parkingEnabled: Boolean,
    @param:JsonProperty("map_enabled") val mapEnabled: Boolean
) : Place() {
    /**
     * Can be used to indicate the distance between this place and the user's current location.
     */
    override var distance: Double? = null

}
