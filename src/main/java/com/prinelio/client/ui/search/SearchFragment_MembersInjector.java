/*
 * Injects a search presenter and shared preferences into an existing SearchFragment. Both
 * providers are kept from construction and called only inside injectMembers.
 */
package com.prinelio.client.ui.search;

import android.content.SharedPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SearchFragment_MembersInjector implements MembersInjector<SearchFragment> {
  private final Provider<SearchPresenter> searchPresenterProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public SearchFragment_MembersInjector(Provider<SearchPresenter> searchPresenterProvider,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    this.searchPresenterProvider = searchPresenterProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  /**
   * Mirrors the constructor and returns the result typed as MembersInjector.
   */
  public static MembersInjector<SearchFragment> create(
      Provider<SearchPresenter> searchPresenterProvider,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    return new SearchFragment_MembersInjector(searchPresenterProvider, sharedPreferencesProvider);
  }

  @Override
  public void injectMembers(SearchFragment instance) {
    // A null fragment is rejected before either provider is asked for anything.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The presenter is fetched before the preferences. Both fields are set directly, so they must
    // not be private.
    instance.searchPresenter = searchPresenterProvider.get();
    instance.sharedPreferences = sharedPreferencesProvider.get();
  }
}
