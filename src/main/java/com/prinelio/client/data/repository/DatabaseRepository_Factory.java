/*
 * Creates a DatabaseRepository on each get call from three providers, places, physicians and
 * favorites, resolved in that order. Setup through create or the constructor only stores the
 * providers.
 */
package com.prinelio.client.data.repository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DatabaseRepository_Factory implements Factory<DatabaseRepository> {
  private final Provider<PlacesRepository> placesRepositoryProvider;

  private final Provider<PhysiciansRepository> physiciansRepositoryProvider;

  private final Provider<FavoritesRepository> favoritesRepositoryProvider;

  public DatabaseRepository_Factory(Provider<PlacesRepository> placesRepositoryProvider,
      Provider<PhysiciansRepository> physiciansRepositoryProvider,
      Provider<FavoritesRepository> favoritesRepositoryProvider) {
    this.placesRepositoryProvider = placesRepositoryProvider;
    this.physiciansRepositoryProvider = physiciansRepositoryProvider;
    this.favoritesRepositoryProvider = favoritesRepositoryProvider;
  }

  @Override
  public DatabaseRepository get() {
    // The favorites provider is resolved last; FavoritesRepository_Factory also takes places and
    // physicians providers, so whether those objects are shared between the two depends on how
    // they are bound.
    return new DatabaseRepository(placesRepositoryProvider.get(), physiciansRepositoryProvider.get(), favoritesRepositoryProvider.get());
  }

  public static Factory<DatabaseRepository> create(Provider<PlacesRepository> placesRepositoryProvider,
      Provider<PhysiciansRepository> physiciansRepositoryProvider,
      Provider<FavoritesRepository> favoritesRepositoryProvider) {
    return new DatabaseRepository_Factory(placesRepositoryProvider, physiciansRepositoryProvider, favoritesRepositoryProvider);
  }
}
