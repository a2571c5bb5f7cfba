/*
 * Display data for one IP's outcome; responseTimeMs and errorReason are nullable, so either may be
 * absent.
 */
package com.cyvanor.cloudservices.presentation.components.session

import com.cyvanor.cloudservices.domain.models.SessionFailureReason

data class IpResultUiItem(
    val ip: String,
    val success: Boolean,
    val responseTimeMs: Long?,
    val errorReason: SessionFailureReason?
)
