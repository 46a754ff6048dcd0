/*
 * Search settings holding the place sort order and the distance sort intervals, read from
 * snake_case JSON fields.
 */
package com.prinelio.client.data.domain

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class SearchConfig(@JsonProperty("place_sort") val placeSort: PlaceSortEnum, @JsonProperty("distance_sort_intervals") val distanceSortIntervals: List<Double>)
