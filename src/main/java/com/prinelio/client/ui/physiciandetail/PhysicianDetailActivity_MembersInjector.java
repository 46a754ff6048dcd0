/*
 * Fills the dependency fields of a PhysicianDetailActivity that was built elsewhere, rather than
 * constructing it. The three providers are stored when the injector is made, but they are asked
 * for values only when injectMembers runs. That call takes one value from each provider and writes
 * it straight into the activity's fields.
 */
package com.prinelio.client.ui.physiciandetail;

import android.content.SharedPreferences;

import com.prinelio.client.ui.base.BasePresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PhysicianDetailActivity_MembersInjector implements MembersInjector<PhysicianDetailActivity> {
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<BasePresenter> basePresenterProvider;

  private final Provider<PhysicianDetailPresenter> physicianDetailPresenterProvider;

  public PhysicianDetailActivity_MembersInjector(
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<BasePresenter> basePresenterProvider,
      Provider<PhysicianDetailPresenter> physicianDetailPresenterProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.basePresenterProvider = basePresenterProvider;
    this.physicianDetailPresenterProvider = physicianDetailPresenterProvider;
  }

  /**
   * Does the same as the constructor but returns the MembersInjector interface, so callers depend
   * only on that type.
   */
  public static MembersInjector<PhysicianDetailActivity> create(
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<BasePresenter> basePresenterProvider,
      Provider<PhysicianDetailPresenter> physicianDetailPresenterProvider) {
    return new PhysicianDetailActivity_MembersInjector(sharedPreferencesProvider, basePresenterProvider, physicianDetailPresenterProvider);
  }

  @Override
  public void injectMembers(PhysicianDetailActivity instance) {
    // The null check comes before any provider is touched, so a null target fails without creating
    // any dependency.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The fields are assigned directly, not through setters, so they must stay non-private and
    // visible from this package. Values are requested in this order: preferences, base presenter,
    // then detail presenter.
    instance.sharedPreferences = sharedPreferencesProvider.get();
    instance.basePresenter = basePresenterProvider.get();
    instance.physicianDetailPresenter = physicianDetailPresenterProvider.get();
  }
}
