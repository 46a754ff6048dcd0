// Stand-in for Firebase JobDispatcher's FirebaseJobDispatcher: builds jobs and hands them to its driver, which runs them on this device.
package com.firebase.jobdispatcher;

public final class FirebaseJobDispatcher {
    private final GooglePlayDriver driver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public void mustSchedule(Job job) {
        driver.schedule(job);
    }

    public void cancelAll() {
        driver.cancelAll();
    }
}
