/*
 * Injects four repository fields into an existing DashboardCardsAdapter, taking one value from
 * each provider captured at construction. The constructor and create take the providers in the
 * order app config, parking, location, database, and injectMembers assigns the fields in that same
 * order.
 */
package com.prinelio.client.ui.adapter;

import com.prinelio.client.data.repository.AppConfigRepository;
import com.prinelio.client.data.repository.DatabaseRepository;
import com.prinelio.client.data.repository.LocationRepository;
import com.prinelio.client.data.repository.ParkingRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DashboardCardsAdapter_MembersInjector implements MembersInjector<DashboardCardsAdapter> {
  private final Provider<AppConfigRepository> appConfigRepositoryProvider;

  private final Provider<ParkingRepository> parkingRepositoryProvider;

  private final Provider<LocationRepository> locationRepositoryProvider;

  private final Provider<DatabaseRepository> databaseRepositoryProvider;

  /**
   * The constructor only stores the providers, and no repository is fetched until injectMembers
   * runs.
   */
  public DashboardCardsAdapter_MembersInjector(
      Provider<AppConfigRepository> appConfigRepositoryProvider,
      Provider<ParkingRepository> parkingRepositoryProvider,
      Provider<LocationRepository> locationRepositoryProvider,
      Provider<DatabaseRepository> databaseRepositoryProvider) {
    this.appConfigRepositoryProvider = appConfigRepositoryProvider;
    this.parkingRepositoryProvider = parkingRepositoryProvider;
    this.locationRepositoryProvider = locationRepositoryProvider;
    this.databaseRepositoryProvider = databaseRepositoryProvider;
  }

  public static MembersInjector<DashboardCardsAdapter> create(
      Provider<AppConfigRepository> appConfigRepositoryProvider,
      Provider<ParkingRepository> parkingRepositoryProvider,
      Provider<LocationRepository> locationRepositoryProvider,
      Provider<DatabaseRepository> databaseRepositoryProvider) {
    return new DashboardCardsAdapter_MembersInjector(appConfigRepositoryProvider, parkingRepositoryProvider, locationRepositoryProvider, databaseRepositoryProvider);
  }

  @Override
  public void injectMembers(DashboardCardsAdapter instance) {
    // A null adapter raises a NullPointerException before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each injectMembers call asks all four providers again, so injecting the same adapter twice
    // overwrites the fields with whatever the providers return at that time. If one get throws,
    // the fields after it keep their previous values.
    instance.appConfigRepository = appConfigRepositoryProvider.get();
    instance.parkingRepository = parkingRepositoryProvider.get();
    instance.locationRepository = locationRepositoryProvider.get();
    instance.databaseRepository = databaseRepositoryProvider.get();
  }
}
