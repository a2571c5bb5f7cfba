package com.cyvanor.cloudservices

import android.app.Application
import com.cyvanor.cloudservices.data.workers.SessionScheduler
import com.cyvanor.cloudservices.di.appModule
import com.cyvanor.cloudservices.di.dataModule
import com.cyvanor.cloudservices.di.databaseModule
import com.cyvanor.cloudservices.di.datastoreModule
import com.cyvanor.cloudservices.di.domainModule
import com.cyvanor.cloudservices.di.presentationModule
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import timber.log.Timber

/**
 * Starts Koin with every module of di/, plants the log tree and schedules the periodic session.
 */
class CloudServicesApplication : Application() {
    /** A failed start-up scheduling (say, unreadable stored data) is logged, not fatal. */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO +
        CoroutineExceptionHandler { _, e -> Timber.e(e, "start-up scheduling failed") })

    override fun onCreate() {
        super.onCreate()
        Timber.plant(Timber.DebugTree())
        startKoin {
            androidContext(this@CloudServicesApplication)
            modules(appModule, dataModule, databaseModule, datastoreModule, domainModule, presentationModule)
        }
        // Fetching the config binds the MDM service, so this runs off the main thread.
        scope.launch { SessionScheduler.scheduleIfNeeded(this@CloudServicesApplication) }
    }
}
