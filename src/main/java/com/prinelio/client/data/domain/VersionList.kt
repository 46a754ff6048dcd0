/*
 * Groups version patterns read from JSON into "not-supported" and "end-of-life" lists, ignoring
 * any other keys.
 */
package com.prinelio.client.data.domain

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class VersionList(@JsonProperty("not-supported") val notSupported: List<Version>,
                       @JsonProperty("end-of-life") val endOfLife: List<Version>)
