/*
 * Produces SearchRepository objects for Dagger from a DatabaseRepository, an AppConfigRepository,
 * an ApiService and a NetworkService. The four providers are stored when the factory is made
 * through create or the constructor, and they are queried only inside get. get passes their
 * results in that fixed order to the SearchRepository constructor. Because get calls every
 * provider on each invocation, each call builds a new repository, and its dependencies are new
 * unless their bindings reuse instances.
 */
package com.prinelio.client.data.repository;

import com.prinelio.client.data.rest.ApiService;
import com.prinelio.client.data.service.NetworkService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SearchRepository_Factory implements Factory<SearchRepository> {
  private final Provider<DatabaseRepository> databaseRepositoryProvider;

  private final Provider<AppConfigRepository> appConfigRepositoryProvider;

  private final Provider<ApiService> apiServiceProvider;

  private final Provider<NetworkService> networkServiceProvider;

  public SearchRepository_Factory(
      Provider<DatabaseRepository> databaseRepositoryProvider,
      Provider<AppConfigRepository> appConfigRepositoryProvider,
      Provider<ApiService> apiServiceProvider,
      Provider<NetworkService> networkServiceProvider) {
    this.databaseRepositoryProvider = databaseRepositoryProvider;
    this.appConfigRepositoryProvider = appConfigRepositoryProvider;
    this.apiServiceProvider = apiServiceProvider;
    this.networkServiceProvider = networkServiceProvider;
  }

  @Override
  public SearchRepository get() {
    // The argument order must match the SearchRepository constructor; the four types differ, so a
    // mismatch would fail to compile.
    return new SearchRepository(
        databaseRepositoryProvider.get(),
        appConfigRepositoryProvider.get(),
        apiServiceProvider.get(),
        networkServiceProvider.get());
  }

  public static Factory<SearchRepository> create(
      Provider<DatabaseRepository> databaseRepositoryProvider,
      Provider<AppConfigRepository> appConfigRepositoryProvider,
      Provider<ApiService> apiServiceProvider,
      Provider<NetworkService> networkServiceProvider) {
    return new SearchRepository_Factory(
        databaseRepositoryProvider,
        appConfigRepositoryProvider,
        apiServiceProvider,
        networkServiceProvider);
  }
}
