/*
 * Fills three fields of a WebViewActivity (shared preferences, a base presenter and a web view
 * presenter) from providers handed in through the constructor or create. Nothing is resolved until
 * injectMembers runs. Each call then asks every provider once, in the order preferences, base
 * presenter, web view presenter.
 */
package com.prinelio.client.ui.webview;

import android.content.SharedPreferences;

import com.prinelio.client.ui.base.BasePresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WebViewActivity_MembersInjector implements MembersInjector<WebViewActivity> {
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<BasePresenter> basePresenterProvider;

  private final Provider<WebViewPresenter> webViewPresenterProvider;

  public WebViewActivity_MembersInjector(Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<BasePresenter> basePresenterProvider,
      Provider<WebViewPresenter> webViewPresenterProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.basePresenterProvider = basePresenterProvider;
    this.webViewPresenterProvider = webViewPresenterProvider;
  }

  public static MembersInjector<WebViewActivity> create(
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<BasePresenter> basePresenterProvider,
      Provider<WebViewPresenter> webViewPresenterProvider) {
    return new WebViewActivity_MembersInjector(sharedPreferencesProvider, basePresenterProvider,
        webViewPresenterProvider);
  }

  @Override
  public void injectMembers(WebViewActivity instance) {
    // A null activity is rejected before any provider is touched, so no dependency is built for a
    // call that cannot finish.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The fields are assigned directly, so they must stay non-private and reachable from this
    // package.
    instance.sharedPreferences = sharedPreferencesProvider.get();
    instance.basePresenter = basePresenterProvider.get();
    instance.webViewPresenter = webViewPresenterProvider.get();
  }
}
