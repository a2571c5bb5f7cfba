package com.cyvanor.cloudservices.data.datastore.attributes

import kotlinx.serialization.Serializable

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
