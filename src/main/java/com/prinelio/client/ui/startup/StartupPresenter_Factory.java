/*
 * Builds StartupPresenter instances: each get call reads SharedPreferences from the stored
 * provider and passes it to the presenter's constructor, so the preferences are resolved when a
 * presenter is built rather than when the factory is created.
 */
package com.prinelio.client.ui.startup;

import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StartupPresenter_Factory implements Factory<StartupPresenter> {
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public StartupPresenter_Factory(Provider<SharedPreferences> sharedPreferencesProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  @Override
  public StartupPresenter get() {
    return new StartupPresenter(sharedPreferencesProvider.get());
  }

  public static Factory<StartupPresenter> create(
      Provider<SharedPreferences> sharedPreferencesProvider) {
    return new StartupPresenter_Factory(sharedPreferencesProvider);
  }
}
