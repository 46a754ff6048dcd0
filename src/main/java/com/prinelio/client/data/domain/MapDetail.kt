/*
 * Holds a labelled map position and zoom, with declared defaults for latitude, longitude and zoom.
 */
package com.prinelio.client.data.domain

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
class MapDetail(
    val lat: Double = 25.713621,
    val lon: Double = -80.277443,
    val zoom: Float = 11f,
    val label: String
)
