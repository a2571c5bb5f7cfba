package com.cyvanor.cloudservices.domain.usecases

import com.cyvanor.cloudservices.domain.models.AppConfig
import com.cyvanor.cloudservices.domain.repositories.IAppConfigRepository
import timber.log.Timber

/**
 * Use case that fetches the application configuration from the MDM provider and persists it.
 *
 * First reads the MDM configuration via [IAppConfigRepository.fetchFromMdm], then
 * saves it via [IAppConfigRepository.save].
 * Errors from either operation are propagated as [Result.failure].
 */
class FetchAppConfigUseCase(
    private val appConfigRepository: IAppConfigRepository
) {

    suspend operator fun invoke(): Result<AppConfig> {
        Timber.d("FetchAppConfigUseCase invoked")
        val fetched = appConfigRepository.fetchFromMdm()
        // A fetch failure is returned as is, so nothing is saved when the MDM read fails.
        val config = fetched.getOrElse { return fetched }
        // A save failure replaces the fetched config, so callers get the config only when both
        // steps succeed.
        return appConfigRepository.save(config).map { config }
    }
}
