/*
 * Creates a PcapListPresenter on every get call, handing it the PcapsRepository that the stored
 * provider returns at that time.
 */
package com.prinelio.client.ui.debug;

import com.prinelio.client.data.repository.PcapsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PcapListPresenter_Factory implements Factory<PcapListPresenter> {
  private final Provider<PcapsRepository> pcapsRepositoryProvider;

  public PcapListPresenter_Factory(Provider<PcapsRepository> pcapsRepositoryProvider) {
    this.pcapsRepositoryProvider = pcapsRepositoryProvider;
  }

  @Override
  public PcapListPresenter get() {
    return new PcapListPresenter(pcapsRepositoryProvider.get());
  }

  public static Factory<PcapListPresenter> create(
      Provider<PcapsRepository> pcapsRepositoryProvider) {
    // Unlike MenuPresenter_Factory, this returns a fresh factory on each call because each factory
    // holds its own provider.
    return new PcapListPresenter_Factory(pcapsRepositoryProvider);
  }
}
