/*
 * Fills the shared preferences, base presenter and parking presenter fields of an existing
 * ParkingActivity from three providers held since the injector was built. create forwards the
 * providers to the constructor in that same order. Each injectMembers call draws one value from
 * every provider.
 */
package com.prinelio.client.ui.parking;

import android.content.SharedPreferences;

import com.prinelio.client.ui.base.BasePresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ParkingActivity_MembersInjector implements MembersInjector<ParkingActivity> {
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<BasePresenter> basePresenterProvider;

  private final Provider<ParkingPresenter> parkingPresenterProvider;

  public ParkingActivity_MembersInjector(Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<BasePresenter> basePresenterProvider,
      Provider<ParkingPresenter> parkingPresenterProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.basePresenterProvider = basePresenterProvider;
    this.parkingPresenterProvider = parkingPresenterProvider;
  }

  public static MembersInjector<ParkingActivity> create(
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<BasePresenter> basePresenterProvider,
      Provider<ParkingPresenter> parkingPresenterProvider) {
    return new ParkingActivity_MembersInjector(sharedPreferencesProvider, basePresenterProvider, parkingPresenterProvider);
  }

  @Override
  public void injectMembers(ParkingActivity instance) {
    // A null activity fails fast with NullPointerException before any provider is queried, so no
    // dependency is created for it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The assignments are independent, so if a later provider throws, the fields already assigned
    // in this call stay set.
    instance.sharedPreferences = sharedPreferencesProvider.get();
    instance.basePresenter = basePresenterProvider.get();
    instance.parkingPresenter = parkingPresenterProvider.get();
  }
}
