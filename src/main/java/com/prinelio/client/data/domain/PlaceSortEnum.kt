/*
 * Sort orders for places, read from the JSON strings "rank" and "distance".
 */
package com.prinelio.client.data.domain

import com.fasterxml.jackson.annotation.JsonProperty

enum class PlaceSortEnum {
        @JsonProperty("rank")
        RANK,
        @JsonProperty("distance")
        DISTANCE
}
