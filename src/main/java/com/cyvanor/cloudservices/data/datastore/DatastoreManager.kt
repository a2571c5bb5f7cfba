/*
 * Persists a single AppConfig in a JSON file through Jetpack DataStore. It exposes the config as a
 * flow mapped back to domain form and replaces it with an atomic update. Any exception during a
 * write is turned into a Result failure instead of being thrown.
 */
package com.cyvanor.cloudservices.data.datastore

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.core.DataStoreFactory
import androidx.datastore.dataStoreFile
import com.cyvanor.cloudservices.data.datastore.attributes.toDomain
import com.cyvanor.cloudservices.data.datastore.attributes.toStored
import com.cyvanor.cloudservices.domain.models.AppConfig
import com.cyvanor.cloudservices.utils.GenericFailure
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class DatastoreManager(context: Context) : IDatastoreManager {

    private val dataStore: DataStore<StoredData> = DataStoreFactory.create(
        serializer = StoredDataSerializer(),
        produceFile = { context.dataStoreFile("stored_data.json") })

    override val appConfig: Flow<AppConfig?>
        get() = dataStore.data.map {
            // This is null until a config has been saved, because the default StoredData has no
            // config.
            it.appConfigData?.toDomain()
        }

    override suspend fun setAppConfig(config: AppConfig): Result<Unit> {
        return try {
            // updateData applies the transform and writes the result atomically, and copy keeps
            // any other StoredData fields unchanged.
            dataStore.updateData { storedData ->
                storedData.copy(appConfigData = config.toStored())
            }
            Result.success(Unit)
        } catch (e: Exception) {
            // Any storage error is reported to callers as a GenericFailure
            Result.failure(GenericFailure(e.message))
        }
    }
}
