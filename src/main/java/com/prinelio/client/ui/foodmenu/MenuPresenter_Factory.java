/*
 * Keeps one shared, stateless factory instance. create always returns it, while get builds a new
 * MenuPresenter on each call.
 */
package com.prinelio.client.ui.foodmenu;

import dagger.internal.Factory;

public final class MenuPresenter_Factory implements Factory<MenuPresenter> {
  private static final MenuPresenter_Factory INSTANCE = new MenuPresenter_Factory();

  @Override
  public MenuPresenter get() {
    return new MenuPresenter();
  }

  public static Factory<MenuPresenter> create() {
    return INSTANCE;
  }
}
