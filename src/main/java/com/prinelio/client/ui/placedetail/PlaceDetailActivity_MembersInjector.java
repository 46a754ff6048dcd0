/*
 * Injects dependencies into a PlaceDetailActivity that already exists. Three providers are held
 * from construction and queried only inside injectMembers. Each call takes one value per provider
 * and assigns it to the matching activity field.
 */
package com.prinelio.client.ui.placedetail;

import android.content.SharedPreferences;

import com.prinelio.client.ui.base.BasePresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PlaceDetailActivity_MembersInjector implements MembersInjector<PlaceDetailActivity> {
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<BasePresenter> basePresenterProvider;

  private final Provider<PlaceDetailPresenter> placeDetailPresenterProvider;

  public PlaceDetailActivity_MembersInjector(
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<BasePresenter> basePresenterProvider,
      Provider<PlaceDetailPresenter> placeDetailPresenterProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.basePresenterProvider = basePresenterProvider;
    this.placeDetailPresenterProvider = placeDetailPresenterProvider;
  }

  /**
   * Static entry point that mirrors the constructor but exposes only the MembersInjector
   * interface.
   */
  public static MembersInjector<PlaceDetailActivity> create(
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<BasePresenter> basePresenterProvider,
      Provider<PlaceDetailPresenter> placeDetailPresenterProvider) {
    return new PlaceDetailActivity_MembersInjector(sharedPreferencesProvider, basePresenterProvider, placeDetailPresenterProvider);
  }

  @Override
  public void injectMembers(PlaceDetailActivity instance) {
    // Rejects a null target before any provider is queried, so a failed call creates no
    // dependencies.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The fields are written directly, so they must remain non-private and reachable from this
    // package. The providers are called in order: preferences, base presenter, then place detail
    // presenter.
    instance.sharedPreferences = sharedPreferencesProvider.get();
    instance.basePresenter = basePresenterProvider.get();
    instance.placeDetailPresenter = placeDetailPresenterProvider.get();
  }
}
