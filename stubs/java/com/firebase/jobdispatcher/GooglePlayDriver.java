// Stand-in for JobDispatcher's GooglePlayDriver: times the jobs on the main looper instead of Google Play services and starts their JobService in this process.
package com.firebase.jobdispatcher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public final class GooglePlayDriver {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** The pending run of each scheduled job, by tag. */
    private final Map<String, Runnable> scheduled = new HashMap<>();

    public GooglePlayDriver(Context context) {
        this.context = context;
    }

    void schedule(final Job job) {
        Runnable earlier = scheduled.get(job.tag);
        if (earlier != null) {
            if (!job.replaceCurrent) return;
            handler.removeCallbacks(earlier);
        }
        final long delayMillis = job.trigger.windowStart * 1000L;
        Runnable run = new Runnable() {
            @Override
            public void run() {
                // The next window is booked before the service runs, so the service may cancel it.
                if (job.recurring) handler.postDelayed(this, delayMillis);
                else scheduled.remove(job.tag);
                JobService service;
                try {
                    service = job.service.getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException("Cannot create " + job.service.getName(), e);
                }
                service.start(context, job);
            }
        };
        scheduled.put(job.tag, run);
        handler.postDelayed(run, delayMillis);
    }

    void cancelAll() {
        for (Runnable run : scheduled.values()) handler.removeCallbacks(run);
        scheduled.clear();
    }
}
