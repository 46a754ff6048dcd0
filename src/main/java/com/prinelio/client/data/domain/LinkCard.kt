/*
 * Holds one dashboard card that opens an action URL. Jackson fills it from snake_case JSON keys
 * and skips any key it does not know. The card supplies the DashboardCard members and turns its
 * two RRGGBBAA color strings into Android color ints the first time each one is read.
 */
package com.prinelio.client.data.domain

import android.graphics.Color
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class LinkCard(
    override val id: String,
    override val type: String,
    @JsonProperty("start_time") override val startTime: String?,
    @JsonProperty("end_time") override val endTime: String?,
    @JsonProperty("available_at_site_ids") override val availableAtSiteIds: List<Int>?,

    @JsonProperty("full_width") override val fullWidth: Boolean,
    @JsonProperty("dismissible") override val dismissible: Boolean,

    // Content
    @JsonProperty("action_url") val actionUrl: String,
    @JsonProperty("icon_image_url") override val iconImageUrl: String,
    @JsonProperty("background_image_url") val backgroundImageUrl: String?,

    @JsonProperty("background_color_rrggbbaa") private val backgroundColorRGBA: String,
    @JsonProperty("text_color_rrggbbaa") private val textColorRGBA: String,

    @JsonProperty("line_pretitle") val linePreTitle: String?,
    @JsonProperty("line_title") override val lineTitle: String,
    @JsonProperty("line_posttitle") val linePostTitle: String?,

    @JsonProperty("height_factor") override val heightFactor: Float?,
    @JsonProperty("layout_alignment") override val layoutAlignment: AlignmentEnum?
) : DashboardCard() {

    // "#RRGGBBAA" is reordered to "#AARRGGBB" as expected by Color.parseColor
    override val backgroundColor: Int by lazy {
        // Example: "#11223344" gives alpha "44" from index 7 to 9 and color "112233" from index 1
        // to 7, so the parsed string is "#44112233". A string shorter than nine characters fails
        // here, on first read, not during JSON parsing.
        Color.parseColor("#" +
                backgroundColorRGBA.substring(7, 9) +
                backgroundColorRGBA.substring(1, 7)
        )
    }

    /**
     * This uses the same reordering as backgroundColor and is also computed only once.
     */
    override val textColor: Int by lazy {
        Color.parseColor("#" +
                textColorRGBA.substring(7, 9) +
                textColorRGBA.substring(1, 7)
        )
    }
}
