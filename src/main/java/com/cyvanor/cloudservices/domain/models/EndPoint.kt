package com.cyvanor.cloudservices.domain.models

/**
 * A remote endpoint.
 */
data class EndPoint(
    val id: String,
    val host: String,
    val protocol: Protocol,
    val requestType: RequestType,
    val port: Int,
    val path: String       = "/",
    val expectedStatusCode: Int? = null,
)
