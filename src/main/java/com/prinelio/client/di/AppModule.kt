/*
 * Supplies app-wide objects to the component as singletons, all rooted in the single GZApplication
 * passed to the constructor.
 */
package com.prinelio.client.di

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.prinelio.client.GZApplication
import com.prinelio.client.data.rest.ApiService
import com.prinelio.client.data.rest.RestClient
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

/**
 * Provides look ups and injection module for dagger
 */

@Module
class AppModule(private val gzApplication: GZApplication) {
    // GZApplication as context
    @Singleton @Provides
    fun provideContext(): Context {
        // Returns the same instance as provideApplication, exposed as a Context.
        return gzApplication
    }

    // GZApplication directly
    @Singleton @Provides
    fun provideApplication(): GZApplication {
        return gzApplication
    }

    @Singleton @Provides
    fun provideSharedPreferences(): SharedPreferences {
        // Returns the application's default preferences, shared by every class that injects them.
        return PreferenceManager.getDefaultSharedPreferences(gzApplication)
    }

    @Singleton @Provides
    fun provideRestClient(context: Context): RestClient {
        // Receives the Context from provideContext, which is the application.
        return RestClient(context)
    }

    @Singleton @Provides
    fun provideApiService(restClient: RestClient): ApiService {
        // Taken from the singleton RestClient instead of being built anew.
        return restClient.apiService
    }
}
