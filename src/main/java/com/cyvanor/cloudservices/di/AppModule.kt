package com.cyvanor.cloudservices.di

import com.cyvanor.cloudservices.data.helpers.DeviceHelper
import com.cyvanor.cloudservices.data.helpers.PermissionHelper
import com.cyvanor.cloudservices.utils.DispatchersProvider
import com.cyvanor.cloudservices.utils.IDispatchersProvider
import com.cyvanor.sdk.analytics.api.CyvanorAnalytics
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

private const val ANALYTICS_CERBERUS_KEY_ALIAS = "EssentialCloudServices"
/**
 * 10 * 1,024 * 1,024 = 10,485,760 bytes.
 */
private const val MAX_CACHE_SIZE_BYTES = 10 * 1_024 * 1_024 // 10MB
private val METRIC_EXPORT_PERIOD: Duration = 10.seconds // export data every 10 seconds

val appModule = module {
    single { PermissionHelper(androidContext()) }

    single { DeviceHelper(get()) }

    single<IDispatchersProvider> { DispatchersProvider() }

    // Koin creates this single on its first request, so the CyvanorId property is read only once
    // and stays fixed for the life of the process.
    single {
        // Falls back to an empty id when the device id cannot be read
        val cyvanorId = get<DeviceHelper>().getCyvanorId().getOrElse { "" }
        CyvanorAnalytics.Builder(androidApplication())
            .setAlias(ANALYTICS_CERBERUS_KEY_ALIAS)
            .setEnabled(true)
            .setUrl("https://otlp.example:4318")
            .setMetricExportPeriod(METRIC_EXPORT_PERIOD)
            .setMaxCacheSizeInBytes(MAX_CACHE_SIZE_BYTES)
            .setProperties(
                mapOf("CyvanorId" to cyvanorId)
            )
            .build()
    }
}
