package com.cyvanor.cloudservices.domain.models

/**
 * Carries the resolved IP alongside the original EndPoint.
 */
data class ResolvedEndPoint(
    val endPoint: EndPoint,
    val ip: String
)
