/*
 * Bundles banner text, a visibility flag and a background colour resource ID.
 */
package com.prinelio.client.data.event

class ParkingBannerEvent(val bannerText: String, val isVisible: Boolean, val backgroundColorResId: Int)
