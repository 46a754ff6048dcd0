/*
 * Pairs a display text with an integer value, as GLeg uses for distance and duration.
 */
package com.prinelio.client.data.domain

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
class GKeyValue(
    val text: String, val value: Int
)
