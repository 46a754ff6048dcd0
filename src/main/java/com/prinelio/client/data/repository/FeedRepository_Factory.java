/*
 * Produces FeedRepository objects in two steps: get builds one through its constructor from the
 * API service, shared preferences, application context and network service providers, then hands
 * it to a members injector that fills its injectable fields. The injector comes from outside and
 * is stored with the providers; none is used until get runs.
 */
package com.prinelio.client.data.repository;

import android.content.Context;
import android.content.SharedPreferences;

import com.prinelio.client.data.rest.ApiService;
import com.prinelio.client.data.service.NetworkService;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class FeedRepository_Factory implements Factory<FeedRepository> {
  /**
   * Applied after construction, so values it sets are not yet available inside the FeedRepository
   * constructor.
   */
  private final MembersInjector<FeedRepository> feedRepositoryMembersInjector;

  private final Provider<ApiService> apiServiceProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<Context> appContextProvider;

  private final Provider<NetworkService> networkServiceProvider;

  public FeedRepository_Factory(
      MembersInjector<FeedRepository> feedRepositoryMembersInjector,
      Provider<ApiService> apiServiceProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<Context> appContextProvider,
      Provider<NetworkService> networkServiceProvider) {
    this.feedRepositoryMembersInjector = feedRepositoryMembersInjector;
    this.apiServiceProvider = apiServiceProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.appContextProvider = appContextProvider;
    this.networkServiceProvider = networkServiceProvider;
  }

  @Override
  public FeedRepository get() {
    // MembersInjectors.injectMembers runs the injector on the new object and returns that same
    // object, so the caller gets a fully injected repository or the exception thrown during
    // construction or injection.
    return MembersInjectors.injectMembers(feedRepositoryMembersInjector, new FeedRepository(apiServiceProvider.get(), sharedPreferencesProvider.get(), appContextProvider.get(), networkServiceProvider.get()));
  }

  public static Factory<FeedRepository> create(
      MembersInjector<FeedRepository> feedRepositoryMembersInjector,
      Provider<ApiService> apiServiceProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<Context> appContextProvider,
      Provider<NetworkService> networkServiceProvider) {
    return new FeedRepository_Factory(feedRepositoryMembersInjector, apiServiceProvider, sharedPreferencesProvider, appContextProvider, networkServiceProvider);
  }
}
