/*
 * Converts between the domain AppConfig, which holds kotlin Durations, and a serializable form
 * that stores each duration as whole milliseconds and maps endpoints through their own converters.
 */
package com.cyvanor.cloudservices.data.datastore.attributes

import com.cyvanor.cloudservices.domain.models.AppConfig
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.serialization.Serializable

@Serializable
data class StoredAppConfig(
    val timeoutMs: Long,
    val retries: Int,
    val retryDelayMs: Long,
    val intervalMs: Long,
    val endpoints: List<StoredEndPoint>
)

/**
 * Stored millisecond counts become Durations in milliseconds.
 */
fun StoredAppConfig.toDomain(): AppConfig {
    return AppConfig(
        timeout = timeoutMs.toDuration(DurationUnit.MILLISECONDS),
        retries = retries,
        retryDelay = retryDelayMs.toDuration(DurationUnit.MILLISECONDS),
        interval = intervalMs.toDuration(DurationUnit.MILLISECONDS),
        endpoints = endpoints.map { it.toDomain() }
    )
}

/**
 * Sub-millisecond parts are truncated, so a retry delay of 1.5 ms is stored as 1.
 */
fun AppConfig.toStored(): StoredAppConfig {
    return StoredAppConfig(
        timeoutMs = timeout.inWholeMilliseconds,
        retries = retries,
        retryDelayMs = retryDelay.inWholeMilliseconds,
        intervalMs = interval.inWholeMilliseconds,
        endpoints = endpoints.map { it.toStored() }
    )
}
