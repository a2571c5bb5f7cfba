/*
 * Drives RunSessionUseCase directly with in-memory fakes under runTest's virtual clock. Endpoints
 * plays back a script of attempt outcomes and a fixed DNS answer while counting checks and keeping
 * saved results. Sessions holds one session, and Config serves a fixed AppConfig or null. Each
 * test goes through run, which keeps the progress list and the virtual time spent, then checks
 * attempt counts, delays and the recorded failure reason.
 */
package com.cyvanor.cloudservices.domain

import com.cyvanor.cloudservices.domain.models.AppConfig
import com.cyvanor.cloudservices.domain.models.AttemptResult
import com.cyvanor.cloudservices.domain.models.EndPoint
import com.cyvanor.cloudservices.domain.models.EndPointSessionResult
import com.cyvanor.cloudservices.domain.models.Protocol
import com.cyvanor.cloudservices.domain.models.RequestType
import com.cyvanor.cloudservices.domain.models.ResolvedEndPoint
import com.cyvanor.cloudservices.domain.models.Session
import com.cyvanor.cloudservices.domain.models.SessionFailureReason
import com.cyvanor.cloudservices.domain.models.SessionProgress
import com.cyvanor.cloudservices.domain.repositories.IAppConfigRepository
import com.cyvanor.cloudservices.domain.repositories.IEndPointSessionRepository
import com.cyvanor.cloudservices.domain.repositories.ISessionRepository
import com.cyvanor.cloudservices.domain.usecases.RunSessionUseCase
import com.cyvanor.cloudservices.utils.ConnectivityFailure
import com.cyvanor.cloudservices.utils.DnsResolutionFailure
import com.cyvanor.cloudservices.utils.NoAppConfigFailure
import com.cyvanor.cloudservices.utils.NoEndpointsConfiguredFailure
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.test.currentTime
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules a session rests on: attempts, delay, DNS failures, and the config checks. */
class RunSessionRulesTest {
    private val endpoint = EndPoint("e", "h.example", Protocol.TCP, RequestType.GET, 1)

    /** Scripted checks (null = success), counted; results kept in memory. */
    private class Endpoints(private val script: MutableList<Throwable?>, private val dns: Result<List<String>>) :
        IEndPointSessionRepository {
        var checks = 0
        val saved = mutableListOf<EndPointSessionResult>()
        // Every IP in the DNS answer becomes one ResolvedEndPoint; a failed answer stays a
        // failure.
        override suspend fun resolveIpAddresses(endpoint: EndPoint) = dns.map { ips -> ips.map { ResolvedEndPoint(endpoint, it) } }
        override suspend fun checkConnectivity(resolvedEndPoint: ResolvedEndPoint, timeout: Duration): Result<AttemptResult> {
            checks++
            val failure = if (script.isEmpty()) null else script.removeAt(0)
            return if (failure == null) Result.success(AttemptResult(5.milliseconds, null, 1L)) else Result.failure(failure)
        }
        override suspend fun save(result: EndPointSessionResult) = Result.success(Unit).also { saved += result }
        override suspend fun getBySessionUuid(sessionUuid: String) = Result.success(saved.toList())
        override fun observeBySessionUuid(sessionUuid: String): Flow<List<EndPointSessionResult>> = flowOf(saved)
    }

    /**
     * Keeps only the latest created session; finalize throws if none was created.
     */
    private class Sessions : ISessionRepository {
        var session: Session? = null
        override fun observeLast() = flowOf(Result.success(session))
        override suspend fun getLast() = Result.success(session)
        override suspend fun getPendingSend() = Result.success(listOfNotNull(session))
        override suspend fun create(uuid: String, startedAt: Long) = Result.success(Session(uuid, startedAt, null, false).also { session = it })
        override suspend fun finalize(uuid: String, endedAt: Long) = Result.success(Unit).also { session = session!!.copy(endedAt = endedAt) }
        override suspend fun markSentToServer(uuid: String) = Result.success(Unit)
        override suspend fun getByUuid(uuid: String) = Result.success(session)
        override suspend fun sendToServer(session: Session, results: List<EndPointSessionResult>) = Result.success(Unit)
        override suspend fun delete(uuid: String) = Result.success(Unit)
        override suspend fun deleteSentExceptLast() = Result.success(0)
    }

