/*
 * Holds one wait-time record from JSON; snake_case keys are mapped explicitly, while wait and
 * state bind by their own names.
 */
package com.prinelio.client.data.domain

import com.fasterxml.jackson.annotation.JsonProperty

class WaitTime(@JsonProperty("place_id") val placeId: Int,
               val wait: String,
               @JsonProperty("site_id") val siteId: Int,
               @JsonProperty("wait_minutes") val waitMinutes: Int,
               val state: WaitTimeStateEnum)
