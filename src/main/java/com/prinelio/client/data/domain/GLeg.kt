/*
 * One leg of a GRoute: its GStep list plus distance and duration as GKeyValue pairs.
 */
package com.prinelio.client.data.domain

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
class GLeg(val steps: List<GStep>, val distance: GKeyValue, val duration: GKeyValue)
