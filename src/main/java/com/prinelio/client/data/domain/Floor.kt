/*
 * Holds one floor's settings as read from JSON. Snake_case keys are mapped onto camelCase
 * properties, and any keys not listed here are skipped.
 */
package com.prinelio.client.data.domain

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Only name has no annotation, so it binds to the JSON key with the same spelling; parkingPlaceIds
 * is nullable and may be null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class Floor(
    @JsonProperty("map_floor_id")           val mapFloorId : Int,
                                            val name : String,
    @JsonProperty("short_name")             val shortName : String,
    @JsonProperty("navigation_enabled")     val navEnabled : Boolean,
    @JsonProperty("map_enabled")            val mapEnabled : Boolean,
    @JsonProperty("parking_enabled")        val parkingEnabled : Boolean,
    @JsonProperty("parking_place_ids")      val parkingPlaceIds : List<Int>?
)
