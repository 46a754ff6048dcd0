/*
 * Carries one read-only flag saying whether a Bluetooth warning should show.
 */
package com.prinelio.client.data.event

class BluetoothEvent(val shouldShowWarning: Boolean)
