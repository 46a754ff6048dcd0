/*
 * Carries one read-only flag: onsite when true, offsite when false.
 */
package com.prinelio.client.data.event

class OffsiteOnsiteEvent(val isOnsite: Boolean)
