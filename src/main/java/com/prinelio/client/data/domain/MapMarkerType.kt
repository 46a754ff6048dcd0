/*
 * Map marker kinds, each read and written by Jackson as the string in its JsonProperty.
 */
package com.prinelio.client.data.domain

import com.fasterxml.jackson.annotation.JsonProperty

enum class MapMarkerType {
    @JsonProperty("1") HOSPITAL,
    @JsonProperty("2") URGENT_CARE,
    @JsonProperty("3") MEDICAL_OFFICE,
    @JsonProperty("4") OTHER
}
