package com.cyvanor.cloudservices.domain.models

import kotlin.time.Duration

/**
 * Result of a single attempt.
 */
data class AttemptResult(
    val responseTime: Duration,
    val httpStatusCode: Int?,
    val timestamp: Long,
)
