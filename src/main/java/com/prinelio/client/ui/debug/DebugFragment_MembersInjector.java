/*
 * Sets the debugPresenter field of a DebugFragment from a stored Provider, which is queried at
 * injection time rather than when the injector is built.
 */
package com.prinelio.client.ui.debug;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DebugFragment_MembersInjector implements MembersInjector<DebugFragment> {
  private final Provider<DebugPresenter> debugPresenterProvider;

  public DebugFragment_MembersInjector(Provider<DebugPresenter> debugPresenterProvider) {
    this.debugPresenterProvider = debugPresenterProvider;
  }

  public static MembersInjector<DebugFragment> create(
      Provider<DebugPresenter> debugPresenterProvider) {
    return new DebugFragment_MembersInjector(debugPresenterProvider);
  }

  @Override
  public void injectMembers(DebugFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Direct assignment needs debugPresenter to be non-private in this package, and each call asks
    // the provider again.
    instance.debugPresenter = debugPresenterProvider.get();
  }
}
