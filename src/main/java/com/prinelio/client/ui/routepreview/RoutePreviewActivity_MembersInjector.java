/*
 * Supplies dependencies to a RoutePreviewActivity that was created elsewhere. The providers
 * captured by the constructor are called only when injectMembers runs. On each call, preferences,
 * the base presenter and the route preview presenter are fetched in turn and stored in the
 * activity's fields.
 */
package com.prinelio.client.ui.routepreview;

import android.content.SharedPreferences;

import com.prinelio.client.ui.base.BasePresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RoutePreviewActivity_MembersInjector implements MembersInjector<RoutePreviewActivity> {
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<BasePresenter> basePresenterProvider;

  private final Provider<RoutePreviewPresenter> routePreviewPresenterProvider;

  public RoutePreviewActivity_MembersInjector(
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<BasePresenter> basePresenterProvider,
      Provider<RoutePreviewPresenter> routePreviewPresenterProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.basePresenterProvider = basePresenterProvider;
    this.routePreviewPresenterProvider = routePreviewPresenterProvider;
  }

  /**
   * Returns the injector as the MembersInjector interface, so callers do not need the concrete
   * class.
   */
  public static MembersInjector<RoutePreviewActivity> create(
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<BasePresenter> basePresenterProvider,
      Provider<RoutePreviewPresenter> routePreviewPresenterProvider) {
    return new RoutePreviewActivity_MembersInjector(sharedPreferencesProvider, basePresenterProvider, routePreviewPresenterProvider);
  }

  @Override
  public void injectMembers(RoutePreviewActivity instance) {
    // Fails fast on a null target before any provider runs, so nothing is created for a rejected
    // call.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Direct field assignment means these activity fields cannot be private. If one provider
    // throws, the fields after it in this sequence stay unassigned.
    instance.sharedPreferences = sharedPreferencesProvider.get();
    instance.basePresenter = basePresenterProvider.get();
    instance.routePreviewPresenter = routePreviewPresenterProvider.get();
  }
}
