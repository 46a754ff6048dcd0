package com.prinelio.client.data.rest

import android.content.Context
import android.content.SharedPreferences
import com.prinelio.client.GZApplication
import java.io.IOException
import javax.inject.Inject
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the stored access token as "Authorization: Bearer <token>" to every request that does not
 * carry its own Authorization header (the token request sets one itself).
 */
class SessionRequestInterceptor : Interceptor {
    @Inject lateinit var sharedPreferences: SharedPreferences
    @Inject lateinit var context: Context

    init {
        GZApplication.appComponent.inject(this)
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val token = sharedPreferences.getString("accessToken", "") ?: ""
        if (request.header("Authorization") != null || token.isBlank()) {
            return chain.proceed(request)
        }
        return chain.proceed(request.newBuilder().header("Authorization", "Bearer $token").build())
    }
}
