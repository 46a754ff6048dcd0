/*
 * Supplies IndoorNavPresenter objects that need no dependencies; create always returns the one
 * shared factory, while each get builds a fresh presenter.
 */
package com.prinelio.client.ui.map;

import dagger.internal.Factory;

public final class IndoorNavPresenter_Factory implements Factory<IndoorNavPresenter> {
  private static final IndoorNavPresenter_Factory INSTANCE = new IndoorNavPresenter_Factory();

  @Override
  public IndoorNavPresenter get() {
    return new IndoorNavPresenter();
  }

  public static Factory<IndoorNavPresenter> create() {
    return INSTANCE;
  }
}
