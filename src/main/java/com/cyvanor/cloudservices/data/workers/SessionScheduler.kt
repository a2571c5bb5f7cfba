package com.cyvanor.cloudservices.data.workers

import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.cyvanor.cloudservices.domain.models.AppConfig
import com.cyvanor.cloudservices.domain.repositories.IAppConfigRepository
import com.cyvanor.cloudservices.domain.usecases.FetchAppConfigUseCase
import kotlinx.coroutines.flow.first
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber
import java.util.concurrent.TimeUnit
import kotlin.time.Duration

internal object SessionScheduler : KoinComponent {

    private const val WORK_NAME = "session_periodic"
    private const val WORK_NAME_IMMEDIATE = "session_immediate"

    private val fetchAppConfigUseCase: FetchAppConfigUseCase by inject()
    private val appConfigRepository: IAppConfigRepository by inject()

    /**
     * Schedules the next periodic session using an initial delay (one-time work),
     * replacing any pending one.
     */
    fun schedule(context: Context, interval: Duration) {
        Timber.d("schedule interval=$interval")
        val request = OneTimeWorkRequestBuilder<PeriodicSessionWorker>()
            .setInitialDelay(interval.inWholeMilliseconds, TimeUnit.MILLISECONDS)
            .addTag("session")
            .build()

        // REPLACE cancels the pending run, so the delay restarts from now.
        WorkManager.getInstance(context).enqueueUniqueWork(
            WORK_NAME,
            ExistingWorkPolicy.REPLACE,
            request,
        )
    }

    /**
     * Extracts the interval from the backend configuration (falling back to the
     * stored or default configuration) and schedules a session only if none is
     * already pending.
     */
    suspend fun scheduleIfNeeded(context: Context) {
        // Backend config is tried first, then stored config, then defaults.
        val appConfig = fetchAppConfigUseCase().getOrNull()
        if (appConfig != null) {
            scheduleIfNeeded(context, appConfig.interval)
            return
        }
        val storedConfig = appConfigRepository.getStored().first()
        val interval = storedConfig?.interval ?: AppConfig().interval
        scheduleIfNeeded(context, interval)
    }

    /**
     * Schedules a session only if no session is already pending.
     */
    fun scheduleIfNeeded(context: Context, interval: Duration) {
        Timber.d("scheduleIfNeeded interval=$interval")
        val request = OneTimeWorkRequestBuilder<PeriodicSessionWorker>()
            .setInitialDelay(interval.inWholeMilliseconds, TimeUnit.MILLISECONDS)
            .addTag("session")
            .build()

        // KEEP leaves any pending or running periodic work untouched, so the given interval is
        // ignored in that case.
        WorkManager.getInstance(context).enqueueUniqueWork(
            WORK_NAME,
            ExistingWorkPolicy.KEEP,
            request,
        )
    }

    /**
     * Schedules an immediate one-shot session.
     */
    fun scheduleImmediate(context: Context) {
        Timber.d("scheduleImmediate")
        val request = OneTimeWorkRequestBuilder<PeriodicSessionWorker>()
            .addTag("session")
            .build()

        // A separate unique name keeps this from cancelling the pending periodic run. When it
        // runs, the worker reschedules the periodic one anyway.
        WorkManager.getInstance(context).enqueueUniqueWork(
            WORK_NAME_IMMEDIATE,
            ExistingWorkPolicy.REPLACE,
            request,
        )
    }

    /**
     * Cancels any pending scheduled session.
     */
    fun cancelPending(context: Context) {
        Timber.d("cancelPending")
        // Only the periodic chain is cancelled; a queued immediate session still runs and
        // reschedules the periodic one.
        WorkManager.getInstance(context).cancelUniqueWork(WORK_NAME)
    }
}
