/*
 * Assigns a PcapSettingsPresenter from a stored Provider to the pcapSettingsPresenter field of a
 * given PcapSettingsFragment. injectMembers has to run before the fragment relies on that field.
 */
package com.prinelio.client.ui.debug;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PcapSettingsFragment_MembersInjector
    implements MembersInjector<PcapSettingsFragment> {
  private final Provider<PcapSettingsPresenter> pcapSettingsPresenterProvider;

  public PcapSettingsFragment_MembersInjector(
      Provider<PcapSettingsPresenter> pcapSettingsPresenterProvider) {
    this.pcapSettingsPresenterProvider = pcapSettingsPresenterProvider;
  }

  public static MembersInjector<PcapSettingsFragment> create(
      Provider<PcapSettingsPresenter> pcapSettingsPresenterProvider) {
    return new PcapSettingsFragment_MembersInjector(pcapSettingsPresenterProvider);
  }

  @Override
  public void injectMembers(PcapSettingsFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is asked on each call, and if it throws, the fragment's field is left
    // unchanged.
    instance.pcapSettingsPresenter = pcapSettingsPresenterProvider.get();
  }
}
