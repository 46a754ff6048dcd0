/*
 * Injects an existing MapsLocationsActivity with shared preferences, a base presenter and a maps
 * locations presenter, each taken from a provider stored when the injector is made. The same
 * injector can serve many activities because it holds only the providers, never the injected
 * values. create simply forwards its three providers to the constructor in order.
 */
package com.prinelio.client.ui.map;

import android.content.SharedPreferences;

import com.prinelio.client.ui.base.BasePresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MapsLocationsActivity_MembersInjector implements MembersInjector<MapsLocationsActivity> {
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<BasePresenter> basePresenterProvider;

  private final Provider<MapsLocationsPresenter> mapsLocationsPresenterProvider;

  public MapsLocationsActivity_MembersInjector(
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<BasePresenter> basePresenterProvider,
      Provider<MapsLocationsPresenter> mapsLocationsPresenterProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.basePresenterProvider = basePresenterProvider;
    this.mapsLocationsPresenterProvider = mapsLocationsPresenterProvider;
  }

  public static MembersInjector<MapsLocationsActivity> create(
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<BasePresenter> basePresenterProvider,
      Provider<MapsLocationsPresenter> mapsLocationsPresenterProvider) {
    return new MapsLocationsActivity_MembersInjector(sharedPreferencesProvider, basePresenterProvider, mapsLocationsPresenterProvider);
  }

  @Override
  public void injectMembers(MapsLocationsActivity instance) {
    // A null activity fails with NullPointerException before any provider runs, so a rejected call
    // triggers no provider side effects.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.sharedPreferences = sharedPreferencesProvider.get();
    instance.basePresenter = basePresenterProvider.get();
    instance.mapsLocationsPresenter = mapsLocationsPresenterProvider.get();
  }
}
