/*
 * Fills a StartupActivity's startupPresenter field from a stored provider. The constructor or
 * create only keeps the provider, and each injectMembers call asks it for a presenter.
 */
package com.prinelio.client.ui.startup;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class StartupActivity_MembersInjector implements MembersInjector<StartupActivity> {
  private final Provider<StartupPresenter> startupPresenterProvider;

  public StartupActivity_MembersInjector(Provider<StartupPresenter> startupPresenterProvider) {
    this.startupPresenterProvider = startupPresenterProvider;
  }

  public static MembersInjector<StartupActivity> create(
      Provider<StartupPresenter> startupPresenterProvider) {
    return new StartupActivity_MembersInjector(startupPresenterProvider);
  }

  @Override
  public void injectMembers(StartupActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // A new get call runs on every injection, so whether activities share one presenter depends on
    // how the provider is scoped.
    instance.startupPresenter = startupPresenterProvider.get();
  }
}
