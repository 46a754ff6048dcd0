/*
 * Holds no data, so receivers can react only to its type.
 */
package com.prinelio.client.data.event

class ParkingReminderEvent
