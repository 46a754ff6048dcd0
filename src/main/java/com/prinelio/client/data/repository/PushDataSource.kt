package com.prinelio.client.data.repository

/**
 * Contract for data sources and repositories that return data related to push processing
 */
interface PushDataSource {

    /**
     * Returns nothing, so callers get no result for the send.
     */
    fun sendRegistrationToServer(token: String)
}
