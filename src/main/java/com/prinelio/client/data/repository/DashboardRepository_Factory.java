/*
 * Produces DashboardRepository objects: each get call asks the configuration, database and
 * shared-preferences providers for a value and passes them, in that order, to a new repository.
 */
package com.prinelio.client.data.repository;

import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DashboardRepository_Factory implements Factory<DashboardRepository> {
  private final Provider<ConfigRepository> configRepositoryProvider;

  private final Provider<DatabaseRepository> databaseRepositoryProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  /**
   * Only keeps the providers; resolving is deferred to get, so this factory can exist before its
   * dependencies are ready.
   */
  public DashboardRepository_Factory(Provider<ConfigRepository> configRepositoryProvider,
      Provider<DatabaseRepository> databaseRepositoryProvider,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    this.configRepositoryProvider = configRepositoryProvider;
    this.databaseRepositoryProvider = databaseRepositoryProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  @Override
  public DashboardRepository get() {
    // Returns a fresh repository on every call, even when the providers hand back shared
    // dependencies.
    return new DashboardRepository(configRepositoryProvider.get(), databaseRepositoryProvider.get(), sharedPreferencesProvider.get());
  }

  public static Factory<DashboardRepository> create(Provider<ConfigRepository> configRepositoryProvider,
      Provider<DatabaseRepository> databaseRepositoryProvider,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    return new DashboardRepository_Factory(configRepositoryProvider, databaseRepositoryProvider, sharedPreferencesProvider);
  }
}
