/*
 * Decodes a JSON config that holds only one endpoint and checks that every other field falls back
 * to its default, as do the endpoint's request type and path.
 */
package com.cyvanor.cloudservices.data

import com.cyvanor.cloudservices.data.network.dto.AppConfigDto
import com.cyvanor.cloudservices.data.network.dto.toDomain
import com.cyvanor.cloudservices.domain.models.AppConfig
import com.cyvanor.cloudservices.domain.models.RequestType
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Test

/** DTO rules: absent fields take their defaults. */
class AppConfigDtoTest {
    private fun parse(raw: String) = Json { ignoreUnknownKeys = true }.decodeFromString<AppConfigDto>(raw).toDomain()

    @Test
    fun absentFieldsTakeDefaults() {
        val config = parse("""{"endpoints":[{"id":"a","host":"h","protocol":"TCP","port":1}]}""")
        // copy keeps the parsed endpoints, so this comparison covers only the top-level defaults.
        assertEquals(AppConfig().copy(endpoints = config.endpoints), config)
        assertEquals(RequestType.GET, config.endpoints.single().requestType)
        assertEquals("/", config.endpoints.single().path)
    }
}
