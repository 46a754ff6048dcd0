/*
 * A single step of a GLeg, carrying only its GPolyline; other step keys are ignored.
 */
package com.prinelio.client.data.domain

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
class GStep(val polyline: GPolyline)
