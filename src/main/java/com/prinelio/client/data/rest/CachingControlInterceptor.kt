/*
 * For responses from the pcap host, overwrites the server's Cache-Control header with the one the
 * request carried, so the HTTP cache follows the caller's choice.
 */
package com.prinelio.client.data.rest

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

class CachingControlInterceptor : Interceptor {


    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        var response = chain.proceed(request)

        // Copy the request's Cache-Control header onto responses from the pcap host
        if(request.url().host() == "pcaps.healthnav.example") {

            // With no header on the request, the response gets an empty one.
            val value = request.header("Cache-Control") ?: ""
            response = response.newBuilder()
                .header("Cache-Control", value)
                .build()
        }

        return response
    }
}
