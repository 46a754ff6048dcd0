/*
 * Download states a Pcap can hold; a new Pcap starts at NOT_DOWNLOADED.
 */
package com.prinelio.client.data.domain

enum class PcapState {
    ACTIVE,
    DOWNLOADED,
    NOT_DOWNLOADED
}
