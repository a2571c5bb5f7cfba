/*
 * Holds one endpoint's display data: host, port, protocol and the per-IP results for it.
 */
package com.cyvanor.cloudservices.presentation.components.session

import com.cyvanor.cloudservices.domain.models.Protocol

data class EndPointResultUiItem(
    val endpointId: String,
    val host: String,
    val port: Int,
    val protocol: Protocol,
    val ipResults: List<IpResultUiItem>
)
