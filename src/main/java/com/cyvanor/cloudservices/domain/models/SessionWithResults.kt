package com.cyvanor.cloudservices.domain.models

/**
 * Convenience container that groups a [Session] with its
 * associated [EndPointSessionResult] entries.
 */
data class SessionWithResults(
    val session: Session,
    val results: List<EndPointSessionResult>
)
