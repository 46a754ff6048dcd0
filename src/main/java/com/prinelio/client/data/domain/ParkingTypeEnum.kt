/*
 * Parking types, each read from and written to JSON as its lowercase name.
 */
package com.prinelio.client.data.domain

import com.fasterxml.jackson.annotation.JsonProperty

enum class ParkingTypeEnum {
    @JsonProperty("none")
    NONE,
    @JsonProperty("level")
    LEVEL,
    @JsonProperty("spot")
    SPOT,
    @JsonProperty("both")
    BOTH
}
