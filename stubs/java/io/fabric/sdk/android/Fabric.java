// Stand-in for Fabric: keeps the kits the app switches on, in this process only; reports nothing to a server.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public final class Fabric {
    private static volatile Kit[] kits = new Kit[0];

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        Fabric.kits = kits.clone();
        Log.i("Fabric", "Initialized " + kits.length + " kit(s) for " + context.getPackageName());
        return new Fabric();
    }

    /** The kit of this type given to {@link #with}, or null. */
    public static <T extends Kit> T getKit(Class<T> type) {
        for (Kit kit : kits) {
            if (type.isInstance(kit)) return type.cast(kit);
        }
        return null;
    }
}
