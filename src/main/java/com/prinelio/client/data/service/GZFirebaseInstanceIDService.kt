/*
 * Forwards each refreshed Firebase instance ID token to PushRepository for registration with the
 * server. The repository is injected when the service is constructed.
 */
package com.prinelio.client.data.service

import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.FirebaseInstanceIdService
import com.prinelio.client.GZApplication
import com.prinelio.client.data.repository.PushRepository
import javax.inject.Inject
import timber.log.Timber

/**
 * The Firebase instance ID service to handle token refreshes
 */
class GZFirebaseInstanceIDService : FirebaseInstanceIdService() {
    @Inject lateinit var pushRepository: PushRepository

    init {
        GZApplication.appComponent.inject(this)
    }

    override fun onTokenRefresh() {
        // getToken may return null, and the run block below then skips sending. Only a fixed
        // message is logged, not the token.
        val refreshedToken = FirebaseInstanceId.getInstance().getToken()
        Timber.d("Refreshed token received")

        refreshedToken?.run {
            pushRepository.sendRegistrationToServer(refreshedToken)
        }
    }
}
