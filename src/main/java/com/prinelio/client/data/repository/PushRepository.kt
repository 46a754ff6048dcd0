/*
 * Registers a push token with the server on a background coroutine, once an access token is
 * present in shared preferences. The endpoint comes from the app config's push registration path
 * when that path is non-blank, and otherwise from a default in SettingsUtil. A 200 response stores
 * a success flag. A 401 response triggers one retry after the manifest repository's access token
 * is saved again. Exceptions from the call are logged and dropped, so callers learn the outcome
 * only from the stored flag.
 */
package com.prinelio.client.data.repository

import android.content.SharedPreferences
import com.prinelio.client.data.rest.ApiService
import com.prinelio.client.data.rest.request.PushRegistrationRequest
import com.prinelio.client.util.SettingsUtil
import javax.inject.Inject
import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.delay
import kotlinx.coroutines.experimental.launch
import timber.log.Timber

class PushRepository @Inject constructor(private val apiService: ApiService,
                                         private val appConfigRepository: AppConfigRepository,
                                         private val sharedPreferences: SharedPreferences,
                                         private val manifestRepository: ManifestRepository) : PushDataSource {
    override fun sendRegistrationToServer(token: String) {
        // CommonPool runs the body off the main thread, so the polling loop and the blocking
        // execute() calls do not stall the UI. The function itself returns at once.
        launch(CommonPool) {
            Timber.d("Registering push token")

            // Wait until an access token is available
            while(sharedPreferences.getString("accessToken", "")?.isBlank() == true) delay(100)

            Timber.d("Registering push with access token")

            val config = appConfigRepository.config
            var endpoint: String = SettingsUtil.pushRegistrationEndpoint

            // Get user endpoint
            if (config.pushRegistrationPath.isNotBlank())
                endpoint = SettingsUtil.getRestEndpointUrl() + config.pushRegistrationPath

            val req = PushRegistrationRequest("gcm", token)
            try {
                val registerResponse = apiService.registerPushNotification(endpoint, req).execute()

                Timber.d("Push registration completed with code: ${registerResponse.code()}")

                // Codes other than 200 and 401 leave the success flag untouched; they show up only
                // in the log line above.
                when (registerResponse.code()) {
                    200 -> {
                        val editor = sharedPreferences.edit()
                        editor.putBoolean("pushRegistrationSuccessful", true)
                        editor.apply()
                    }

                    401 -> {
                        val accessToken = manifestRepository.accessToken
                        if (accessToken.isNotBlank()) {
                            manifestRepository.saveToken(accessToken)
                            // The same endpoint and request object are sent once more. Only a 200
                            // on this retry sets the flag, and a second 401 is not retried again.
                            val retryResponse = apiService.registerPushNotification(endpoint, req).execute()

                            if (retryResponse.code() == 200) {
                                val editor = sharedPreferences.edit()
                                editor.putBoolean("pushRegistrationSuccessful", true)
                                editor.apply()
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
    }
}
