package com.cyvanor.cloudservices.support

import android.content.Context
import android.os.Looper
import androidx.work.WorkManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf

/**
 * Runs [block] off the main thread while the main looper keeps running (the app delivers MDM
 * callbacks and Room/WorkManager results there), and returns its result.
 */
fun <T> awaitMain(timeoutMs: Long = 30_000, block: suspend () -> T): T {
    val deferred = CoroutineScope(Dispatchers.IO).async { block() }
    val end = System.currentTimeMillis() + timeoutMs
    while (!deferred.isCompleted) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
    return runBlocking { deferred.await() }
}

/** Idles the main looper until [condition] holds. */
fun waitFor(timeoutMs: Long = 30_000, condition: () -> Boolean) = awaitMain(timeoutMs) {
    while (!condition()) Thread.sleep(10)
}

/** Waits until the Application's start-up scheduling has enqueued the periodic session. */
fun startupScheduled(context: Context) {
    val work = WorkManager.getInstance(context)
    waitFor { work.getWorkInfosForUniqueWork("session_periodic").get().isNotEmpty() }
}

/** A definition from the app's own Koin graph. */
inline fun <reified T : Any> koin(): T = GlobalContext.get().get()
