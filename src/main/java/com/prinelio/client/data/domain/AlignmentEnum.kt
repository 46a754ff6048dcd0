/*
 * Two layout alignments, bound from the JSON strings "center" and "left".
 */
package com.prinelio.client.data.domain

import com.fasterxml.jackson.annotation.JsonProperty

enum class AlignmentEnum {
    @JsonProperty("center") CENTER,
    @JsonProperty("left") LEFT
}
