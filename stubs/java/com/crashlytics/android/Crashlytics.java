// Stand-in for Crashlytics: once switched on through Fabric, writes logs and caught exceptions to the device log (android.util.Log); sends nothing.
package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";

    private final CrashlyticsCore core;

    private Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    public static void log(int priority, String tag, String msg) {
        if (isReporting()) Log.println(priority, tag != null ? tag : TAG, msg);
    }

    public static void logException(Throwable throwable) {
        // This stub only writes the exception to the device log, unlike Crashlytics, which records
        // it as a non-fatal and sends it with a report.
        if (isReporting()) Log.e(TAG, "Non-fatal exception", throwable);
    }

    private static boolean isReporting() {
        Crashlytics crashlytics = Fabric.getKit(Crashlytics.class);
        return crashlytics != null && !crashlytics.core.isDisabled();
    }

    public static class Builder {
        private CrashlyticsCore core = new CrashlyticsCore.Builder().build();

        public Builder core(CrashlyticsCore core) {
            this.core = core;
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(core);
        }
    }
}
