/*
 * Runs real sessions against local endpoints, sends them to a local OTLP collector and reads the
 * posted JSON back. The first send checks the record's resource, scope, event and per-host
 * attributes. The second send shows that an already sent session is purged once a newer one goes
 * out. Closing the collector then shows that a failed send keeps the new session pending.
 */
package com.cyvanor.cloudservices.data

import android.Manifest
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.cyvanor.cloudservices.domain.models.SessionProgress
import com.cyvanor.cloudservices.domain.repositories.IAppConfigRepository
import com.cyvanor.cloudservices.domain.repositories.ISessionRepository
import com.cyvanor.cloudservices.domain.usecases.RunSessionUseCase
import com.cyvanor.cloudservices.domain.usecases.SendPendingSessionsToServerUseCase
import com.cyvanor.cloudservices.support.AppRule
import com.cyvanor.cloudservices.support.awaitMain
import com.cyvanor.cloudservices.support.koin
import com.cyvanor.cloudservices.utils.ServerSyncFailure
import com.cyvanor.host.LocalEndpoints
import com.cyvanor.host.MdmStandIn
import com.cyvanor.host.OtlpCollector
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.toList
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.annotation.experimental.LazyApplication

/** Reads an OTLP JSON attribute list as a map. */
fun attributes(list: Any?): Map<String, String> = (list as kotlinx.serialization.json.JsonArray).associate {
    it.jsonObject["key"]!!.jsonPrimitive.content to it.jsonObject["value"]!!.jsonObject["stringValue"]!!.jsonPrimitive.content
}

/**
 * Finished sessions reach the OTLP collector as one log record, are marked sent and purged;
 * with READ_PHONE_STATE granted, the record carries the device's serial as CyvanorId.
 */
@RunWith(AndroidJUnit4::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class ReportTest {
    private val endpoints = LocalEndpoints()
    private val collector = OtlpCollector()

    @get:Rule
    val rule = AppRule(MdmStandIn(mapOf(PACKAGE to endpoints.configJson(
        endpoints.endpoint("tcp", "TCP", endpoints.tcp),
        endpoints.endpoint("closed", "UDP", endpoints.udpClosed)))))

    @After
    fun close() {
        endpoints.close()
        collector.close()
    }

    /**
     * Collects the whole session, rethrows the first failed step, and returns the uuid of the
     * single SessionStarted event.
     */
    private fun session(): String = awaitMain { koin<RunSessionUseCase>()().toList() }
        .map { it.getOrThrow() }.filterIsInstance<SessionProgress.SessionStarted>().single().session.uuid

    private fun send() = awaitMain { koin<SendPendingSessionsToServerUseCase>()() }

    @Test
    fun sendsMarksAndPurgesThenKeepsPendingWhenTheCollectorIsDown() {
        ShadowBuild.setSerial("SERIAL-4711")
        shadowOf(rule.app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        // Running before the config is stored would end in NoAppConfigFailure, as
        // RunSessionRulesTest shows.
        awaitMain { koin<IAppConfigRepository>().getStored().first { it != null } }
        val sessions = koin<ISessionRepository>()
        val first = session()
        assertTrue(send().isSuccess)

        val record = Json.parseToJsonElement(collector.logs.single()).jsonObject["resourceLogs"]!!.jsonArray.single().jsonObject
        assertEquals(mapOf("CyvanorId" to "SERIAL-4711"), attributes(record["resource"]!!.jsonObject["attributes"]))
        val scope = record["scopeLogs"]!!.jsonArray.single().jsonObject
        assertEquals("cloud-services", scope["scope"]!!.jsonObject["name"]!!.jsonPrimitive.content)
        val log = scope["logRecords"]!!.jsonArray.single() as JsonObject
        assertEquals("session_result" to "WARN", log["eventName"]!!.jsonPrimitive.content to log["severityText"]!!.jsonPrimitive.content)
        assertEquals("new session result available", log["body"]!!.jsonObject["stringValue"]!!.jsonPrimitive.content)
        val sent = attributes(log["attributes"])
        // all_passed is "0" because the UDP check fails.
        assertEquals(first to "0", sent["session"] to sent["all_passed"])
        val perHost = Json.parseToJsonElement(sent.getValue("127.0.0.1")).jsonArray.map { it.jsonObject }
        assertEquals(listOf("true", "false"), perHost.map { it["success"]!!.jsonPrimitive.content })
        assertEquals(true, awaitMain { sessions.getByUuid(first) }.getOrThrow()!!.sentToServer)

        val second = session()
        assertTrue(send().isSuccess)
        // The second send removed the first session, which was already sent and no longer the
        // newest, and marked the second as sent.
        assertNull(awaitMain { sessions.getByUuid(first) }.getOrThrow())
        assertEquals(true, awaitMain { sessions.getByUuid(second) }.getOrThrow()!!.sentToServer)

        collector.close()
        val third = session()
        // With the collector closed the post fails and surfaces as ServerSyncFailure; only the
        // third session stays pending.
        assertTrue(send().exceptionOrNull() is ServerSyncFailure)
        assertEquals(listOf(third), awaitMain { sessions.getPendingSend() }.getOrThrow().map { it.uuid })
        assertEquals(true, awaitMain { sessions.getByUuid(second) }.getOrThrow()!!.sentToServer)
    }
}
