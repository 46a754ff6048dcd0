/*
 * Sets the indoorMapPresenter field on an IndoorMapFragment that has already been constructed,
 * taking the value from a provider held since this injector was made. The injector keeps no
 * fragment references, so one injector can fill any number of fragments.
 */
package com.prinelio.client.ui.map;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class IndoorMapFragment_MembersInjector implements MembersInjector<IndoorMapFragment> {
  private final Provider<IndoorMapPresenter> indoorMapPresenterProvider;

  public IndoorMapFragment_MembersInjector(
      Provider<IndoorMapPresenter> indoorMapPresenterProvider) {
    this.indoorMapPresenterProvider = indoorMapPresenterProvider;
  }

  public static MembersInjector<IndoorMapFragment> create(
      Provider<IndoorMapPresenter> indoorMapPresenterProvider) {
    return new IndoorMapFragment_MembersInjector(indoorMapPresenterProvider);
  }

  @Override
  public void injectMembers(IndoorMapFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call asks the provider anew, so whether fragments share one presenter depends on that
    // provider, not on this class.
    instance.indoorMapPresenter = indoorMapPresenterProvider.get();
  }
}
