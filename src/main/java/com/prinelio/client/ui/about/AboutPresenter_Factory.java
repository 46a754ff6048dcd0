/*
 * Creates AboutPresenter instances by constructor injection: get fetches an AppConfigRepository
 * from the stored provider and passes it to the AboutPresenter constructor, so every call returns
 * a new presenter.
 */
package com.prinelio.client.ui.about;

import com.prinelio.client.data.repository.AppConfigRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AboutPresenter_Factory implements Factory<AboutPresenter> {
  private final Provider<AppConfigRepository> appConfigRepositoryProvider;

  public AboutPresenter_Factory(Provider<AppConfigRepository> appConfigRepositoryProvider) {
    this.appConfigRepositoryProvider = appConfigRepositoryProvider;
  }

  @Override
  public AboutPresenter get() {
    // Unlike the module-backed factories, this makes no null check on the result.
    return new AboutPresenter(appConfigRepositoryProvider.get());
  }

  public static Factory<AboutPresenter> create(
      Provider<AppConfigRepository> appConfigRepositoryProvider) {
    return new AboutPresenter_Factory(appConfigRepositoryProvider);
  }
}
