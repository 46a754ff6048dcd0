/*
 * Maps the JSON strings "site", "place" and "address" onto these constants, in that order.
 */
package com.prinelio.client.data.domain

import com.fasterxml.jackson.annotation.JsonProperty

enum class PracticeLocationEnum {
  @JsonProperty("site")
  ALWAYS,
  @JsonProperty("place")
  NEVER,
  @JsonProperty("address")
  ONSITE,
}
