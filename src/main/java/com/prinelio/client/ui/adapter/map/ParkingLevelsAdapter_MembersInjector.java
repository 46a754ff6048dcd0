/*
 * Injects a RoutingService and a DatabaseRepository into a ParkingLevelsAdapter. The injector
 * keeps both providers from construction, and on each injectMembers call it checks the target for
 * null and then reads one value from each provider into the adapter's fields.
 */
package com.prinelio.client.ui.adapter.map;

import com.prinelio.client.data.repository.DatabaseRepository;
import com.prinelio.map.RoutingService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ParkingLevelsAdapter_MembersInjector implements MembersInjector<ParkingLevelsAdapter> {
  private final Provider<RoutingService> routingServiceProvider;

  private final Provider<DatabaseRepository> databaseRepositoryProvider;

  public ParkingLevelsAdapter_MembersInjector(Provider<RoutingService> routingServiceProvider,
      Provider<DatabaseRepository> databaseRepositoryProvider) {
    this.routingServiceProvider = routingServiceProvider;
    this.databaseRepositoryProvider = databaseRepositoryProvider;
  }

  public static MembersInjector<ParkingLevelsAdapter> create(
      Provider<RoutingService> routingServiceProvider,
      Provider<DatabaseRepository> databaseRepositoryProvider) {
    return new ParkingLevelsAdapter_MembersInjector(routingServiceProvider, databaseRepositoryProvider);
  }

  @Override
  public void injectMembers(ParkingLevelsAdapter instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The routing service is fetched and assigned first; if that get throws, both fields are left
    // unchanged.
    instance.routingService = routingServiceProvider.get();
    instance.databaseRepository = databaseRepositoryProvider.get();
  }
}
