/*
 * Bundles a search query string with its type and group ID.
 */
package com.prinelio.client.data.event

class SearchEvent(val query: String, val type: String, val groupId: String)
