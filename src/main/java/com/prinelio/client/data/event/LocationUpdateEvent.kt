/*
 * Wraps a single read-only Location value for whoever receives the event.
 */
package com.prinelio.client.data.event

import com.prinelio.ips.Location

class LocationUpdateEvent(val location: Location)
