/*
 * Injects the shared preferences, base presenter and main presenter fields of a MainActivity, each
 * from a Provider held since construction. The providers are read only in injectMembers, once each
 * per call and in a fixed order.
 */
package com.prinelio.client.ui.home;

import android.content.SharedPreferences;

import com.prinelio.client.ui.base.BasePresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<BasePresenter> basePresenterProvider;

  private final Provider<MainPresenter> mainPresenterProvider;

  public MainActivity_MembersInjector(Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<BasePresenter> basePresenterProvider,
      Provider<MainPresenter> mainPresenterProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.basePresenterProvider = basePresenterProvider;
    this.mainPresenterProvider = mainPresenterProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<BasePresenter> basePresenterProvider,
      Provider<MainPresenter> mainPresenterProvider) {
    return new MainActivity_MembersInjector(sharedPreferencesProvider, basePresenterProvider, mainPresenterProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    if (instance == null) {
      // Failing here keeps a null activity from reaching any provider.
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Assignments run in this order. If a provider throws midway, fields set before it keep their
    // new values while later ones are untouched.
    instance.sharedPreferences = sharedPreferencesProvider.get();
    instance.basePresenter = basePresenterProvider.get();
    instance.mainPresenter = mainPresenterProvider.get();
  }
}
