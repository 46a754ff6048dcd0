/*
 * Fills the homePresenter field of a HomeFragment from a stored Provider. Construction only stores
 * the provider, and the presenter is requested inside injectMembers.
 */
package com.prinelio.client.ui.home;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HomeFragment_MembersInjector implements MembersInjector<HomeFragment> {
  private final Provider<HomePresenter> homePresenterProvider;

  public HomeFragment_MembersInjector(Provider<HomePresenter> homePresenterProvider) {
    this.homePresenterProvider = homePresenterProvider;
  }

  public static MembersInjector<HomeFragment> create(
      Provider<HomePresenter> homePresenterProvider) {
    return new HomeFragment_MembersInjector(homePresenterProvider);
  }

  @Override
  public void injectMembers(HomeFragment instance) {
    // A null fragment throws before the provider is touched, so no presenter is requested for it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.homePresenter = homePresenterProvider.get();
  }
}
