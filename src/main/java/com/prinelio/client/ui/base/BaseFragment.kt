/*
 * Base fragment that cancels every Job added to coroutineJobs when the fragment is destroyed.
 */
package com.prinelio.client.ui.base

import android.support.v4.app.Fragment
import kotlinx.coroutines.experimental.Job

open class BaseFragment : Fragment() {

    val coroutineJobs = mutableListOf<Job>()

    override fun onDestroy() {
        coroutineJobs.forEach { it.cancel() }
        super.onDestroy()
    }
}
