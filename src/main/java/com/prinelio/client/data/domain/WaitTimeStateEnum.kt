/*
 * Maps the JSON strings open, closed, ok and error to wait-time states.
 */
package com.prinelio.client.data.domain

import com.fasterxml.jackson.annotation.JsonProperty

enum class WaitTimeStateEnum {
    @JsonProperty("open")
    OPEN,
    @JsonProperty("closed")
    CLOSED,
    @JsonProperty("ok")
    OK,
    @JsonProperty("error")
    ERROR
}
