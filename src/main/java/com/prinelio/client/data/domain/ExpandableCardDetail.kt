/*
 * Describes one destination inside an expandable wait-time card as read from JSON, plus three
 * mutable fields Jackson skips: place, distance and wait time.
 */
package com.prinelio.client.data.domain

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Unknown JSON keys are dropped rather than failing the parse.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class ExpandableCardDetail
(
		val label: String,
		@JsonProperty("wait_feed_id")
		val waitFeedId: Int,
		@JsonProperty("dest_id")
		val destId: Int,
		@JsonProperty("background_image_url")
		val backgroundImageUrl: String?,
		@field:JsonIgnore
		var destPlace: Place?,
		@field:JsonIgnore
		var distance: Int?,
		@field:JsonIgnore
		var waitTime: WaitTime?

)
