/*
 * Dagger factory that builds a new RoutingService on every get() call, passing whatever
 * AppConfigRepository the stored provider returns at that moment.
 */
package com.prinelio.map;

import com.prinelio.client.data.repository.AppConfigRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RoutingService_Factory implements Factory<RoutingService> {

    private final Provider<AppConfigRepository> appConfigRepositoryProvider;

    public RoutingService_Factory(final Provider<AppConfigRepository> value) {
        appConfigRepositoryProvider = value;
    }

    @Override
    public RoutingService get() {
        return new RoutingService(appConfigRepositoryProvider.get());
    }

    /**
     * Static entry point that has the same effect as calling the constructor with the given
     * provider.
     */
    public static Factory<RoutingService> create(final Provider<AppConfigRepository> value) {
        return new RoutingService_Factory(value);
    }
}
