package com.cyvanor.cloudservices.domain.repositories

import com.cyvanor.cloudservices.domain.models.AppConfig
import kotlinx.coroutines.flow.Flow

/**
 * Domain interface for retrieving and persisting the application configuration.
 *
 * [getStored] and [save] operate on the locally stored configuration.
 * [fetchFromMdm] reads the configuration provided by the MDM as an [AppConfig].
 */
interface IAppConfigRepository {
    suspend fun fetchFromMdm(): Result<AppConfig>
    /**
     * GetAppConfigUseCase passes a null emission through as a success, not as a failure.
     */
    fun getStored(): Flow<AppConfig?>
    suspend fun save(config: AppConfig): Result<Unit>
}
