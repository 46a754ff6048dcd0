/*
 * Creates VersionFileRepository instances by first calling its constructor with an ApiService,
 * SharedPreferences, a Context and a NetworkService. It then hands the result to a members
 * injector for field and method injection. The factory keeps all five collaborators in final
 * fields set once at creation, and create is a plain wrapper around the constructor. Each get call
 * queries every provider again, so the lifetime of the dependencies is decided by their own
 * bindings and not by this class.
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

public final class VersionFileRepository_Factory implements Factory<VersionFileRepository> {
  /**
   * This runs only after the constructor returns, so the constructor cannot rely on the members it
   * injects.
   */
  private final MembersInjector<VersionFileRepository> versionFileRepositoryMembersInjector;

  private final Provider<ApiService> apiServiceProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<Context> appContextProvider;

  private final Provider<NetworkService> networkServiceProvider;

  public VersionFileRepository_Factory(
      MembersInjector<VersionFileRepository> versionFileRepositoryMembersInjector,
      Provider<ApiService> apiServiceProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<Context> appContextProvider,
      Provider<NetworkService> networkServiceProvider) {
    this.versionFileRepositoryMembersInjector = versionFileRepositoryMembersInjector;
    this.apiServiceProvider = apiServiceProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.appContextProvider = appContextProvider;
    this.networkServiceProvider = networkServiceProvider;
  }

  @Override
  public VersionFileRepository get() {
    // The constructor's dependencies are fetched in parameter order, and injectMembers then
    // returns the same object it injected, so get never hands out a half-injected repository.
    return MembersInjectors.injectMembers(
        versionFileRepositoryMembersInjector,
        new VersionFileRepository(
            apiServiceProvider.get(),
            sharedPreferencesProvider.get(),
            appContextProvider.get(),
            networkServiceProvider.get()));
  }

  public static Factory<VersionFileRepository> create(
      MembersInjector<VersionFileRepository> versionFileRepositoryMembersInjector,
      Provider<ApiService> apiServiceProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<Context> appContextProvider,
      Provider<NetworkService> networkServiceProvider) {
    return new VersionFileRepository_Factory(
        versionFileRepositoryMembersInjector,
        apiServiceProvider,
        sharedPreferencesProvider,
        appContextProvider,
        networkServiceProvider);
  }
}
