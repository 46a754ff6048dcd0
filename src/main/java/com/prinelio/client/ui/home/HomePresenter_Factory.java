/*
 * Builds a HomePresenter from four repositories (app config, location, feed and database), each
 * taken from its own stored Provider on every get call. create and the constructor accept the
 * providers in the same order that get passes their values to HomePresenter. Construction only
 * stores the providers, and no repository is requested until get runs.
 */
package com.prinelio.client.ui.home;

import com.prinelio.client.data.repository.AppConfigRepository;
import com.prinelio.client.data.repository.DatabaseRepository;
import com.prinelio.client.data.repository.FeedRepository;
import com.prinelio.client.data.repository.LocationRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HomePresenter_Factory implements Factory<HomePresenter> {
  private final Provider<AppConfigRepository> appConfigRepositoryProvider;

  private final Provider<LocationRepository> locationRepositoryProvider;

  private final Provider<FeedRepository> feedRepositoryProvider;

  private final Provider<DatabaseRepository> databaseRepositoryProvider;

  public HomePresenter_Factory(Provider<AppConfigRepository> appConfigRepositoryProvider,
      Provider<LocationRepository> locationRepositoryProvider,
      Provider<FeedRepository> feedRepositoryProvider,
      Provider<DatabaseRepository> databaseRepositoryProvider) {
    this.appConfigRepositoryProvider = appConfigRepositoryProvider;
    this.locationRepositoryProvider = locationRepositoryProvider;
    this.feedRepositoryProvider = feedRepositoryProvider;
    this.databaseRepositoryProvider = databaseRepositoryProvider;
  }

  @Override
  public HomePresenter get() {
    // The four repositories are requested left to right in the constructor's argument order. If
    // one provider throws, no presenter is built, though the providers before it in the list have
    // already been called.
    return new HomePresenter(appConfigRepositoryProvider.get(), locationRepositoryProvider.get(), feedRepositoryProvider.get(), databaseRepositoryProvider.get());
  }

  /**
   * Returns a new factory on each call, since each factory is bound to the providers it is given.
   */
  public static Factory<HomePresenter> create(
      Provider<AppConfigRepository> appConfigRepositoryProvider,
      Provider<LocationRepository> locationRepositoryProvider,
      Provider<FeedRepository> feedRepositoryProvider,
      Provider<DatabaseRepository> databaseRepositoryProvider) {
    return new HomePresenter_Factory(appConfigRepositoryProvider, locationRepositoryProvider, feedRepositoryProvider, databaseRepositoryProvider);
  }
}
