/*
 * Describes one packet capture read from JSON: who captured it, the network, site, segments,
 * upload flag, device info, notes, capture time and id, plus a local state.
 */
package com.prinelio.client.data.domain

import com.fasterxml.jackson.annotation.JsonFormat
import com.fasterxml.jackson.annotation.JsonProperty
import java.util.Date

/**
 * capturedAt must be text in the form yyyy-MM-dd'T'HH:mm:ssZ, with Z an offset such as +0200.
 * state is NOT_DOWNLOADED unless given.
 */
class Pcap(
    @JsonProperty("captured_by")
    val capturedBy: String,
    val network: String,
    val site: Int,
    val segments: List<Any>,
    @JsonProperty("file_uploaded")
    val fileUploaded: Boolean,
    @JsonProperty("device_info")
    val deviceInfo: String,
    val notes: String,
    @JsonFormat(pattern = "yyyy-MM-dd'T'HH:mm:ssZ", shape = JsonFormat.Shape.STRING)
    @JsonProperty("captured_at")
    val capturedAt: Date,
    val id: String,
    var state: PcapState = PcapState.NOT_DOWNLOADED
 ) {

}
