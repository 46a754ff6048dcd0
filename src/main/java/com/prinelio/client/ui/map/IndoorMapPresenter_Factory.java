/*
 * Builds IndoorMapPresenter objects in two phases. get first pulls one value from each of six
 * providers to call the constructor, then passes the new object to a members injector so its
 * injected fields or methods are filled after construction. The providers and injector are fixed
 * when the factory is built, so every get call repeats the whole sequence and returns a newly
 * constructed presenter. create is a static shortcut to the constructor with the same argument
 * order.
 */
package com.prinelio.client.ui.map;

import android.content.SharedPreferences;

import com.prinelio.client.data.repository.AppConfigRepository;
import com.prinelio.client.data.repository.DatabaseRepository;
import com.prinelio.client.data.repository.LocationRepository;
import com.prinelio.client.data.repository.ParkingRepository;
import com.prinelio.map.RoutingService;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class IndoorMapPresenter_Factory implements Factory<IndoorMapPresenter> {
  /**
   * Applied to every presenter only after its constructor returns, so injected fields are not yet
   * set while the constructor runs.
   */
  private final MembersInjector<IndoorMapPresenter> indoorMapPresenterMembersInjector;

  private final Provider<DatabaseRepository> databaseRepositoryProvider;

  private final Provider<AppConfigRepository> appConfigRepositoryProvider;

  private final Provider<LocationRepository> locationRepositoryProvider;

  private final Provider<ParkingRepository> parkingRepositoryProvider;

  private final Provider<RoutingService> routingServiceProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public IndoorMapPresenter_Factory(
      MembersInjector<IndoorMapPresenter> indoorMapPresenterMembersInjector,
      Provider<DatabaseRepository> databaseRepositoryProvider,
      Provider<AppConfigRepository> appConfigRepositoryProvider,
      Provider<LocationRepository> locationRepositoryProvider,
      Provider<ParkingRepository> parkingRepositoryProvider,
      Provider<RoutingService> routingServiceProvider,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    this.indoorMapPresenterMembersInjector = indoorMapPresenterMembersInjector;
    this.databaseRepositoryProvider = databaseRepositoryProvider;
    this.appConfigRepositoryProvider = appConfigRepositoryProvider;
    this.locationRepositoryProvider = locationRepositoryProvider;
    this.parkingRepositoryProvider = parkingRepositoryProvider;
    this.routingServiceProvider = routingServiceProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  @Override
  public IndoorMapPresenter get() {
    // Providers are queried left to right in constructor parameter order: database, app config,
    // location, parking, routing, then shared preferences. A provider that throws therefore aborts
    // before later providers are asked and before any presenter exists.
    // MembersInjectors.injectMembers returns the same instance it was given.
    return MembersInjectors.injectMembers(indoorMapPresenterMembersInjector, new IndoorMapPresenter(databaseRepositoryProvider.get(), appConfigRepositoryProvider.get(), locationRepositoryProvider.get(), parkingRepositoryProvider.get(), routingServiceProvider.get(), sharedPreferencesProvider.get()));
  }

  public static Factory<IndoorMapPresenter> create(
      MembersInjector<IndoorMapPresenter> indoorMapPresenterMembersInjector,
      Provider<DatabaseRepository> databaseRepositoryProvider,
      Provider<AppConfigRepository> appConfigRepositoryProvider,
      Provider<LocationRepository> locationRepositoryProvider,
      Provider<ParkingRepository> parkingRepositoryProvider,
      Provider<RoutingService> routingServiceProvider,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    return new IndoorMapPresenter_Factory(indoorMapPresenterMembersInjector, databaseRepositoryProvider, appConfigRepositoryProvider, locationRepositoryProvider, parkingRepositoryProvider, routingServiceProvider, sharedPreferencesProvider);
  }
}
