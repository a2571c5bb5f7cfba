/*
 * Observes the stored AppConfig as a flow and replaces it, reporting failure through Result.
 */
package com.cyvanor.cloudservices.data.datastore

import com.cyvanor.cloudservices.domain.models.AppConfig
import kotlinx.coroutines.flow.Flow

interface IDatastoreManager {
    val appConfig: Flow<AppConfig?>
    suspend fun setAppConfig(config: AppConfig): Result<Unit>
}
