package com.cyvanor.cloudservices.domain.usecases

import com.cyvanor.cloudservices.domain.models.AppConfig
import com.cyvanor.cloudservices.domain.repositories.IAppConfigRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import timber.log.Timber

/**
 * Use case that exposes the locally stored application configuration as a [Flow].
 *
 * Provides a reactive stream of [AppConfig]?, emitting updates whenever
 * the stored configuration changes. Errors from the repository are
 * wrapped in [Result.failure].
 */
class GetAppConfigUseCase(
    private val appConfigRepository: IAppConfigRepository
) {

    /**
     * catch is placed after map, so repository errors become a single failure emission, after
     * which the flow completes and stops emitting updates.
     */
    operator fun invoke(): Flow<Result<AppConfig?>> =
        appConfigRepository.getStored()
            .onStart { Timber.d("GetAppConfigUseCase invoked") }
            .map { Result.success(it) }
            .catch { e -> emit(Result.failure(e)) }
}
