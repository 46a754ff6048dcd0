/*
 * Abstract base for every place kind that JSON can describe. Jackson reads the "type" property,
 * picks the concrete subclass from the registered names and ignores unknown fields. Each place
 * shows up in search lists under one shared view type.
 */
package com.prinelio.client.data.domain

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonSubTypes
import com.fasterxml.jackson.annotation.JsonTypeInfo
import com.prinelio.client.ui.adapter.search.SearchListViewItem

/**
 * With visible = true, the "type" value is not consumed only to choose the subclass; it also stays
 * available for the type property below.
 */
@JsonTypeInfo(
    use = JsonTypeInfo.Id.NAME,
    include = JsonTypeInfo.As.PROPERTY,
    defaultImpl = Place::class,
    property = "type",
    visible = true
)
/**
 * Both "onsite" and "onsite-unmapped" produce a SitePoi, but the original string still reaches
 * type, so the two remain distinguishable.
 */
@JsonSubTypes(
    JsonSubTypes.Type(value = Site::class, name = "site"),
    JsonSubTypes.Type(value = SiteBuilding::class, name = "building"),
    JsonSubTypes.Type(value = SitePoi::class, name = "onsite"),
    JsonSubTypes.Type(value = SitePoi::class, name = "onsite-unmapped"),
    JsonSubTypes.Type(value = SiteLandmark::class, name = "landmark"),
    JsonSubTypes.Type(value = ExternalPlace::class, name = "external")
)
@JsonIgnoreProperties(ignoreUnknown = true)
abstract class Place : SearchListViewItem, SearchItem {
    abstract override val id: Int
    abstract val type: PlaceTypeEnum?
    abstract override val name: String
    abstract val shortName: String
    /**
     * Declared var, unlike most fields here, so it can be reassigned after parsing.
     */
    abstract override var rank: Double
    abstract val visibleOnMap: VisibleEnum
    abstract val description: String
    abstract val media: List<Media>
    abstract val siteId: Int
    abstract val mapLocation: MapLocation?
    abstract val hours: WeeklySchedule?
    abstract val searchable: SearchableEnum?
    abstract override val tags: List<String>
    abstract val correlationTags: List<String>?
    abstract var distance: Double?
    abstract val groupIds: List<String>?
    abstract var actions: List<ActionLink>
    abstract val actionsInListView: List<ActionLink>
    abstract val actionsOnDashboard: List<ActionLink>

    override fun getSearchListViewType(): Int {
        return SearchListViewItem.PLACE_VIEW_TYPE
    }
}
