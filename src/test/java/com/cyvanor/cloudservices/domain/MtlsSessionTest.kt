/*
 * Configures one HTTPS_MTLS endpoint on the local mTLS server and removes the device's keys. It
 * then runs a session and expects its single result to fail with SessionFailureReason.Connection.
 */
package com.cyvanor.cloudservices.domain

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.cyvanor.cloudservices.data.PACKAGE
import com.cyvanor.cloudservices.domain.models.SessionFailureReason
import com.cyvanor.cloudservices.domain.models.SessionProgress
import com.cyvanor.cloudservices.domain.repositories.IAppConfigRepository
import com.cyvanor.cloudservices.domain.usecases.RunSessionUseCase
import com.cyvanor.cloudservices.support.AppRule
import com.cyvanor.cloudservices.support.awaitMain
import com.cyvanor.cloudservices.support.koin
import com.cyvanor.host.DeviceKeyStore
import com.cyvanor.host.LocalEndpoints
import com.cyvanor.host.MdmStandIn
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.toList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.experimental.LazyApplication

/** On the HTTPS_MTLS path, without the device's client key the server refuses the handshake. */
@RunWith(AndroidJUnit4::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class MtlsSessionTest {
    private val endpoints = LocalEndpoints()

    @get:Rule
    val rule = AppRule(MdmStandIn(mapOf(PACKAGE to endpoints.configJson(
        endpoints.endpoint("mtls", "HTTPS_MTLS", endpoints.mtls, host = "localhost", expectedStatusCode = 200)))))

    @After
    fun close() = endpoints.close()

    /**
     * Runs one session, rethrows any failed step, and returns the result of its only
     * ResultRecorded event.
     */
    private fun check() = awaitMain { koin<RunSessionUseCase>()().toList() }
        .map { it.getOrThrow() }.filterIsInstance<SessionProgress.ResultRecorded>().single().result

    @Test
    fun failsWithoutTheClientKey() {
        // Waits for the stored config first, so the session has an endpoint to check.
        awaitMain { koin<IAppConfigRepository>().getStored().first { it != null } }
        // Cleared only after the config is stored, so the session runs with the same setup except
        // for the keys.
        DeviceKeyStore.clear()
        assertEquals(false to SessionFailureReason.Connection, check().let { it.success to it.errorReason })
    }
}
