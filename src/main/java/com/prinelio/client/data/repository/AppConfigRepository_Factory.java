/*
 * Builds an AppConfigRepository on demand by pulling one value from each of six providers and
 * passing them to its constructor. create and the constructor only store the providers, and
 * nothing is resolved until get is called. Each get call resolves all six again and builds a new
 * repository object.
 */
package com.prinelio.client.data.repository;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppConfigRepository_Factory implements Factory<AppConfigRepository> {
  private final Provider<ConfigRepository> configRepositoryProvider;

  private final Provider<ManifestRepository> manifestRepositoryProvider;

  private final Provider<DashboardRepository> dashboardRepositoryProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<Context> contextProvider;

  private final Provider<DatabaseRepository> databaseRepositoryProvider;

  /**
   * Keeps the six providers in the same order the repository constructor takes its arguments; no
   * provider is called here.
   */
  public AppConfigRepository_Factory(Provider<ConfigRepository> configRepositoryProvider,
      Provider<ManifestRepository> manifestRepositoryProvider,
      Provider<DashboardRepository> dashboardRepositoryProvider,
      Provider<SharedPreferences> sharedPreferencesProvider, Provider<Context> contextProvider,
      Provider<DatabaseRepository> databaseRepositoryProvider) {
    this.configRepositoryProvider = configRepositoryProvider;
    this.manifestRepositoryProvider = manifestRepositoryProvider;
    this.dashboardRepositoryProvider = dashboardRepositoryProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.contextProvider = contextProvider;
    this.databaseRepositoryProvider = databaseRepositoryProvider;
  }

  @Override
  public AppConfigRepository get() {
    // Providers are resolved left to right, configuration first and database last, each at the
    // time of this call; a failure in one stops the build and no repository is returned.
    return new AppConfigRepository(configRepositoryProvider.get(), manifestRepositoryProvider.get(), dashboardRepositoryProvider.get(), sharedPreferencesProvider.get(), contextProvider.get(), databaseRepositoryProvider.get());
  }

  public static Factory<AppConfigRepository> create(Provider<ConfigRepository> configRepositoryProvider,
      Provider<ManifestRepository> manifestRepositoryProvider,
      Provider<DashboardRepository> dashboardRepositoryProvider,
      Provider<SharedPreferences> sharedPreferencesProvider, Provider<Context> contextProvider,
      Provider<DatabaseRepository> databaseRepositoryProvider) {
    return new AppConfigRepository_Factory(configRepositoryProvider, manifestRepositoryProvider, dashboardRepositoryProvider, sharedPreferencesProvider, contextProvider, databaseRepositoryProvider);
  }
}
