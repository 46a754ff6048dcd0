// Stand-in for JobDispatcher's JobService: a Service that the driver creates, attaches to the app and starts for each run of its job.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {
    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Goes through a started service's lifecycle as Android would; a job that is done at once ends the service. */
    final void start(Context context, JobParameters job) {
        attachBaseContext(context);
        onCreate();
        if (!onStartJob(job)) onDestroy();
    }
}
