package com.cyvanor.cloudservices.data.datastore.attributes

import kotlinx.serialization.Serializable

/**
 * Field names are the serialized keys and none has a default, so data missing a key fails to
 * decode.
 */
@Serializable
data class StoredAppConfig(
    val timeoutMs: Long,
    val retries: Int,
    val retryDelayMs: Long,
    val intervalMs: Long,
    val endpoints: List<StoredEndPoint>
)
