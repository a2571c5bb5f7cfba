package com.cyvanor.cloudservices.domain.models

import kotlin.time.Duration

/**
 * A single endpoint test result with the metadata captured during the connection.
 */
data class EndPointSessionResult(
    /** Session UUID */
    val sessionUuid: String,
    /** Id of the tested endpoint */
    val endpointId: String,
    /** Original host name as configured */
    val host: String,
    /** Resolved IP used for the test */
    val ip: String,
    val protocol: Protocol,
    val port: Int,
    val success: Boolean,
    val responseTime: Duration?,
    val httpStatusCode: Int?,
    val errorMessage: String?,
    /** Failure reason */
    val errorReason: SessionFailureReason?,
    val timestamp: Long
)
