/*
 * Creates a PlaceDetailPresenter in two stages. First, the database and location repositories go
 * into its constructor. Then a members injector fills any fields or methods the presenter marks
 * for injection, and the same object is returned. Both repository providers and the injector are
 * fixed when the factory is built.
 */
package com.prinelio.client.ui.placedetail;

import com.prinelio.client.data.repository.DatabaseRepository;
import com.prinelio.client.data.repository.LocationRepository;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class PlaceDetailPresenter_Factory implements Factory<PlaceDetailPresenter> {
  /**
   * This injector runs after the constructor, so members it sets are still unset while the
   * constructor body executes.
   */
  private final MembersInjector<PlaceDetailPresenter> placeDetailPresenterMembersInjector;

  private final Provider<DatabaseRepository> databaseRepositoryProvider;

  private final Provider<LocationRepository> locationRepositoryProvider;

  public PlaceDetailPresenter_Factory(
      MembersInjector<PlaceDetailPresenter> placeDetailPresenterMembersInjector,
      Provider<DatabaseRepository> databaseRepositoryProvider,
      Provider<LocationRepository> locationRepositoryProvider) {
    this.placeDetailPresenterMembersInjector = placeDetailPresenterMembersInjector;
    this.databaseRepositoryProvider = databaseRepositoryProvider;
    this.locationRepositoryProvider = locationRepositoryProvider;
  }

  @Override
  public PlaceDetailPresenter get() {
    // Java evaluates the arguments left to right, so the database repository is fetched before the
    // location repository. Both are fetched before construction, and members injection runs last.
    // MembersInjectors.injectMembers returns the instance it was given, not a copy.
    return MembersInjectors.injectMembers(placeDetailPresenterMembersInjector, new PlaceDetailPresenter(databaseRepositoryProvider.get(), locationRepositoryProvider.get()));
  }

  public static Factory<PlaceDetailPresenter> create(
      MembersInjector<PlaceDetailPresenter> placeDetailPresenterMembersInjector,
      Provider<DatabaseRepository> databaseRepositoryProvider,
      Provider<LocationRepository> locationRepositoryProvider) {
    return new PlaceDetailPresenter_Factory(placeDetailPresenterMembersInjector, databaseRepositoryProvider, locationRepositoryProvider);
  }
}
