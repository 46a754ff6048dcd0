/*
 * A circular area given by a GeoCoordinate center and a Float radius, read from JSON.
 */
package com.prinelio.client.data.domain

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class GeoFence(
    val center: GeoCoordinate,
    val radius: Float
)
