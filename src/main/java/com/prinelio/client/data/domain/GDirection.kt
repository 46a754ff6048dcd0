/*
 * Root of the parsed route tree, holding GRoute entries; unknown JSON keys are skipped.
 */
package com.prinelio.client.data.domain

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class GDirection(val routes: List<GRoute>)
