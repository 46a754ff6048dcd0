/*
 * Assigns a DatabaseRepository to a LevelCardsAdapter's databaseRepository field, drawing it from
 * the provider passed to the constructor or to create.
 */
package com.prinelio.client.ui.adapter.parking;

import com.prinelio.client.data.repository.DatabaseRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LevelCardsAdapter_MembersInjector implements MembersInjector<LevelCardsAdapter> {
  private final Provider<DatabaseRepository> databaseRepositoryProvider;

  public LevelCardsAdapter_MembersInjector(
      Provider<DatabaseRepository> databaseRepositoryProvider) {
    this.databaseRepositoryProvider = databaseRepositoryProvider;
  }

  public static MembersInjector<LevelCardsAdapter> create(
      Provider<DatabaseRepository> databaseRepositoryProvider) {
    return new LevelCardsAdapter_MembersInjector(databaseRepositoryProvider);
  }

  @Override
  public void injectMembers(LevelCardsAdapter instance) {
    // Passing null throws a NullPointerException with this message instead of reaching the
    // provider.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // A new get call is made on each injection, so sharing the repository depends on the
    // provider's scope.
    instance.databaseRepository = databaseRepositoryProvider.get();
  }
}
