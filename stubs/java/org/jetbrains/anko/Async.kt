// Stand-in for Anko's doAsync/uiThread: runs the task on a background thread and hands uiThread blocks to the main looper.
package org.jetbrains.anko

import android.os.Handler
import android.os.Looper
import android.util.Log
import java.lang.ref.WeakReference
import java.util.concurrent.Executors
import java.util.concurrent.Future

class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

private val backgroundExecutor = Executors.newCachedThreadPool()
private val mainHandler = Handler(Looper.getMainLooper())

/** Runs [task] on a background thread; an exception it throws is logged and dropped. */
fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return backgroundExecutor.submit<Unit> {
        try {
            context.task()
        } catch (t: Throwable) {
            Log.e("Anko", "doAsync task failed", t)
        }
    }
}

/** Runs [f] with the receiver on the main thread, unless the receiver is gone; returns whether it is still there. */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val receiver = weakRef.get() ?: return false
    if (Looper.myLooper() == Looper.getMainLooper()) f(receiver)
    else mainHandler.post { f(receiver) }
    return true
}
