/*
 * Fills two fields of an existing SessionRequestInterceptor, sharedPreferences and context, from
 * providers instead of through a constructor. Callers obtain the injector through create and then
 * call injectMembers on an instance they already built. The fields are assigned directly from this
 * class, so they must stay visible to it and cannot be private.
 */
package com.prinelio.client.data.rest;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SessionRequestInterceptor_MembersInjector
    implements MembersInjector<SessionRequestInterceptor> {
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<Context> contextProvider;

  public SessionRequestInterceptor_MembersInjector(
      Provider<SharedPreferences> sharedPreferencesProvider, Provider<Context> contextProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.contextProvider = contextProvider;
  }

  public static MembersInjector<SessionRequestInterceptor> create(
      Provider<SharedPreferences> sharedPreferencesProvider, Provider<Context> contextProvider) {
    return new SessionRequestInterceptor_MembersInjector(
        sharedPreferencesProvider, contextProvider);
  }

  @Override
  public void injectMembers(SessionRequestInterceptor instance) {
    // A null target fails at once with a NullPointerException, before either provider is asked.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.sharedPreferences = sharedPreferencesProvider.get();
    instance.context = contextProvider.get();
  }
}
