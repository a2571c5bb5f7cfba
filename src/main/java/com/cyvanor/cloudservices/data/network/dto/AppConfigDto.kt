package com.cyvanor.cloudservices.data.network.dto

import kotlinx.serialization.Serializable

/**
 * Each default is used when its field is absent from the decoded JSON.
 */
@Serializable
data class AppConfigDto(
    val timeoutMs: Long = 5000L,
    val retries: Int = 3,
    val retryDelayMs: Long = 3000L,
    val intervalMs: Long = 24 * 60 * 60 * 1000L, // default 24h
    val endpoints: List<EndPointDto> = emptyList()
)
