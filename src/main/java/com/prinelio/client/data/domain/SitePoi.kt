/*
 * Holds one point of interest within a site, read from JSON by Jackson and passed between Android
 * components as a Parcel. It fills in the members of Place and maps snake_case JSON keys onto its
 * properties through JsonProperty. It also adds site-specific fields such as building, parking
 * type and navigation instruction. Rank, actions, badges, closestDistance and displayDistance are
 * var, so they can change after the object is built.
 */
package com.prinelio.client.data.domain

import android.annotation.SuppressLint
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import kotlinx.android.parcel.Parcelize

/**
 * Unknown JSON keys are skipped instead of failing the parse, so extra fields in a response leave
 * deserialization working. Parcelize writes the Parcelable code from the primary constructor's
 * properties only. The lint warning about a missing CREATOR is suppressed because the plugin
 * generates it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressLint("ParcelCreator")
@Parcelize
data class SitePoi(override val id: Int,
                   override val type: PlaceTypeEnum?,
                   override val name: String,
                   @JsonProperty("short_name") override val shortName: String,
                   override val description: String,
                   override val tags: List<String>,
                   @JsonProperty("correlation_tags") override val correlationTags: List<String>?,
                   override val searchable: SearchableEnum?,
                   @JsonProperty("visible") override val visibleOnMap: VisibleEnum = VisibleEnum.ALWAYS,
                   override val media: List<Media>,
                   override var rank: Double,
                   override val hours: WeeklySchedule?,
                   @JsonProperty("site_id") override val siteId: Int,
                   @JsonProperty("map_location") override val mapLocation: MapLocation?,
                   override var actions: List<ActionLink> = mutableListOf(),
                   @JsonProperty("actions_list") override val actionsInListView: List<ActionLink> = listOf(),
                   @JsonProperty("actions_dashboard") override val actionsOnDashboard: List<ActionLink> = listOf(),
                   var badges: List<ActionLink> = mutableListOf(),
                   @JsonProperty("building_id") val buildingId: Int,
                   val category: String?,
                   val closest: String?,
                   @JsonProperty("disclaimer_text") val disclaimer: String?,
                   @JsonProperty("grouping_ids") override val groupIds: List<String>?,
                   @JsonProperty("nav_instruction") val navigationInstruction: NavigationInstruction?,
                   @JsonProperty("media_arrival_index") val mediaArrivalIndex: Int,
                   @JsonProperty("menu_feed_url") val menuFeedUrl: String?,
                   val priority: Int,
                   var closestDistance: Double?,
                   @JsonProperty("parking_type") val parkingTypeEnum: ParkingTypeEnum?,
                   var displayDistance: String = "") : Place(), Parcelable {
    // Not part of the constructor, so it is neither parcelled nor compared
    override var distance: Double? = null
}
