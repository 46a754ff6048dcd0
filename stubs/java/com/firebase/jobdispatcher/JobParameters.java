// Stand-in for JobDispatcher's JobParameters: the job a JobService is started with.
package com.firebase.jobdispatcher;

public interface JobParameters {
}
