/*
 * Holds a labelled group of integer item references read from JSON. Unknown JSON fields are
 * skipped, and map_marker_id fills mapMarkerId.
 */
package com.prinelio.client.data.domain

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class SiteGroup(
    val label: String,
    val type: String,
    @JsonProperty("map_marker_id")
    val mapMarkerId: Int,
    val items: List<Int>
) {

    /**
     * Fixed integer codes, one for each marker category.
     */
    companion object {
        const val URGENT_CARE_MARKER_TYPE = 2
        const val HOSPITAL_MARKER_TYPE = 1
        const val MEDICAL_OFFICE_MARKER_TYPE = 3
        const val OTHER_MARKER_TYPE = 4
    }
}
