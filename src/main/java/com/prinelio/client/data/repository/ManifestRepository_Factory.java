/*
 * Supplies ManifestRepository objects, building a new one on each get call from seven providers:
 * context, REST client, shared preferences, configuration, places, physicians and network service.
 * create and the constructor only keep the providers, so no network, preference or repository
 * object is touched until get runs.
 */
package com.prinelio.client.data.repository;

import android.content.Context;
import android.content.SharedPreferences;

import com.prinelio.client.data.rest.RestClient;
import com.prinelio.client.data.service.NetworkService;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Every field is final and set once, so one factory instance can serve any number of get calls.
 */
public final class ManifestRepository_Factory implements Factory<ManifestRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<RestClient> restClientProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<ConfigRepository> configRepositoryProvider;

  private final Provider<PlacesRepository> placeRepositoryProvider;

  private final Provider<PhysiciansRepository> physicianRepositoryProvider;

  private final Provider<NetworkService> networkServiceProvider;

  /**
   * Argument order matches create and the repository constructor; the places and physicians
   * providers have different types, so neither can be passed in the other's slot.
   */
  public ManifestRepository_Factory(Provider<Context> contextProvider,
      Provider<RestClient> restClientProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<ConfigRepository> configRepositoryProvider,
      Provider<PlacesRepository> placeRepositoryProvider,
      Provider<PhysiciansRepository> physicianRepositoryProvider,
      Provider<NetworkService> networkServiceProvider) {
    this.contextProvider = contextProvider;
    this.restClientProvider = restClientProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.configRepositoryProvider = configRepositoryProvider;
    this.placeRepositoryProvider = placeRepositoryProvider;
    this.physicianRepositoryProvider = physicianRepositoryProvider;
    this.networkServiceProvider = networkServiceProvider;
  }

  @Override
  public ManifestRepository get() {
    // All seven providers are resolved left to right at call time; if any get throws, the
    // providers before it have already produced their values and no repository is returned.
    return new ManifestRepository(contextProvider.get(), restClientProvider.get(), sharedPreferencesProvider.get(), configRepositoryProvider.get(), placeRepositoryProvider.get(), physicianRepositoryProvider.get(), networkServiceProvider.get());
  }

  public static Factory<ManifestRepository> create(Provider<Context> contextProvider,
      Provider<RestClient> restClientProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<ConfigRepository> configRepositoryProvider,
      Provider<PlacesRepository> placeRepositoryProvider,
      Provider<PhysiciansRepository> physicianRepositoryProvider,
      Provider<NetworkService> networkServiceProvider) {
    return new ManifestRepository_Factory(contextProvider, restClientProvider, sharedPreferencesProvider, configRepositoryProvider, placeRepositoryProvider, physicianRepositoryProvider, networkServiceProvider);
  }
}
