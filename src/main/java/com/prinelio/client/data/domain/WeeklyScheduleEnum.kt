/*
 * Binds each weekly schedule kind to the JSON string it is read from.
 */
package com.prinelio.client.data.domain

import com.fasterxml.jackson.annotation.JsonProperty

enum class WeeklyScheduleEnum {
    @JsonProperty("none")
    NONE,
    @JsonProperty("always_open")
    ALWAYS_OPEN,
    /**
     * JSON "closed" gives ALWAYS_CLOSED and "defined" gives USE_DAYS, so names differ from JSON
     * text.
     */
    @JsonProperty("closed")
    ALWAYS_CLOSED,
    @JsonProperty("daylight")
    DAYLIGHT,
    @JsonProperty("defined")
    USE_DAYS,
}
