/*
 * Saves one endpoint result per failure reason, plus one with no reason, under a single session in
 * Room. It reads them back through both the one-shot query and the observed query. It then saves a
 * result under a session uuid that does not exist and expects DatabaseFailure.
 */
package com.cyvanor.cloudservices.data

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.cyvanor.cloudservices.domain.models.EndPointSessionResult
import com.cyvanor.cloudservices.domain.models.Protocol
import com.cyvanor.cloudservices.domain.models.SessionFailureReason
import com.cyvanor.cloudservices.domain.repositories.IEndPointSessionRepository
import com.cyvanor.cloudservices.domain.repositories.ISessionRepository
import com.cyvanor.cloudservices.support.AppRule
import com.cyvanor.cloudservices.support.awaitMain
import com.cyvanor.cloudservices.support.koin
import com.cyvanor.cloudservices.utils.DatabaseFailure
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.experimental.LazyApplication

/** Every failure reason, and its absence, survives the round trip through Room, oldest result first. */
@RunWith(AndroidJUnit4::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class ResultPersistenceTest {
    @get:Rule
    val rule = AppRule()

    @Test
    fun reasonsRoundTripAndResultsNeedTheirSession() {
        val sessions = koin<ISessionRepository>()
        val results = koin<IEndPointSessionRepository>()
        val reasons = listOf(null, SessionFailureReason.Unknown, SessionFailureReason.UnexpectedStatusCode(200, 503),
            SessionFailureReason.DnsResolution, SessionFailureReason.PortUnreachable, SessionFailureReason.Connection,
            SessionFailureReason.AllAttemptsFailed(3), SessionFailureReason.UnexpectedNtpMode(5))
        // Row i gets ip 192.0.2.i, a protocol cycling through Protocol.entries, port 80+i, and
        // timestamp 1000 - i, so each later row is older; e.g. row 2 has port 82 and timestamp
        // 998. A row has success and a 12 ms latency only when its reason is null, and status 503
        // only at i = 2.
        val saved = reasons.mapIndexed { i, reason ->
            EndPointSessionResult("s1", "e$i", "h", "192.0.2.$i", Protocol.entries[i % Protocol.entries.size], 80 + i,
                reason == null, if (reason == null) 12.milliseconds else null, if (i == 2) 503 else null,
                reason?.let { "failed" }, reason, 1_000L - i)
        }
        val read = awaitMain {
            // The session row must exist first, since results refer to it by foreign key.
            sessions.create("s1", 1L).getOrThrow()
            saved.forEach { results.save(it).getOrThrow() }
            results.getBySessionUuid("s1").getOrThrow()
        }
        // Saved newest first, read back oldest first.
        assertEquals(saved.reversed(), read)
        // The observed flow's first emission has the same oldest-first order.
        assertEquals(saved.reversed(), awaitMain { results.observeBySessionUuid("s1").first() })
        // The foreign key refuses a result whose session does not exist.
        val orphan = awaitMain { results.save(saved[0].copy(sessionUuid = "missing")) }
        assertTrue(orphan.exceptionOrNull() is DatabaseFailure)
    }
}
