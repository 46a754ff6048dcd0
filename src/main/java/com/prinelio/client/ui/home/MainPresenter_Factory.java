/*
 * Constructs a MainPresenter from app config, location, parking and database repositories plus
 * shared preferences, each obtained from its own Provider when get is called. The factory keeps
 * only the five providers, so every get call yields a new presenter, and whether the dependencies
 * behind it are shared depends on those providers. create and the constructor take the providers
 * in the same order that get passes their values to MainPresenter.
 */
package com.prinelio.client.ui.home;

import android.content.SharedPreferences;

import com.prinelio.client.data.repository.AppConfigRepository;
import com.prinelio.client.data.repository.DatabaseRepository;
import com.prinelio.client.data.repository.LocationRepository;
import com.prinelio.client.data.repository.ParkingRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MainPresenter_Factory implements Factory<MainPresenter> {
  private final Provider<AppConfigRepository> appConfigRepositoryProvider;

  private final Provider<LocationRepository> locationRepositoryProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<ParkingRepository> parkingRepositoryProvider;

  private final Provider<DatabaseRepository> databaseRepositoryProvider;

  public MainPresenter_Factory(Provider<AppConfigRepository> appConfigRepositoryProvider,
      Provider<LocationRepository> locationRepositoryProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<ParkingRepository> parkingRepositoryProvider,
      Provider<DatabaseRepository> databaseRepositoryProvider) {
    this.appConfigRepositoryProvider = appConfigRepositoryProvider;
    this.locationRepositoryProvider = locationRepositoryProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.parkingRepositoryProvider = parkingRepositoryProvider;
    this.databaseRepositoryProvider = databaseRepositoryProvider;
  }

  @Override
  public MainPresenter get() {
    // Java evaluates these arguments left to right, so the providers are called in this order. An
    // exception from one stops the rest, and no presenter is returned.
    return new MainPresenter(appConfigRepositoryProvider.get(), locationRepositoryProvider.get(), sharedPreferencesProvider.get(), parkingRepositoryProvider.get(), databaseRepositoryProvider.get());
  }

  /**
   * Each call wraps the given providers in a fresh factory.
   */
  public static Factory<MainPresenter> create(
      Provider<AppConfigRepository> appConfigRepositoryProvider,
      Provider<LocationRepository> locationRepositoryProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<ParkingRepository> parkingRepositoryProvider,
      Provider<DatabaseRepository> databaseRepositoryProvider) {
    return new MainPresenter_Factory(appConfigRepositoryProvider, locationRepositoryProvider, sharedPreferencesProvider, parkingRepositoryProvider, databaseRepositoryProvider);
  }
}
