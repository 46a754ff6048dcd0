/*
 * Carries one mutable online flag that receivers can read or change.
 */
package com.prinelio.client.data.event

class NetworkEvent(var isOnline: Boolean)
