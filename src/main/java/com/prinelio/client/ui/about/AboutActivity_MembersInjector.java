/*
 * Fills three injectable fields of an AboutActivity by drawing one value from each stored
 * provider. It sets the shared preferences and base presenter fields itself, which
 * BaseActivity_MembersInjector also fills under the same names, and then adds the about presenter.
 */
package com.prinelio.client.ui.about;

import android.content.SharedPreferences;

import com.prinelio.client.ui.base.BasePresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AboutActivity_MembersInjector implements MembersInjector<AboutActivity> {
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<BasePresenter> basePresenterProvider;

  private final Provider<AboutPresenter> aboutPresenterProvider;

  public AboutActivity_MembersInjector(Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<BasePresenter> basePresenterProvider,
      Provider<AboutPresenter> aboutPresenterProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.basePresenterProvider = basePresenterProvider;
    this.aboutPresenterProvider = aboutPresenterProvider;
  }

  public static MembersInjector<AboutActivity> create(
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<BasePresenter> basePresenterProvider,
      Provider<AboutPresenter> aboutPresenterProvider) {
    return new AboutActivity_MembersInjector(sharedPreferencesProvider, basePresenterProvider, aboutPresenterProvider);
  }

  @Override
  public void injectMembers(AboutActivity instance) {
    // A null target is rejected before any provider is queried, so no value is fetched for an
    // instance that cannot receive it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are set in this fixed order, each from a fresh get call, so if one provider throws,
    // the fields after it stay unset.
    instance.sharedPreferences = sharedPreferencesProvider.get();
    instance.basePresenter = basePresenterProvider.get();
    instance.aboutPresenter = aboutPresenterProvider.get();
  }
}
