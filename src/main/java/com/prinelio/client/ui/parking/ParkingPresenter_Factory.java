/*
 * Builds ParkingPresenter objects purely through constructor injection from four providers. Unlike
 * the factories in this package that pass their result through a members injector, it has no
 * injection step after construction. The providers are fixed when the factory is made, and create
 * takes them in constructor order: location, database, routing, parking.
 */
package com.prinelio.client.ui.parking;

import com.prinelio.client.data.repository.DatabaseRepository;
import com.prinelio.client.data.repository.LocationRepository;
import com.prinelio.client.data.repository.ParkingRepository;
import com.prinelio.map.RoutingService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ParkingPresenter_Factory implements Factory<ParkingPresenter> {
  private final Provider<LocationRepository> locationRepositoryProvider;

  private final Provider<DatabaseRepository> databaseRepositoryProvider;

  private final Provider<RoutingService> routingServiceProvider;

  private final Provider<ParkingRepository> parkingRepositoryProvider;

  public ParkingPresenter_Factory(Provider<LocationRepository> locationRepositoryProvider,
      Provider<DatabaseRepository> databaseRepositoryProvider,
      Provider<RoutingService> routingServiceProvider,
      Provider<ParkingRepository> parkingRepositoryProvider) {
    this.locationRepositoryProvider = locationRepositoryProvider;
    this.databaseRepositoryProvider = databaseRepositoryProvider;
    this.routingServiceProvider = routingServiceProvider;
    this.parkingRepositoryProvider = parkingRepositoryProvider;
  }

  @Override
  public ParkingPresenter get() {
    // Each get queries all four providers in constructor argument order and returns a new
    // presenter. This order differs from the one IndoorMapPresenter's factory uses for overlapping
    // types, so argument positions must be matched per constructor when editing.
    return new ParkingPresenter(locationRepositoryProvider.get(), databaseRepositoryProvider.get(), routingServiceProvider.get(), parkingRepositoryProvider.get());
  }

  public static Factory<ParkingPresenter> create(
      Provider<LocationRepository> locationRepositoryProvider,
      Provider<DatabaseRepository> databaseRepositoryProvider,
      Provider<RoutingService> routingServiceProvider,
      Provider<ParkingRepository> parkingRepositoryProvider) {
    return new ParkingPresenter_Factory(locationRepositoryProvider, databaseRepositoryProvider, routingServiceProvider, parkingRepositoryProvider);
  }
}
