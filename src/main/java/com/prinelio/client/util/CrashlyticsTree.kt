package com.prinelio.client.util

import android.util.Log
import com.crashlytics.android.Crashlytics
import timber.log.Timber

/**
 * Sends log lines to Crashlytics' log and errors with a throwable to it as non-fatal exceptions.
 */
class CrashlyticsTree : Timber.Tree() {

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        Crashlytics.log(priority, tag, message)
        if (t != null && priority >= Log.ERROR) {
            Crashlytics.logException(t)
        }
    }
}
