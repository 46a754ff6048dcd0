// Stand-in for JobDispatcher's Lifetime: how long a scheduled job is kept.
package com.firebase.jobdispatcher;

public final class Lifetime {
    public static final int UNTIL_NEXT_BOOT = 1;

    private Lifetime() {
    }
}
