package com.cyvanor.cloudservices.presentation.components.info

import com.cyvanor.cloudservices.domain.models.Protocol
import com.cyvanor.cloudservices.domain.models.RequestType

/**
 * One configured endpoint as the Info screen lists it.
 */
data class EndPointUiItem(
    val id: String,
    val host: String,
    val port: Int,
    val protocol: Protocol,
    val requestType: RequestType,
)
