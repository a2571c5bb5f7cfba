package com.cyvanor.cloudservices.data.datastore.attributes

import com.cyvanor.cloudservices.domain.models.EndPoint
import com.cyvanor.cloudservices.domain.models.Protocol
import com.cyvanor.cloudservices.domain.models.RequestType
import kotlinx.serialization.Serializable

/**
 * When decoding, kotlinx.serialization fills a missing path with "/" and a missing
 * expectedStatusCode with null from these defaults.
 */
@Serializable
data class StoredEndPoint(
    val id: String,
    val host: String,
    val protocol: String,
    val requestType: String,
    val port: Int,
    val path: String = "/",
    val expectedStatusCode: Int? = null
)

/**
 * Converts a [StoredEndPoint] to its domain model.
 */
fun StoredEndPoint.toDomain(): EndPoint = EndPoint(
    id = id,
    host = host,
    protocol = Protocol.valueOf(protocol),
    requestType = RequestType.valueOf(requestType),
    port = port,
    path = path,
    expectedStatusCode = expectedStatusCode
)

/**
 * Converts a domain [EndPoint] to its storage representation.
 */
fun EndPoint.toStored(): StoredEndPoint = StoredEndPoint(
    id = id,
    host = host,
    protocol = protocol.name,
    requestType = requestType.name,
    port = port,
    path = path,
    expectedStatusCode = expectedStatusCode
)
