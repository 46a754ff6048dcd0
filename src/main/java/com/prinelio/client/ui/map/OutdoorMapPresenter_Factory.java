/*
 * Makes OutdoorMapPresenter objects by constructing each one with an app config repository and a
 * database repository. It then passes the new object through a members injector to fill its
 * remaining injected members. All three collaborators are fixed when the factory is built, and
 * create forwards them to the constructor unchanged.
 */
package com.prinelio.client.ui.map;

import com.prinelio.client.data.repository.AppConfigRepository;
import com.prinelio.client.data.repository.DatabaseRepository;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class OutdoorMapPresenter_Factory implements Factory<OutdoorMapPresenter> {
  private final MembersInjector<OutdoorMapPresenter> outdoorMapPresenterMembersInjector;

  private final Provider<AppConfigRepository> appConfigRepositoryProvider;

  private final Provider<DatabaseRepository> databaseRepositoryProvider;

  public OutdoorMapPresenter_Factory(
      MembersInjector<OutdoorMapPresenter> outdoorMapPresenterMembersInjector,
      Provider<AppConfigRepository> appConfigRepositoryProvider,
      Provider<DatabaseRepository> databaseRepositoryProvider) {
    this.outdoorMapPresenterMembersInjector = outdoorMapPresenterMembersInjector;
    this.appConfigRepositoryProvider = appConfigRepositoryProvider;
    this.databaseRepositoryProvider = databaseRepositoryProvider;
  }

  @Override
  public OutdoorMapPresenter get() {
    // App config is fetched before database, matching the constructor's parameter order. The
    // members injector runs only after construction, and the same instance is returned.
    return MembersInjectors.injectMembers(outdoorMapPresenterMembersInjector, new OutdoorMapPresenter(appConfigRepositoryProvider.get(), databaseRepositoryProvider.get()));
  }

  public static Factory<OutdoorMapPresenter> create(
      MembersInjector<OutdoorMapPresenter> outdoorMapPresenterMembersInjector,
      Provider<AppConfigRepository> appConfigRepositoryProvider,
      Provider<DatabaseRepository> databaseRepositoryProvider) {
    return new OutdoorMapPresenter_Factory(outdoorMapPresenterMembersInjector, appConfigRepositoryProvider, databaseRepositoryProvider);
  }
}
