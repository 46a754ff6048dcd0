/*
 * Constructs a RoutePreviewPresenter from six dependencies: database, location and parking
 * repositories, a routing service, shared preferences and a network service. Each get call asks
 * every provider exactly once and passes the results by position to the presenter's constructor.
 * No members injection follows, so the presenter receives everything it needs through that
 * constructor. The factory itself stores only providers and never holds a presenter.
 */
package com.prinelio.client.ui.routepreview;

import android.content.SharedPreferences;

import com.prinelio.client.data.repository.DatabaseRepository;
import com.prinelio.client.data.repository.LocationRepository;
import com.prinelio.client.data.repository.ParkingRepository;
import com.prinelio.client.data.service.NetworkService;
import com.prinelio.map.RoutingService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RoutePreviewPresenter_Factory implements Factory<RoutePreviewPresenter> {
  private final Provider<DatabaseRepository> databaseRepositoryProvider;

  private final Provider<LocationRepository> locationRepositoryProvider;

  private final Provider<ParkingRepository> parkingRepositoryProvider;

  private final Provider<RoutingService> routingServiceProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<NetworkService> networkServiceProvider;

  /**
   * All six parameter types differ, so passing a provider in the wrong position fails to compile
   * instead of silently mixing dependencies.
   */
  public RoutePreviewPresenter_Factory(Provider<DatabaseRepository> databaseRepositoryProvider,
      Provider<LocationRepository> locationRepositoryProvider,
      Provider<ParkingRepository> parkingRepositoryProvider,
      Provider<RoutingService> routingServiceProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<NetworkService> networkServiceProvider) {
    this.databaseRepositoryProvider = databaseRepositoryProvider;
    this.locationRepositoryProvider = locationRepositoryProvider;
    this.parkingRepositoryProvider = parkingRepositoryProvider;
    this.routingServiceProvider = routingServiceProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.networkServiceProvider = networkServiceProvider;
  }

  @Override
  public RoutePreviewPresenter get() {
    // Arguments are evaluated left to right, so the database repository is requested first and the
    // network service last. If any provider throws, the providers after it are not called and no
    // presenter is constructed.
    return new RoutePreviewPresenter(databaseRepositoryProvider.get(), locationRepositoryProvider.get(), parkingRepositoryProvider.get(), routingServiceProvider.get(), sharedPreferencesProvider.get(), networkServiceProvider.get());
  }

  /**
   * Static alternative to the constructor that returns the Factory interface. Its parameter order
   * matches the constructor and the presenter's own argument list.
   */
  public static Factory<RoutePreviewPresenter> create(
      Provider<DatabaseRepository> databaseRepositoryProvider,
      Provider<LocationRepository> locationRepositoryProvider,
      Provider<ParkingRepository> parkingRepositoryProvider,
      Provider<RoutingService> routingServiceProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<NetworkService> networkServiceProvider) {
    return new RoutePreviewPresenter_Factory(databaseRepositoryProvider, locationRepositoryProvider, parkingRepositoryProvider, routingServiceProvider, sharedPreferencesProvider, networkServiceProvider);
  }
}
