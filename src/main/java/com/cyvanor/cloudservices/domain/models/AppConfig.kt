package com.cyvanor.cloudservices.domain.models

import kotlin.time.Duration
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.seconds

/**
 * Timing and endpoint configuration.
 */
data class AppConfig(
    val timeout: Duration    = 5.seconds,
    val retries: Int         = 3,
    val retryDelay: Duration = 3.seconds,
    val interval: Duration   = 24.hours,
    val endpoints: List<EndPoint> = emptyList(),
)
