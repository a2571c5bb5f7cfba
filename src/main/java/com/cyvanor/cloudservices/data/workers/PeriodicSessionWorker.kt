package com.cyvanor.cloudservices.data.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.cyvanor.cloudservices.domain.models.AppConfig
import com.cyvanor.cloudservices.domain.repositories.IAppConfigRepository
import com.cyvanor.cloudservices.domain.usecases.FetchAppConfigUseCase
import com.cyvanor.cloudservices.domain.usecases.RunSessionUseCase
import com.cyvanor.cloudservices.domain.usecases.SendPendingSessionsToServerUseCase
import kotlinx.coroutines.flow.first
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber
import kotlin.time.Duration

class PeriodicSessionWorker(
    appContext: Context,
    params: WorkerParameters,
) : CoroutineWorker(appContext, params), KoinComponent {

    private val fetchAppConfigUseCase: FetchAppConfigUseCase by inject()
    private val runSessionUseCase: RunSessionUseCase by inject()
    private val sendPendingUseCase: SendPendingSessionsToServerUseCase by inject()
    private val appConfigRepository: IAppConfigRepository by inject()

    override suspend fun doWork(): Result {
        Timber.d("starting")

        // The fetch result is not used here; the interval and endpoints come from the stored
        // config read next.
        fetchAppConfigUseCase()

        val appConfig = appConfigRepository.getStored().first()
        val interval = when {
            // With no config or no endpoints, no session runs, but pending sessions are still sent
            // and the next run is still chained at the default interval.
            appConfig == null || appConfig.endpoints.isEmpty() -> {
                Timber.w("No AppConfig available, skipping session")
                AppConfig().interval
            }
            else -> {
                // Collecting drains the flow, so the session finishes before pending sessions are
                // sent.
                runSessionUseCase().collect { }
                appConfig.interval
            }
        }

        sendPendingUseCase()

        // One-time runs chain themselves, so without this no further sessions run. An immediate
        // run also lands here and restarts the periodic timer.
        scheduleNext(interval)

        return Result.success()
    }

    private fun scheduleNext(interval: Duration) {
        SessionScheduler.schedule(applicationContext, interval)
        Timber
            .d("next session scheduled in $interval")
    }
}
