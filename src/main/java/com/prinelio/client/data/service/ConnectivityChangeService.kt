/*
 * On each dispatched job, stops NetworkService's internet-check timer and then requests a
 * connectivity check with zero delay.
 */
package com.prinelio.client.data.service

import com.firebase.jobdispatcher.JobParameters
import com.firebase.jobdispatcher.JobService
import com.prinelio.client.GZApplication
import javax.inject.Inject

/**
 * JobService that rechecks connectivity whenever the job is started
 */
class ConnectivityChangeService : JobService() {
    @Inject lateinit var networkService: NetworkService

    init {
        GZApplication.appComponent.inject(this)
    }

    override fun onStartJob(job: JobParameters?): Boolean {
        networkService.stopInternetCheckTimer()
        networkService.checkConnectivity(0L)
        // False tells the dispatcher that no background work remains, so the job ends here.
        return false
    }

    override fun onStopJob(job: JobParameters?): Boolean {
        // False means an interrupted job is not rescheduled.
        return false
    }
}
