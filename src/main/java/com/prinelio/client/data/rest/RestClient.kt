/*
 * Builds the Retrofit ApiService on one shared OkHttpClient builder. The constructor configures
 * interceptors, timeouts and a disk cache, then calls setApiService, so apiService is always set
 * once construction finishes. setApiService can be called again to rebuild the service against
 * whatever endpoint SettingsUtil returns at that moment, and each call builds a new client from
 * the same builder.
 */
package com.prinelio.client.data.rest

import android.content.Context
import android.os.Build
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.prinelio.client.util.SettingsUtil
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import okhttp3.Cache
import okhttp3.ConnectionSpec
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.TlsVersion
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.jackson.JacksonConverterFactory
import timber.log.Timber

class RestClient (context : Context) {

    private val httpBuilder =  OkHttpClient.Builder()

    lateinit var apiService: ApiService

    init {
        // Application interceptors run in the order added, so this one sees each request before
        // the server override below.
        httpBuilder.addInterceptor(SessionRequestInterceptor())
        // With the system property "prinelio.serverUrl" set (e.g. http://127.0.0.1:8080), every request
        // goes to its scheme, host and port instead; unset, requests are sent as they are.
        httpBuilder.addInterceptor { chain ->
            val server = System.getProperty("prinelio.serverUrl")?.let { HttpUrl.parse(it) }
            val request = chain.request()
            chain.proceed(if (server == null) request else request.newBuilder().url(request.url().newBuilder()
                    .scheme(server.scheme()).host(server.host()).port(server.port()).build()).build())
        }
        httpBuilder.connectTimeout(20, TimeUnit.SECONDS)
        httpBuilder.readTimeout(20, TimeUnit.SECONDS)

        httpBuilder.cache(Cache(context.cacheDir, 10 * 1024 * 1024)) // 10MB Cache
        // As a network interceptor it rewrites the response before the cache stores it.
        httpBuilder.addNetworkInterceptor(CachingControlInterceptor()) // Cache control

        setApiService()
    }

    fun setApiService(){

        apiService = Retrofit.Builder()
                .baseUrl(SettingsUtil.getRestEndpointUrl())
                .client(enableTls12OnPreLollipop(httpBuilder).build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(JacksonConverterFactory.create(jacksonObjectMapper()))
                .build().create(ApiService::class.java)

    }

    private fun enableTls12OnPreLollipop(client: OkHttpClient.Builder): OkHttpClient.Builder {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            try {
                val sslContext = SSLContext.getInstance("TLSv1.2")
                sslContext.init(null, null, null)
                client.sslSocketFactory(Tls12SocketFactory(sslContext.socketFactory))

                val connectionSpec = ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                    .tlsVersions(TlsVersion.TLS_1_2)
                    .build()

                // TLS 1.2 is tried first, and CLEARTEXT keeps plain http addresses usable.
                val specs = ArrayList<ConnectionSpec>()
                specs.add(connectionSpec)
                specs.add(ConnectionSpec.COMPATIBLE_TLS)
                specs.add(ConnectionSpec.CLEARTEXT)

                client.connectionSpecs(specs)
            } catch (exc: Exception) {
                // On failure the builder is still returned, with only the settings applied before
                // the error.
                Timber.e("OkHttpTLSCompat", "Error while setting TLS 1.2", exc)
            }

        }
        return client
    }



}
