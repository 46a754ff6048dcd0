/*
 * Reads three ips settings from snake_case JSON keys: the event URL string and separate integer
 * limits for beacon events and location events.
 */
package com.prinelio.client.data.domain

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class IpsConfig(
    @JsonProperty("ips_event_url") val ipsEventUrl: String,
    @JsonProperty("beacons_event_limit") val beaconsEventLimit: Int,
    @JsonProperty("locations_event_limit") val locationsEventLimit: Int
)
