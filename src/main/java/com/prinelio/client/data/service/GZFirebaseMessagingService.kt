/*
 * Handles incoming Firebase push messages by parsing the payload for a "message" object holding a
 * "v1" object with "type" and "id". A "data" type asks AppConfigRepository to check for a new
 * manifest, but only while the app is in the foreground. Other types, and "data" messages received
 * in the background, are dropped.
 */
package com.prinelio.client.data.service

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.prinelio.client.GZApplication
import com.prinelio.client.data.repository.AppConfigRepository
import javax.inject.Inject
import org.json.JSONObject
import timber.log.Timber

/**
 * The Firebase messaging service to handle updates triggered from push notifications
 */
class GZFirebaseMessagingService : FirebaseMessagingService() {
    @Inject lateinit var appConfigRepository: AppConfigRepository

    init {
        GZApplication.appComponent.inject(this)
    }

    override fun onMessageReceived(message: RemoteMessage?) {
        Timber.d("Received notification")
        message?.run {
            Timber.d("Payload ${data}")

            try {
                // A missing key or a malformed payload throws here and lands in the catch below.
                val json = JSONObject(message.data.toString()).getJSONObject("message").getJSONObject("v1")
                val type = json.getString("type")
                val pushId = json.getString("id")

                type?.run {
                    when (type) {
                        "data" -> {
                            if (GZApplication.appInForeground) {
                                // Manifest update
                                appConfigRepository.checkForNewManifest(true, "push", pushId)
                            }
                        }
                    }
                }
            }
            catch (e: Exception) {
                // Failures are only logged, and the push is not retried.
                Timber.e(e)
            }
        }
    }
}
