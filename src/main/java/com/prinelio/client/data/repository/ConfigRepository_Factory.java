/*
 * Supplies ConfigRepository objects by building a new one on each get call from the context and
 * database repository providers, which create and the constructor only store.
 */
package com.prinelio.client.data.repository;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ConfigRepository_Factory implements Factory<ConfigRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<DatabaseRepository> databaseRepositoryProvider;

  public ConfigRepository_Factory(Provider<Context> contextProvider,
      Provider<DatabaseRepository> databaseRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.databaseRepositoryProvider = databaseRepositoryProvider;
  }

  @Override
  public ConfigRepository get() {
    // Context is resolved before the database repository, matching the constructor's parameter
    // order; an exception from either leaves no object built.
    return new ConfigRepository(contextProvider.get(), databaseRepositoryProvider.get());
  }

  public static Factory<ConfigRepository> create(Provider<Context> contextProvider,
      Provider<DatabaseRepository> databaseRepositoryProvider) {
    return new ConfigRepository_Factory(contextProvider, databaseRepositoryProvider);
  }
}
