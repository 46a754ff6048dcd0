/*
 * Wraps a step's polyline, keeping the points exactly as the raw string read.
 */
package com.prinelio.client.data.domain

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
class GPolyline(val points: String)
