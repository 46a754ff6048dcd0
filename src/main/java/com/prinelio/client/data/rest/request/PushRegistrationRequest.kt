/*
 * Request body for registerPushNotification: the push provider's name and its token.
 */
package com.prinelio.client.data.rest.request

class PushRegistrationRequest (val provider: String,
    val providerToken: String)
