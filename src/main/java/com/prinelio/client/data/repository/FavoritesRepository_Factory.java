/*
 * Builds a new FavoritesRepository on each get call from a shared-preferences provider and the
 * places and physicians repository providers, resolved in that order; create and the constructor
 * just record the three providers.
 */
package com.prinelio.client.data.repository;

import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FavoritesRepository_Factory implements Factory<FavoritesRepository> {
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<PlacesRepository> placesRepositoryProvider;

  private final Provider<PhysiciansRepository> physiciansRepositoryProvider;

  public FavoritesRepository_Factory(Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<PlacesRepository> placesRepositoryProvider,
      Provider<PhysiciansRepository> physiciansRepositoryProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.placesRepositoryProvider = placesRepositoryProvider;
    this.physiciansRepositoryProvider = physiciansRepositoryProvider;
  }

  @Override
  public FavoritesRepository get() {
    // Providers are resolved at call time, so a binding that gives fresh objects hands each
    // repository its own places and physicians instances, while a shared binding gives every
    // repository the same ones.
    return new FavoritesRepository(sharedPreferencesProvider.get(), placesRepositoryProvider.get(), physiciansRepositoryProvider.get());
  }

  public static Factory<FavoritesRepository> create(
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<PlacesRepository> placesRepositoryProvider,
      Provider<PhysiciansRepository> physiciansRepositoryProvider) {
    return new FavoritesRepository_Factory(sharedPreferencesProvider, placesRepositoryProvider, physiciansRepositoryProvider);
  }
}
