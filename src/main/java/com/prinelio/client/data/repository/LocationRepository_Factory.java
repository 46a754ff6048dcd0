/*
 * Builds a new LocationRepository on each get call from six providers: context, API service,
 * database, app configuration, dashboard and PcapsRepository, resolved in that order. The
 * constructor and create only store them.
 */
package com.prinelio.client.data.repository;

import android.content.Context;

import com.prinelio.client.data.rest.ApiService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LocationRepository_Factory implements Factory<LocationRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<ApiService> apiServiceProvider;

  private final Provider<DatabaseRepository> databaseRepositoryProvider;

  private final Provider<AppConfigRepository> appConfigRepositoryProvider;

  private final Provider<DashboardRepository> dashboardRepositoryProvider;

  private final Provider<PcapsRepository> pcapsRepositoryProvider;

  /**
   * Parameter order here, in create and in the repository constructor is the same; all six types
   * differ, so a swap is caught at compile time.
   */
  public LocationRepository_Factory(Provider<Context> contextProvider,
      Provider<ApiService> apiServiceProvider,
      Provider<DatabaseRepository> databaseRepositoryProvider,
      Provider<AppConfigRepository> appConfigRepositoryProvider,
      Provider<DashboardRepository> dashboardRepositoryProvider,
      Provider<PcapsRepository> pcapsRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.apiServiceProvider = apiServiceProvider;
    this.databaseRepositoryProvider = databaseRepositoryProvider;
    this.appConfigRepositoryProvider = appConfigRepositoryProvider;
    this.dashboardRepositoryProvider = dashboardRepositoryProvider;
    this.pcapsRepositoryProvider = pcapsRepositoryProvider;
  }

  @Override
  public LocationRepository get() {
    // Resolving the app configuration provider may itself build configuration, manifest, dashboard
    // and database objects, and the dashboard provider is asked separately afterwards; whether the
    // two paths share one DashboardRepository depends on the binding.
    return new LocationRepository(contextProvider.get(), apiServiceProvider.get(), databaseRepositoryProvider.get(), appConfigRepositoryProvider.get(), dashboardRepositoryProvider.get(), pcapsRepositoryProvider.get());
  }

  public static Factory<LocationRepository> create(Provider<Context> contextProvider,
      Provider<ApiService> apiServiceProvider,
      Provider<DatabaseRepository> databaseRepositoryProvider,
      Provider<AppConfigRepository> appConfigRepositoryProvider,
      Provider<DashboardRepository> dashboardRepositoryProvider,
      Provider<PcapsRepository> pcapsRepositoryProvider) {
    return new LocationRepository_Factory(contextProvider, apiServiceProvider, databaseRepositoryProvider, appConfigRepositoryProvider, dashboardRepositoryProvider, pcapsRepositoryProvider);
  }
}
