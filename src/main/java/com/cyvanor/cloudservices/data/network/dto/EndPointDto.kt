/*
 * Serializable endpoint description giving host, port, protocol, request type, path and an
 * optional expected status code.
 */
package com.cyvanor.cloudservices.data.network.dto

import kotlinx.serialization.Serializable

/**
 * When decoded, missing requestType and path fields default to GET and "/", and expectedStatusCode
 * defaults to null.
 */
@Serializable
data class EndPointDto(
    val id: String,
    val host: String,
    val protocol: String,
    val requestType: String = "GET",
    val port: Int,
    val path: String = "/",
    val expectedStatusCode: Int? = null
)
