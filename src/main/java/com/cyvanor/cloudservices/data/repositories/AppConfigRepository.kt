/*
 * Supplies AppConfig from three sources: a managed-configuration fetch through AppConfigManager, a
 * bundled asset used while Constants.USE_TEST_ENDPOINTS is set, and IDatastoreManager for reading
 * and saving. In test mode fetchFromMdm tries the asset first. It falls through to the managed
 * fetch when the asset can't be read or parsed. The managed fetch turns AppConfigManager's
 * callback API into a suspend call. Both fetched sources decode JSON into AppConfigDto and map it
 * to the domain model.
 */
package com.cyvanor.cloudservices.data.repositories

import android.content.Context

import com.cyvanor.cloudservices.data.Constants
import com.cyvanor.cloudservices.data.datastore.IDatastoreManager
import com.cyvanor.cloudservices.data.network.dto.AppConfigDto
import com.cyvanor.cloudservices.data.network.dto.toDomain
import com.cyvanor.cloudservices.domain.models.AppConfig
import com.cyvanor.cloudservices.domain.repositories.IAppConfigRepository
import com.cyvanor.cloudservices.utils.AppConfigFailure
import com.cyvanor.library.appconfig.AppConfigManager

import kotlin.coroutines.resume

import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.json.Json

import timber.log.Timber

class AppConfigRepository(
    private val context: Context,
    private val datastoreManager: IDatastoreManager,
) : IAppConfigRepository {

    /**
     * Unknown keys are skipped rather than failing the decode, so extra fields in either JSON
     * source don't break parsing.
     */
    private val json = Json { ignoreUnknownKeys = true }

    override suspend fun fetchFromMdm(): Result<AppConfig> {
        // The test flows file stands in for the MDM config while USE_TEST_ENDPOINTS is on.
        if (Constants.USE_TEST_ENDPOINTS) loadTestConfig()?.let { return Result.success(it) }
        return fetchFromMdmInternal()
    }

    override fun getStored(): Flow<AppConfig?> {
        return datastoreManager.appConfig
    }

    override suspend fun save(config: AppConfig): Result<Unit> {
        Timber.d("save")
        return datastoreManager.setAppConfig(config)
    }

    /**
     * Suspends until one of the two callbacks resumes the continuation. Each callback releases the
     * manager before resuming, so it is freed whichever way the fetch ends.
     */
    private suspend fun fetchFromMdmInternal(): Result<AppConfig> {
        return suspendCancellableCoroutine { cont ->
            Timber.d("fetchFromMdm")
            AppConfigManager.getAppConfig(
                context,
                object : AppConfigManager.ResultAppConfigCallback {
                    override fun onSuccess(config: String?) {
                        AppConfigManager.release(context)
                        Timber.d("fetchFromMdm success: $config")
                        // A missing config falls back to the default AppConfig
                        cont.resume(runCatching { config?.let { parseJson(it) } ?: AppConfig() }
                            .recoverCatching { throw AppConfigFailure(it.message) })
                    }

                    override fun onError(error: Throwable) {
                        AppConfigManager.release(context)
                        Timber.w("fetchFromMdm error: ${error.message}")
                        cont.resume(Result.failure(AppConfigFailure(error.message)))
                    }
                }
            )
            // Covers the case where the coroutine is cancelled before a callback resumes it, so
            // the manager is still released.
            cont.invokeOnCancellation { AppConfigManager.release(context) }
        }
    }

    private fun loadTestConfig(): AppConfig? {
        return try {
            val raw = context.assets.open(Constants.TEST_ENDPOINTS_FILE_NAME)
                .bufferedReader().use { it.readText() }
            val config = parseJson(raw)
            Timber.d("loadTestConfig: loaded ${config.endpoints.size} endpoints")
            config
        } catch (e: Exception) {
            Timber.w("loadTestConfig failed: ${e.message}")
            null
        }
    }

    /**
     * Throws on malformed JSON or on a shape AppConfigDto can't take. loadTestConfig turns that
     * into null, and the managed fetch turns it into AppConfigFailure.
     */
    private fun parseJson(raw: String): AppConfig =
        json.decodeFromString<AppConfigDto>(raw).toDomain()
}