    private class Config(private val config: AppConfig?) : IAppConfigRepository {
        override suspend fun fetchFromMdm() = Result.success(config!!)
        override fun getStored() = flowOf(config)
        override suspend fun save(config: AppConfig) = Result.success(Unit)
    }

    /**
     * runTest skips delays on a virtual clock, so currentTime is the simulated milliseconds the
     * session took, e.g. two 3 s retry delays give 6000.
     */
    private fun run(config: AppConfig?, endpoints: Endpoints) = runTest {
        val progress = RunSessionUseCase(Config(config), Sessions(), endpoints)().toList()
        lastProgress = progress
        elapsed = currentTime
    }

    private var lastProgress: List<Result<SessionProgress>> = emptyList()
    private var elapsed = 0L
    /**
     * One TCP endpoint, a 1 s timeout and 3 s between attempts; retries sets the number of
     * attempts.
     */
    private fun config(retries: Int) = AppConfig(timeout = 1.seconds, retries = retries, retryDelay = 3.seconds, endpoints = listOf(endpoint))

    @Test
    fun everyAttemptFailsThenTheLastFailureIsKeptWithDelaysBetween() {
        val endpoints = Endpoints(MutableList(3) { ConnectivityFailure("refused") }, Result.success(listOf("192.0.2.1")))
        run(config(3), endpoints)
        // Three scripted failures give three checks and a delay only between attempts (2 × 3 s =
        // 6000 ms). The saved result keeps the failure's Connection reason and its message.
        assertEquals(3, endpoints.checks)
        assertEquals(6_000L, elapsed)
        assertEquals(SessionFailureReason.Connection, endpoints.saved.single().errorReason)
        assertEquals("refused", endpoints.saved.single().errorMessage)
    }

    @Test
    fun aPassingAttemptStopsTheRetries() {
        val endpoints = Endpoints(mutableListOf(ConnectivityFailure("refused"), null), Result.success(listOf("192.0.2.1", "192.0.2.2")))
        run(config(3), endpoints)
        assertEquals(3, endpoints.checks)
        assertEquals(listOf(true, true), endpoints.saved.map { it.success })
    }

    @Test
    fun noAttemptsReportAllAttemptsFailed() {
        val endpoints = Endpoints(mutableListOf(), Result.success(listOf("192.0.2.1")))
        // retries = 0 means no attempt at all, which is recorded as AllAttemptsFailed(0).
        run(config(0), endpoints)
        assertEquals(0, endpoints.checks)
        assertEquals(SessionFailureReason.AllAttemptsFailed(0), endpoints.saved.single().errorReason)
    }

    @Test
    fun failedOrEmptyResolutionRecordsOneDnsResultUnderTheHost() {
        // A resolution error and an empty address list both skip the checks and record one
        // DnsResolution result, with the host name in the ip field.
        for (dns in listOf(Result.failure(DnsResolutionFailure("nope")), Result.success(emptyList<String>()))) {
            val endpoints = Endpoints(mutableListOf(), dns)
            run(config(2), endpoints)
            val result = endpoints.saved.single()
            assertEquals(0, endpoints.checks)
            assertEquals(SessionFailureReason.DnsResolution to "h.example", result.errorReason to result.ip)
        }
    }

    @Test
    fun noConfigOrNoEndpointsStartsNoSession() {
        // The only progress item is the failure: a missing config gives NoAppConfigFailure, and a
        // default AppConfig, which has no endpoints, gives NoEndpointsConfiguredFailure.
        run(null, Endpoints(mutableListOf(), Result.success(emptyList())))
        assertTrue(lastProgress.single().exceptionOrNull() is NoAppConfigFailure)
        run(AppConfig(), Endpoints(mutableListOf(), Result.success(emptyList())))
        assertTrue(lastProgress.single().exceptionOrNull() is NoEndpointsConfiguredFailure)
    }
}
