/*
 * Root JSON record of the store; a null config means none has been saved yet.
 */
package com.cyvanor.cloudservices.data.datastore

import com.cyvanor.cloudservices.data.datastore.attributes.StoredAppConfig
import kotlinx.serialization.Serializable

@Serializable
data class StoredData(
    val appConfigData: StoredAppConfig? = null
)
