/*
 * Converts the app configuration between its serialized form and the domain AppConfig. The
 * serialized form stores times as millisecond longs and enums as their name strings, while the
 * domain form uses Durations. Property defaults fill fields that are absent when decoding.
 * Endpoints whose protocol or request type cannot be parsed are dropped on the way in, so a round
 * trip can shorten the endpoint list.
 */
package com.cyvanor.cloudservices.data.network.dto

import com.cyvanor.cloudservices.domain.models.AppConfig
import com.cyvanor.cloudservices.domain.models.EndPoint
import com.cyvanor.cloudservices.domain.models.Protocol
import com.cyvanor.cloudservices.domain.models.RequestType
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.serialization.Serializable
import timber.log.Timber

@Serializable
data class AppConfigDto(
    val timeoutMs: Long = 5000L,
    val retries: Int = 3,
    val retryDelayMs: Long = 3000L,
    val intervalMs: Long = 24 * 60 * 60 * 1000L, // default 24h
    val endpoints: List<EndPointDto> = emptyList()
)

fun AppConfigDto.toDomain(): AppConfig = AppConfig(
    timeout = timeoutMs.milliseconds,
    retries = retries,
    retryDelay = retryDelayMs.milliseconds,
    interval = intervalMs.milliseconds,
    endpoints = endpoints.mapNotNull { it.toDomain() }
)

fun AppConfig.toDto(): AppConfigDto = AppConfigDto(
    timeoutMs = timeout.inWholeMilliseconds,
    retries = retries,
    retryDelayMs = retryDelay.inWholeMilliseconds,
    intervalMs = interval.inWholeMilliseconds,
    endpoints = endpoints.map { it.toDto() }
)

fun EndPointDto.toDomain(): EndPoint? {
    // valueOf accepts only an exact constant name; any other string throws
    // IllegalArgumentException, which is caught here so the result is null.
    return try {
        EndPoint(
            id = id,
            host = host,
            protocol = Protocol.valueOf(protocol),
            requestType = RequestType.valueOf(requestType),
            port = port,
            path = path,
            expectedStatusCode = expectedStatusCode,
        )
    } catch (_: IllegalArgumentException) {
        Timber.w("Unknown protocol or requestType for endpoint $id: $protocol/$requestType")
        null
    }
}

fun EndPoint.toDto(): EndPointDto = EndPointDto(
    id = id,
    host = host,
    protocol = protocol.name,
    requestType = requestType.name,
    port = port,
    path = path,
    expectedStatusCode = expectedStatusCode,
)
