package com.cyvanor.cloudservices.data

import android.content.Intent
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.cyvanor.cloudservices.data.receivers.ConfigChangedReceiver
import com.cyvanor.cloudservices.domain.repositories.ISessionRepository
import com.cyvanor.cloudservices.support.AppRule
import com.cyvanor.cloudservices.support.awaitMain
import com.cyvanor.cloudservices.support.koin
import com.cyvanor.cloudservices.support.waitFor
import com.cyvanor.host.LocalEndpoints
import com.cyvanor.host.MdmStandIn
import com.cyvanor.host.OtlpCollector
import com.cyvanor.cloudservices.data.workers.SessionScheduler
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.minutes
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.experimental.LazyApplication

/** The config-changed broadcast runs a session in the background and schedules the next. */
@RunWith(AndroidJUnit4::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class BackgroundSessionTest {
    private val endpoints = LocalEndpoints()
    private val collector = OtlpCollector()
    private val configs = mutableMapOf<String, String>()

    @get:Rule
    val rule = AppRule(MdmStandIn(configs))

    @After
    fun close() {
        endpoints.close()
        collector.close()
    }

    private val work get() = WorkManager.getInstance(rule.app)

    private fun periodic(): WorkInfo? = work.getWorkInfosForUniqueWork("session_periodic").get()
        .singleOrNull { it.state == WorkInfo.State.ENQUEUED }

    /** Sends the broadcast and waits until the immediate run has rescheduled the periodic one. */
    private fun configChanged(): WorkInfo {
        val before = periodic()!!.id
        rule.app.sendBroadcast(Intent(ConfigChangedReceiver.ACTION).setPackage(rule.app.packageName))
        waitFor {
            periodic()?.id.let { it != null && it != before } &&
                work.getWorkInfosForUniqueWork("session_immediate").get().last().state == WorkInfo.State.SUCCEEDED
        }
        return periodic()!!
    }

    @Test
    fun broadcastRunsASessionAndReschedules() {
        // No config at start: the periodic run waits the default interval.
        waitFor { periodic() != null }
        assertEquals(24.hours.inWholeMilliseconds, periodic()!!.initialDelayMillis)
        // KEEP: asking again leaves the pending run as it is.
        val pending = periodic()!!.id
        SessionScheduler.scheduleIfNeeded(rule.app, 5.minutes)
        assertEquals(pending, periodic()!!.id)
        // Any other action is ignored by the receiver the app registers.
        shadowOf(rule.app).registeredReceivers.map { it.broadcastReceiver }
            .filterIsInstance<ConfigChangedReceiver>().single().onReceive(rule.app, Intent("some.other.ACTION"))
        assertTrue(work.getWorkInfosForUniqueWork("session_immediate").get().isEmpty())

        // Still no config: no session, but the next run is chained anyway.
        assertEquals(24.hours.inWholeMilliseconds, configChanged().initialDelayMillis)
        val sessions = koin<ISessionRepository>()
        assertNull(awaitMain { sessions.getLast() }.getOrThrow())

        // The MDM now has a config: the run stores a session, reports it and uses its interval.
        configs[PACKAGE] = endpoints.configJson(endpoints.endpoint("tcp", "TCP", endpoints.tcp))
        assertEquals(1.hours.inWholeMilliseconds, configChanged().initialDelayMillis)
        val session = awaitMain { sessions.getLast() }.getOrThrow()!!
        assertEquals(true, session.sentToServer)
        assertEquals(1, collector.logs.size)
    }
}
