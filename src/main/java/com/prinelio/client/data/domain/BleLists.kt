/*
 * Two device lists bound from the white_list and black_list JSON keys; each defaults to an empty
 * list when the constructor omits it.
 */
package com.prinelio.client.data.domain

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class BleLists(
        @JsonProperty("white_list") val whiteList: List<BleDevice> = listOf(),
        @JsonProperty("black_list") val blackList: List<BleDevice> = listOf()
)
