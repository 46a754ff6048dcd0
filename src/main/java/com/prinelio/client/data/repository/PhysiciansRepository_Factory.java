/*
 * Builds a PhysiciansRepository from a single Context provider; create wraps the provider, and
 * each get call asks it again and passes the result straight to the constructor.
 */
package com.prinelio.client.data.repository;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PhysiciansRepository_Factory implements Factory<PhysiciansRepository> {
  private final Provider<Context> contextProvider;

  public PhysiciansRepository_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public PhysiciansRepository get() {
    return new PhysiciansRepository(contextProvider.get());
  }

  public static Factory<PhysiciansRepository> create(Provider<Context> contextProvider) {
    return new PhysiciansRepository_Factory(contextProvider);
  }
}
