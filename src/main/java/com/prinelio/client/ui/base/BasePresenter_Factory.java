/*
 * Builds BasePresenter objects from six dependencies: location, database, parking and app config
 * repositories, shared preferences and a routing service. Each get call reads one value from every
 * provider and passes them to the BasePresenter constructor, so every call yields a new presenter.
 * This factory caches nothing, so whether presenters share repository instances depends entirely
 * on how the supplied providers are scoped.
 */
package com.prinelio.client.ui.base;

import android.content.SharedPreferences;

import com.prinelio.client.data.repository.AppConfigRepository;
import com.prinelio.client.data.repository.DatabaseRepository;
import com.prinelio.client.data.repository.LocationRepository;
import com.prinelio.client.data.repository.ParkingRepository;
import com.prinelio.map.RoutingService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BasePresenter_Factory implements Factory<BasePresenter> {
  private final Provider<LocationRepository> locationRepositoryProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<DatabaseRepository> databaseRepositoryProvider;

  private final Provider<ParkingRepository> parkingRepositoryProvider;

  private final Provider<AppConfigRepository> appConfigRepositoryProvider;

  private final Provider<RoutingService> routingServiceProvider;

  /**
   * The constructor stores the six providers without calling them, so building the factory never
   * constructs any dependency.
   */
  public BasePresenter_Factory(Provider<LocationRepository> locationRepositoryProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<DatabaseRepository> databaseRepositoryProvider,
      Provider<ParkingRepository> parkingRepositoryProvider,
      Provider<AppConfigRepository> appConfigRepositoryProvider,
      Provider<RoutingService> routingServiceProvider) {
    this.locationRepositoryProvider = locationRepositoryProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.databaseRepositoryProvider = databaseRepositoryProvider;
    this.parkingRepositoryProvider = parkingRepositoryProvider;
    this.appConfigRepositoryProvider = appConfigRepositoryProvider;
    this.routingServiceProvider = routingServiceProvider;
  }

  @Override
  public BasePresenter get() {
    // Arguments are fetched left to right in the order location, shared preferences, database,
    // parking, app config, routing. If any provider throws, no presenter is built, but the
    // providers earlier in that list have already been called.
    return new BasePresenter(locationRepositoryProvider.get(), sharedPreferencesProvider.get(), databaseRepositoryProvider.get(), parkingRepositoryProvider.get(), appConfigRepositoryProvider.get(), routingServiceProvider.get());
  }

  public static Factory<BasePresenter> create(
      Provider<LocationRepository> locationRepositoryProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<DatabaseRepository> databaseRepositoryProvider,
      Provider<ParkingRepository> parkingRepositoryProvider,
      Provider<AppConfigRepository> appConfigRepositoryProvider,
      Provider<RoutingService> routingServiceProvider) {
    return new BasePresenter_Factory(locationRepositoryProvider, sharedPreferencesProvider, databaseRepositoryProvider, parkingRepositoryProvider, appConfigRepositoryProvider, routingServiceProvider);
  }
}
