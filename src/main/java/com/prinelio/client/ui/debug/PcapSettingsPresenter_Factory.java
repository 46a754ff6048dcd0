/*
 * Produces a PcapSettingsPresenter on each get call from the DatabaseRepository currently supplied
 * by the stored provider.
 */
package com.prinelio.client.ui.debug;

import com.prinelio.client.data.repository.DatabaseRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PcapSettingsPresenter_Factory implements Factory<PcapSettingsPresenter> {
  private final Provider<DatabaseRepository> databaseRepositoryProvider;

  public PcapSettingsPresenter_Factory(
      Provider<DatabaseRepository> databaseRepositoryProvider) {
    this.databaseRepositoryProvider = databaseRepositoryProvider;
  }

  @Override
  public PcapSettingsPresenter get() {
    // The repository is fetched per call rather than once in the constructor, so the provider
    // decides whether presenters share one repository.
    return new PcapSettingsPresenter(databaseRepositoryProvider.get());
  }

  public static Factory<PcapSettingsPresenter> create(
      Provider<DatabaseRepository> databaseRepositoryProvider) {
    return new PcapSettingsPresenter_Factory(databaseRepositoryProvider);
  }
}
