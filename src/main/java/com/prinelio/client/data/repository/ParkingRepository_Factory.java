/*
 * Builds ParkingRepository instances for Dagger by taking a SharedPreferences, a Context and a
 * LocationRepository from three providers and passing them to the constructor. The static create
 * method only wraps the providers, and get asks each provider again and builds a new repository on
 * every call.
 */
package com.prinelio.client.data.repository;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ParkingRepository_Factory implements Factory<ParkingRepository> {
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<Context> contextProvider;

  private final Provider<LocationRepository> locationRepositoryProvider;

  public ParkingRepository_Factory(
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<Context> contextProvider,
      Provider<LocationRepository> locationRepositoryProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.contextProvider = contextProvider;
    this.locationRepositoryProvider = locationRepositoryProvider;
  }

  @Override
  public ParkingRepository get() {
    // Java evaluates arguments left to right, so the providers are asked in constructor-parameter
    // order, and one that throws stops construction.
    return new ParkingRepository(
        sharedPreferencesProvider.get(),
        contextProvider.get(),
        locationRepositoryProvider.get());
  }

  public static Factory<ParkingRepository> create(
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<Context> contextProvider,
      Provider<LocationRepository> locationRepositoryProvider) {
    return new ParkingRepository_Factory(
        sharedPreferencesProvider, contextProvider, locationRepositoryProvider);
  }
}
