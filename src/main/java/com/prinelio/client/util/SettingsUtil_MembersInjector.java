/*
 * Gives a SettingsUtil its SharedPreferences by storing a provider at construction. On every
 * injectMembers call it writes the provider's result into the instance's sharedPreferences field,
 * and a null instance throws NullPointerException before the provider is asked.
 */
package com.prinelio.client.util;

import android.content.SharedPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingsUtil_MembersInjector implements MembersInjector<SettingsUtil> {
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public SettingsUtil_MembersInjector(Provider<SharedPreferences> sharedPreferencesProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  public static MembersInjector<SettingsUtil> create(
      Provider<SharedPreferences> sharedPreferencesProvider) {
    return new SettingsUtil_MembersInjector(sharedPreferencesProvider);
  }

  @Override
  public void injectMembers(SettingsUtil instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.sharedPreferences = sharedPreferencesProvider.get();
  }
}
