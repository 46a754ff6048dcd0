/*
 * Maps a JSON dashboard card that expands to list wait times for several places onto the
 * DashboardCard properties it overrides. Place entries arrive under "place_ids" as
 * ExpandableCardDetail objects and default to an empty list. Color strings in RRGGBBAA form become
 * Android color ints on first read.
 */
package com.prinelio.client.data.domain

import android.graphics.Color
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class ExpandableWaitTimeCard
(override val id: String,
 override val type: String,
 @JsonProperty("start_time")
 override val startTime: String?,
 @JsonProperty("end_time")
 override val endTime: String?,
 @JsonProperty("available_at_site_ids")
 override val availableAtSiteIds: List<Int>?,
 @JsonProperty("full_width")
 override val fullWidth: Boolean,
 @JsonProperty("dismissible")
 override val dismissible: Boolean,
 @JsonProperty("waittime_feed_url")
 val waitTimeFeedUrl: String?,
 @JsonProperty("place_ids")
 var expandableCardDetails: List<ExpandableCardDetail> = emptyList(),
 @JsonProperty("icon_image_url")
 override val iconImageUrl: String,
 @JsonProperty("background_color_rrggbbaa")
 private val backgroundColorRGBA: String,
 @JsonProperty("text_color_rrggbbaa")
 private val textColorRGBA: String,
 @JsonProperty("line_title")
 override val lineTitle: String,

 @JsonProperty("height_factor")
 override val heightFactor: Float?,
 @JsonProperty("layout_alignment")
 override val layoutAlignment: AlignmentEnum?,
 @JsonProperty("show_waittime_when_collapsed")
 val showWaitTimeWhenCollapsed: Boolean = true
) : DashboardCard()
{

    // "#RRGGBBAA" is reordered to "#AARRGGBB", the form Color.parseColor expects
    override val backgroundColor by lazy {
        // Example: "#11223380" gives "#80112233"; the string must hold at least nine characters or
        // substring throws on first access.
        Color.parseColor("#" + backgroundColorRGBA.substring(7, 9) + backgroundColorRGBA.substring(1, 7))
    }

    // Lazy, so the text color is parsed once, on first read, rather than during deserialization.
    override val textColor by lazy {
        Color.parseColor("#" + textColorRGBA.substring(7, 9) + textColorRGBA.substring(1, 7))
    }

}
