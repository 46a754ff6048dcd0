/*
 * Builds a SearchPresenter from five dependencies: the search, database, app configuration and
 * location repositories, plus a routing service. All five providers are stored at construction and
 * left untouched until get is called. Each get call then asks every provider once and hands the
 * values by position to the presenter's constructor. No members injection step follows, and the
 * factory keeps no presenter between calls.
 */
package com.prinelio.client.ui.search;

import com.prinelio.client.data.repository.AppConfigRepository;
import com.prinelio.client.data.repository.DatabaseRepository;
import com.prinelio.client.data.repository.LocationRepository;
import com.prinelio.client.data.repository.SearchRepository;
import com.prinelio.map.RoutingService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SearchPresenter_Factory implements Factory<SearchPresenter> {
  /**
   * The provider fields follow the order of the constructor's parameters. Each field feeds one
   * position in the presenter's argument list.
   */
  private final Provider<SearchRepository> searchRepositoryProvider;

  private final Provider<DatabaseRepository> databaseRepositoryProvider;

  private final Provider<AppConfigRepository> appConfigRepositoryProvider;

  private final Provider<LocationRepository> locationRepositoryProvider;

  private final Provider<RoutingService> routingServiceProvider;

  /**
   * The five parameter types are distinct, so a provider passed in the wrong slot is rejected at
   * compile time.
   */
  public SearchPresenter_Factory(Provider<SearchRepository> searchRepositoryProvider,
      Provider<DatabaseRepository> databaseRepositoryProvider,
      Provider<AppConfigRepository> appConfigRepositoryProvider,
      Provider<LocationRepository> locationRepositoryProvider,
      Provider<RoutingService> routingServiceProvider) {
    this.searchRepositoryProvider = searchRepositoryProvider;
    this.databaseRepositoryProvider = databaseRepositoryProvider;
    this.appConfigRepositoryProvider = appConfigRepositoryProvider;
    this.locationRepositoryProvider = locationRepositoryProvider;
    this.routingServiceProvider = routingServiceProvider;
  }

  @Override
  public SearchPresenter get() {
    // Left-to-right argument evaluation fetches the search repository first and the routing
    // service last. An exception from any provider stops the remaining calls and prevents
    // construction.
    return new SearchPresenter(searchRepositoryProvider.get(), databaseRepositoryProvider.get(), appConfigRepositoryProvider.get(), locationRepositoryProvider.get(), routingServiceProvider.get());
  }

  /**
   * Returns a new factory as the Factory interface. It takes the same arguments, in the same
   * order, as the constructor.
   */
  public static Factory<SearchPresenter> create(
      Provider<SearchRepository> searchRepositoryProvider,
      Provider<DatabaseRepository> databaseRepositoryProvider,
      Provider<AppConfigRepository> appConfigRepositoryProvider,
      Provider<LocationRepository> locationRepositoryProvider,
      Provider<RoutingService> routingServiceProvider) {
    return new SearchPresenter_Factory(searchRepositoryProvider, databaseRepositoryProvider, appConfigRepositoryProvider, locationRepositoryProvider, routingServiceProvider);
  }
}
