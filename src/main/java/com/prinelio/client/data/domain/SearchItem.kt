/*
 * Contract for searchable entries: fixed id, name and tags, plus a reassignable rank.
 */
package com.prinelio.client.data.domain

interface SearchItem {
    val id: Int
    val name: String
    val tags: List<String>
    var rank: Double
}
