/*
 * Holds a wait-times reply: a numeric ttl and per-place wait times.
 */
package com.prinelio.client.data.rest.response

import com.prinelio.client.data.domain.WaitTime

class WaitTimesResponse(var ttl: Number, var places: List<WaitTime>)
