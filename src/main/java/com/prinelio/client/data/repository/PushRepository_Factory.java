/*
 * Supplies PushRepository instances to Dagger by combining four dependencies, drawn from providers
 * held in final fields: an ApiService, an AppConfigRepository, SharedPreferences and a
 * ManifestRepository. Construction is deferred: create only records the providers, and get builds
 * a new repository each time it runs, with whatever instances the providers hand back. No field
 * injection follows construction, so everything the repository receives here arrives through its
 * constructor.
 */
package com.prinelio.client.data.repository;

import android.content.SharedPreferences;

import com.prinelio.client.data.rest.ApiService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PushRepository_Factory implements Factory<PushRepository> {
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<AppConfigRepository> appConfigRepositoryProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<ManifestRepository> manifestRepositoryProvider;

  public PushRepository_Factory(
      Provider<ApiService> apiServiceProvider,
      Provider<AppConfigRepository> appConfigRepositoryProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<ManifestRepository> manifestRepositoryProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.appConfigRepositoryProvider = appConfigRepositoryProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.manifestRepositoryProvider = manifestRepositoryProvider;
  }

  @Override
  public PushRepository get() {
    // Providers are queried in parameter order, and their bindings decide whether these
    // dependencies are shared or fresh on each call.
    return new PushRepository(
        apiServiceProvider.get(),
        appConfigRepositoryProvider.get(),
        sharedPreferencesProvider.get(),
        manifestRepositoryProvider.get());
  }

  public static Factory<PushRepository> create(
      Provider<ApiService> apiServiceProvider,
      Provider<AppConfigRepository> appConfigRepositoryProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<ManifestRepository> manifestRepositoryProvider) {
    return new PushRepository_Factory(
        apiServiceProvider,
        appConfigRepositoryProvider,
        sharedPreferencesProvider,
        manifestRepositoryProvider);
  }
}
