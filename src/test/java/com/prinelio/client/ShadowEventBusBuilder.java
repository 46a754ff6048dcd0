package com.prinelio.client;

import java.lang.reflect.Field;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusBuilder;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Each test starts the app as a new process would: the default EventBus that GZApplication.onCreate
 * installs replaces the one an earlier test's app (or its leftover threads) left in this JVM.
 */
@Implements(value = EventBusBuilder.class, isInAndroidSdk = false)
public class ShadowEventBusBuilder {

    @RealObject private EventBusBuilder builder;

    @Implementation
    protected EventBus installDefaultEventBus() throws ReflectiveOperationException {
        synchronized (EventBus.class) {
            EventBus bus = builder.build();
            Field defaultInstance = EventBus.class.getDeclaredField("defaultInstance");
            defaultInstance.setAccessible(true);
            defaultInstance.set(null, bus);
            return bus;
        }
    }
}
