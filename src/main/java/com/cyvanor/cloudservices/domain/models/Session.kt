package com.cyvanor.cloudservices.domain.models

/**
 * Domain model representing a single connectivity-check session.
 *
 * @property uuid Unique identifier for this session.
 * @property startedAt Timestamp of when the session started.
 * @property endedAt Timestamp of when the session ended, `null` if not set.
 * @property sentToServer Whether the session has been sent to the server.
 */
data class Session(
    val uuid: String,
    val startedAt: Long,
    val endedAt: Long?,
    val sentToServer: Boolean
)
