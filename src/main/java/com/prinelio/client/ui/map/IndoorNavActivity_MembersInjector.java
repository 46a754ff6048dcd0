/*
 * Fills three fields of an existing IndoorNavActivity from providers captured when the injector is
 * built: the shared preferences, the base presenter and the indoor navigation presenter. create
 * and the constructor take the providers in that same order. injectMembers must run before the
 * activity reads any of these fields, since they stay unset until then.
 */
package com.prinelio.client.ui.map;

import android.content.SharedPreferences;

import com.prinelio.client.ui.base.BasePresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class IndoorNavActivity_MembersInjector implements MembersInjector<IndoorNavActivity> {
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<BasePresenter> basePresenterProvider;

  private final Provider<IndoorNavPresenter> indoorNavPresenterProvider;

  public IndoorNavActivity_MembersInjector(Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<BasePresenter> basePresenterProvider,
      Provider<IndoorNavPresenter> indoorNavPresenterProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.basePresenterProvider = basePresenterProvider;
    this.indoorNavPresenterProvider = indoorNavPresenterProvider;
  }

  public static MembersInjector<IndoorNavActivity> create(
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<BasePresenter> basePresenterProvider,
      Provider<IndoorNavPresenter> indoorNavPresenterProvider) {
    return new IndoorNavActivity_MembersInjector(sharedPreferencesProvider, basePresenterProvider, indoorNavPresenterProvider);
  }

  @Override
  public void injectMembers(IndoorNavActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are assigned in declaration order, and each provider is queried once per call. A null
    // instance is rejected above before any provider is touched.
    instance.sharedPreferences = sharedPreferencesProvider.get();
    instance.basePresenter = basePresenterProvider.get();
    instance.indoorNavPresenter = indoorNavPresenterProvider.get();
  }
}
