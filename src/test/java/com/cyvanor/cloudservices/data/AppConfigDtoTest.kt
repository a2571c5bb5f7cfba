package com.cyvanor.cloudservices.data

import com.cyvanor.cloudservices.data.network.dto.AppConfigDto
import com.cyvanor.cloudservices.data.network.dto.toDomain
import com.cyvanor.cloudservices.domain.models.AppConfig
import com.cyvanor.cloudservices.domain.models.RequestType
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Test

/** DTO rules: absent fields take their defaults, endpoints with unknown enums are dropped. */
class AppConfigDtoTest {
    private fun parse(raw: String) = Json { ignoreUnknownKeys = true }.decodeFromString<AppConfigDto>(raw).toDomain()

    @Test
    fun absentFieldsTakeDefaults() {
        val config = parse("""{"endpoints":[{"id":"a","host":"h","protocol":"TCP","port":1}]}""")
        assertEquals(AppConfig().copy(endpoints = config.endpoints), config)
        assertEquals(RequestType.GET, config.endpoints.single().requestType)
        assertEquals("/", config.endpoints.single().path)
    }

    @Test
    fun unknownOrMiscasedProtocolOrRequestTypeIsDropped() {
        val config = parse("""{"endpoints":[
            {"id":"ok","host":"h","protocol":"UDP","port":1},
            {"id":"lower","host":"h","protocol":"udp","port":1},
            {"id":"unknown","host":"h","protocol":"SMTP","port":1},
            {"id":"verb","host":"h","protocol":"HTTP","requestType":"PUT","port":1}]}""")
        assertEquals(listOf("ok"), config.endpoints.map { it.id })
    }
}
