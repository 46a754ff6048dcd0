/*
 * Builds a PhysicianDetailPresenter through its constructor, asking the database repository
 * provider for a value on every get call. The factory keeps no presenter of its own.
 */
package com.prinelio.client.ui.physiciandetail;

import com.prinelio.client.data.repository.DatabaseRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PhysicianDetailPresenter_Factory implements Factory<PhysicianDetailPresenter> {
  private final Provider<DatabaseRepository> databaseRepositoryProvider;

  public PhysicianDetailPresenter_Factory(Provider<DatabaseRepository> databaseRepositoryProvider) {
    this.databaseRepositoryProvider = databaseRepositoryProvider;
  }

  @Override
  public PhysicianDetailPresenter get() {
    // If the provider throws, no presenter is created and the exception reaches the caller.
    return new PhysicianDetailPresenter(databaseRepositoryProvider.get());
  }

  public static Factory<PhysicianDetailPresenter> create(
      Provider<DatabaseRepository> databaseRepositoryProvider) {
    return new PhysicianDetailPresenter_Factory(databaseRepositoryProvider);
  }
}
