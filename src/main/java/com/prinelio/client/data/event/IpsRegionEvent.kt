/*
 * Carries one read-only flag saying whether the IPS position is valid.
 */
package com.prinelio.client.data.event

class IpsRegionEvent(val isIpsValid: Boolean)
