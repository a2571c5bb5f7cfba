/*
 * Handles a config-changed broadcast by cancelling pending session work through SessionScheduler
 * and then scheduling a new run at once. Intents with any other action return without doing
 * anything.
 */
package com.cyvanor.cloudservices.data.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.cyvanor.cloudservices.data.workers.SessionScheduler

import timber.log.Timber

class ConfigChangedReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != ACTION) return
        Timber.d("ConfigChangedReceiver: config changed, rescheduling")
        SessionScheduler.cancelPending(context)
        SessionScheduler.scheduleImmediate(context)
    }

    companion object {
        const val ACTION = "com.cyvanor.intent.action.CONFIG_CHANGED"
    }
}
