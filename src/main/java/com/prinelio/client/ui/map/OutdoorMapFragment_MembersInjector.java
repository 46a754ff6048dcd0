/*
 * Sets the outdoorMapPresenter field on an existing OutdoorMapFragment from a provider held since
 * the injector was made. The injector keeps no fragment references and can be reused for any
 * number of fragments.
 */
package com.prinelio.client.ui.map;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class OutdoorMapFragment_MembersInjector implements MembersInjector<OutdoorMapFragment> {
  private final Provider<OutdoorMapPresenter> outdoorMapPresenterProvider;

  public OutdoorMapFragment_MembersInjector(
      Provider<OutdoorMapPresenter> outdoorMapPresenterProvider) {
    this.outdoorMapPresenterProvider = outdoorMapPresenterProvider;
  }

  public static MembersInjector<OutdoorMapFragment> create(
      Provider<OutdoorMapPresenter> outdoorMapPresenterProvider) {
    return new OutdoorMapFragment_MembersInjector(outdoorMapPresenterProvider);
  }

  @Override
  public void injectMembers(OutdoorMapFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The field stays unset until this assignment, so the fragment cannot rely on it before
    // injection.
    instance.outdoorMapPresenter = outdoorMapPresenterProvider.get();
  }
}
