package com.cyvanor.cloudservices.domain

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.cyvanor.cloudservices.data.PACKAGE
import com.cyvanor.cloudservices.domain.models.SessionFailureReason
import com.cyvanor.cloudservices.domain.models.SessionProgress
import com.cyvanor.cloudservices.domain.repositories.IAppConfigRepository
import com.cyvanor.cloudservices.domain.repositories.IEndPointSessionRepository
import com.cyvanor.cloudservices.domain.repositories.ISessionRepository
import com.cyvanor.cloudservices.domain.usecases.RunSessionUseCase
import com.cyvanor.cloudservices.presentation.components.session.SessionViewModel
import com.cyvanor.cloudservices.support.AppRule
import com.cyvanor.cloudservices.support.awaitMain
import com.cyvanor.cloudservices.support.koin
import com.cyvanor.cloudservices.support.waitFor
import com.cyvanor.cloudservices.utils.IDispatchersProvider
import com.cyvanor.host.LocalEndpoints
import com.cyvanor.host.MdmStandIn
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.toList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.experimental.LazyApplication

/**
 * A session over local endpoints of every protocol, read back from the real database; a second
 * tap on Run while the first run is starting is ignored.
 */
@RunWith(AndroidJUnit4::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class RunSessionTest {
    private val endpoints = LocalEndpoints()

    @get:Rule
    val rule = AppRule(MdmStandIn(mapOf(PACKAGE to endpoints.allProtocolsConfig())))

    @After
    fun close() = endpoints.close()

    @Test
    fun everyProtocolIsCheckedAndStoredOncePerRun() {
        // Blocks until the app has stored the MDM's config, so the session below runs with those
        // endpoints.
        awaitMain { koin<IAppConfigRepository>().getStored().first { it != null } }
        // Collects every progress item of one run; getOrThrow fails the test on the first error
        // item.
        val progress = awaitMain { koin<RunSessionUseCase>()().toList() }.map { it.getOrThrow() }
        val session = (progress.first() as SessionProgress.SessionStarted).session
        assertNotNull((progress.last() as SessionProgress.SessionCompleted).session.endedAt)
        // One recorded result per entry in the reasons map below: eight with a null reason and
        // four with a failure reason, 12 in all.
        assertEquals(12, progress.count { it is SessionProgress.ResultRecorded })

        // Keyed by endpointId, so the map comparisons below match results by endpoint, whatever
        // order the rows come back in.
        val results = awaitMain { koin<IEndPointSessionRepository>().getBySessionUuid(session.uuid) }
            .getOrThrow().associateBy { it.endpointId }
        val reasons = mapOf(
            "web" to null, "web-post" to null, "secure-web" to null, "mtls" to null, "time" to null,
            "udp" to null, "tcp" to null, "tls" to null,
            "web-missing" to SessionFailureReason.UnexpectedStatusCode(200, 404),
            "time-wrong-mode" to SessionFailureReason.UnexpectedNtpMode(3),
            "udp-closed" to SessionFailureReason.PortUnreachable,
            "unknown-host" to SessionFailureReason.DnsResolution,
        )
        assertEquals(reasons, results.mapValues { it.value.errorReason })
        // Success must be true exactly where the reason is null; for example, web-missing carries
        // UnexpectedStatusCode(200, 404), so its success is false.
        assertEquals(reasons.mapValues { it.value == null }, results.mapValues { it.value.success })
        assertEquals(200, results.getValue("web-post").httpStatusCode)
        // A host that cannot be resolved is stored with its host name in the ip field.
        assertEquals("no-such-host.invalid", results.getValue("unknown-host").ip)

        // Run tapped twice before the first run starts (the view model's thread is held until
        // both taps are in): one more session, not two.
        fun pending() = awaitMain { koin<ISessionRepository>().getPendingSend() }.getOrThrow().size
        // Taken before the view model runs, so the check below only counts what these taps add.
        val before = pending()
        val gate = CountDownLatch(1)
        // The first task on the single thread waits on the gate, so every coroutine dispatched to
        // io queues behind it until countDown.
        val thread = Executors.newSingleThreadExecutor().apply { execute { gate.await() } }.asCoroutineDispatcher()
        // Delegates every dispatcher to the app's provider except io.
        val dispatchers = object : IDispatchersProvider by koin<IDispatchersProvider>() {
            override val io: CoroutineDispatcher get() = thread
        }
        // The four dependencies come from the app's Koin graph, each resolved by its parameter
        // type.
        val viewModel = SessionViewModel(koin(), koin(), koin(), koin(), dispatchers)
        viewModel.onRunSession()
        viewModel.onRunSession()
        gate.countDown()
        // Both conditions must hold: a session with endedAt set and isRunning false.
        waitFor { viewModel.uiState.value.run { sessionInfo?.endedAt != null && !isRunning } }
        assertEquals(before + 1, pending())
    }
}
