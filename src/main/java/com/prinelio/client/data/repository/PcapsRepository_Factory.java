/*
 * Builds PcapsRepository instances in two steps. First the constructor receives an ApiService, a
 * NetworkService, a Context and SharedPreferences from their providers. Then a members injector
 * fills the object's injectable fields and methods. The static create method only stores the five
 * collaborators in a new factory, so nothing is built until get is called, and each get asks every
 * provider again.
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

public final class PcapsRepository_Factory implements Factory<PcapsRepository> {
  /**
   * This runs after construction, so its injected members are still unset while the
   * PcapsRepository constructor runs.
   */
  private final MembersInjector<PcapsRepository> pcapsRepositoryMembersInjector;

  private final Provider<ApiService> apiServiceProvider;

  private final Provider<NetworkService> networkServiceProvider;

  private final Provider<Context> appContextProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public PcapsRepository_Factory(
      MembersInjector<PcapsRepository> pcapsRepositoryMembersInjector,
      Provider<ApiService> apiServiceProvider,
      Provider<NetworkService> networkServiceProvider,
      Provider<Context> appContextProvider,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    this.pcapsRepositoryMembersInjector = pcapsRepositoryMembersInjector;
    this.apiServiceProvider = apiServiceProvider;
    this.networkServiceProvider = networkServiceProvider;
    this.appContextProvider = appContextProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  @Override
  public PcapsRepository get() {
    // injectMembers runs the injector on the newly built object and returns that same object, so
    // callers receive a fully injected instance. The four providers are asked left to right before
    // injection starts.
    return MembersInjectors.injectMembers(
        pcapsRepositoryMembersInjector,
        new PcapsRepository(
            apiServiceProvider.get(),
            networkServiceProvider.get(),
            appContextProvider.get(),
            sharedPreferencesProvider.get()));
  }

  public static Factory<PcapsRepository> create(
      MembersInjector<PcapsRepository> pcapsRepositoryMembersInjector,
      Provider<ApiService> apiServiceProvider,
      Provider<NetworkService> networkServiceProvider,
      Provider<Context> appContextProvider,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    return new PcapsRepository_Factory(
        pcapsRepositoryMembersInjector,
        apiServiceProvider,
        networkServiceProvider,
        appContextProvider,
        sharedPreferencesProvider);
  }
}
