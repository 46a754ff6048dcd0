/*
 * Fills the pcapListPresenter field of a PcapListFragment from a stored Provider. The provider is
 * read only inside injectMembers, so constructing the injector just stores the reference.
 */
package com.prinelio.client.ui.debug;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PcapListFragment_MembersInjector
    implements MembersInjector<PcapListFragment> {
  private final Provider<PcapListPresenter> pcapListPresenterProvider;

  public PcapListFragment_MembersInjector(
      Provider<PcapListPresenter> pcapListPresenterProvider) {
    this.pcapListPresenterProvider = pcapListPresenterProvider;
  }

  public static MembersInjector<PcapListFragment> create(
      Provider<PcapListPresenter> pcapListPresenterProvider) {
    return new PcapListFragment_MembersInjector(pcapListPresenterProvider);
  }

  @Override
  public void injectMembers(PcapListFragment instance) {
    // A null fragment fails fast here, before the provider is queried.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.pcapListPresenter = pcapListPresenterProvider.get();
  }
}
