/*
 * Without READ_PHONE_STATE, checks that the device id lookup fails, and that a sent session still
 * reaches the collector with CyvanorId set to the empty string as its only resource attribute.
 */
package com.cyvanor.cloudservices.data

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.cyvanor.cloudservices.data.helpers.DeviceHelper
import com.cyvanor.cloudservices.domain.repositories.ISessionRepository
import com.cyvanor.cloudservices.domain.usecases.SendPendingSessionsToServerUseCase
import com.cyvanor.cloudservices.support.AppRule
import com.cyvanor.cloudservices.support.awaitMain
import com.cyvanor.cloudservices.support.koin
import com.cyvanor.cloudservices.utils.MissingPermissionFailure
import com.cyvanor.host.OtlpCollector
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.experimental.LazyApplication

/** The device id needs READ_PHONE_STATE; without it the analytics property is empty. */
@RunWith(AndroidJUnit4::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class DeviceIdTest {
    private val collector = OtlpCollector()

    @get:Rule
    val rule = AppRule()

    @After
    fun close() = collector.close()

    @Test
    fun notGrantedGivesAnEmptyId() {
        val helper = koin<DeviceHelper>()
        // Robolectric grants no permissions unless told to, so the lookup returns
        // MissingPermissionFailure.
        assertTrue(helper.getCyvanorId().exceptionOrNull() is MissingPermissionFailure)
        // The session is only created, never run, yet the send use case still posts it; single()
        // below expects exactly one record.
        awaitMain {
            koin<ISessionRepository>().create("s", 1L)
            koin<SendPendingSessionsToServerUseCase>()()
        }
        val resource = Json.parseToJsonElement(collector.logs.single()).jsonObject["resourceLogs"]!!.jsonArray.single().jsonObject
        assertEquals(mapOf("CyvanorId" to ""), attributes(resource["resource"]!!.jsonObject["attributes"]))
    }
}
