/*
 * Jackson-bound search hit whose snake_case JSON keys map to camelCase fields; every field but id
 * may be null.
 */
package com.prinelio.client.data.domain

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Unknown JSON keys are skipped instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class SearchResult(
        val id: String,
        val category: String?,
        @JsonProperty("closest_practice") val closestPractice: Float?,
        val closest: String?,
        @JsonProperty("category_places") val categoryPlaces:List<String>?,
        var distance:Double?,
        @JsonProperty("category_distances") val categoryDistances:List<Int>?
) {
}
