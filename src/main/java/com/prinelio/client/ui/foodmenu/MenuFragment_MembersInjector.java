/*
 * Sets the menuPresenter field of a MenuFragment from a stored Provider, which is read only when
 * injectMembers runs.
 */
package com.prinelio.client.ui.foodmenu;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MenuFragment_MembersInjector implements MembersInjector<MenuFragment> {
  private final Provider<MenuPresenter> menuPresenterProvider;

  public MenuFragment_MembersInjector(Provider<MenuPresenter> menuPresenterProvider) {
    this.menuPresenterProvider = menuPresenterProvider;
  }

  public static MembersInjector<MenuFragment> create(
      Provider<MenuPresenter> menuPresenterProvider) {
    return new MenuFragment_MembersInjector(menuPresenterProvider);
  }

  @Override
  public void injectMembers(MenuFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The field must be reachable from this package, so it cannot be private, and each call asks
    // the provider again.
    instance.menuPresenter = menuPresenterProvider.get();
  }
}
