/*
 * One route within a GDirection, made of GLeg entries in the order they appear.
 */
package com.prinelio.client.data.domain

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class GRoute(
    val legs: List<GLeg>
)
