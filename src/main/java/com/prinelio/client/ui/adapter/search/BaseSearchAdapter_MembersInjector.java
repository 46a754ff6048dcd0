/*
 * Fills the database and location repository fields of a BaseSearchAdapter from two providers
 * captured when the injector is built. injectMembers is the only method that calls the providers,
 * and it rejects a null adapter before reading them.
 */
package com.prinelio.client.ui.adapter.search;

import com.prinelio.client.data.repository.DatabaseRepository;
import com.prinelio.client.data.repository.LocationRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseSearchAdapter_MembersInjector implements MembersInjector<BaseSearchAdapter> {
  private final Provider<DatabaseRepository> databaseRepositoryProvider;

  private final Provider<LocationRepository> locationRepositoryProvider;

  public BaseSearchAdapter_MembersInjector(
      Provider<DatabaseRepository> databaseRepositoryProvider,
      Provider<LocationRepository> locationRepositoryProvider) {
    this.databaseRepositoryProvider = databaseRepositoryProvider;
    this.locationRepositoryProvider = locationRepositoryProvider;
  }

  public static MembersInjector<BaseSearchAdapter> create(
      Provider<DatabaseRepository> databaseRepositoryProvider,
      Provider<LocationRepository> locationRepositoryProvider) {
    return new BaseSearchAdapter_MembersInjector(databaseRepositoryProvider, locationRepositoryProvider);
  }

  @Override
  public void injectMembers(BaseSearchAdapter instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The database repository is assigned first, so if the location provider then throws, the
    // database field has already been replaced.
    instance.databaseRepository = databaseRepositoryProvider.get();
    instance.locationRepository = locationRepositoryProvider.get();
  }
}
