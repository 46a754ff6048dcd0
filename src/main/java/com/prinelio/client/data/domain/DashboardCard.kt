/*
 * Abstract base for polymorphic dashboard cards. Jackson chooses the subclass from the JSON "type"
 * property, so "link" becomes LinkCard and "expandable_wait_time" becomes ExpandableWaitTimeCard.
 */
package com.prinelio.client.data.domain

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonSubTypes
import com.fasterxml.jackson.annotation.JsonTypeInfo

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSubTypes(
    JsonSubTypes.Type(value = LinkCard::class, name = "link"),
    JsonSubTypes.Type(value = ExpandableWaitTimeCard::class, name = "expandable_wait_time")
)
/**
 * visible = true keeps the type string available to the type property; any unrecognised type falls
 * back to defaultImpl, which names this class.
 */
@JsonTypeInfo(
    use = JsonTypeInfo.Id.NAME,
    include = JsonTypeInfo.As.PROPERTY,
    property = "type",
    visible = true,
    defaultImpl = DashboardCard::class
)
abstract class DashboardCard {
    abstract val type: String
    abstract val id:String
    abstract val dismissible: Boolean
    abstract val backgroundColor: Int
    abstract val textColor: Int
    abstract val lineTitle:String
    abstract val availableAtSiteIds: List<Int>?
    abstract val fullWidth:Boolean
    abstract val heightFactor:Float?
    abstract val layoutAlignment:AlignmentEnum?
    abstract val iconImageUrl: String
    /**
     * The start and end times are nullable strings and are not parsed here.
     */
    abstract val startTime: String?
    abstract val endTime: String?
}
