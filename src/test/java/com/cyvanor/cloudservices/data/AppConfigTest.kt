package com.cyvanor.cloudservices.data

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.cyvanor.cloudservices.domain.models.AppConfig
import com.cyvanor.cloudservices.domain.models.EndPoint
import com.cyvanor.cloudservices.domain.models.Protocol
import com.cyvanor.cloudservices.domain.models.RequestType
import com.cyvanor.cloudservices.domain.repositories.IAppConfigRepository
import com.cyvanor.cloudservices.domain.usecases.FetchAppConfigUseCase
import com.cyvanor.cloudservices.support.AppRule
import com.cyvanor.cloudservices.support.awaitMain
import com.cyvanor.cloudservices.support.koin
import com.cyvanor.cloudservices.support.startupScheduled
import com.cyvanor.cloudservices.utils.AppConfigFailure
import com.cyvanor.host.AppHost
import com.cyvanor.host.MdmStandIn
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.experimental.LazyApplication

/**
 * Shared with the other test classes, which key their MDM configs by it.
 */
const val PACKAGE = AppHost.PACKAGE

/** The MDM's config reaches DataStore through AppConfigManager, or fails as AppConfigFailure. */
@RunWith(AndroidJUnit4::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class AppConfigTest {
    private val configs = mutableMapOf(PACKAGE to CONFIG)
    private val mdm = MdmStandIn(configs)

    @get:Rule
    val rule = AppRule(mdm)

    private fun fetch(): Result<AppConfig> = awaitMain { koin<FetchAppConfigUseCase>()() }

    /** The start-up fetch stores the config; then the older call, no config and bad JSON. */
    @Test
    fun fetchesParsesAndStores() {
        val repository = koin<IAppConfigRepository>()
        // Waits for the first non-null stored value, written by the start-up fetch; the unknown
        // key "extra" is dropped and endpoint b, whose protocol GOPHER is unknown, is left out.
        assertEquals(EXPECTED, awaitMain { repository.getStored().first { it != null } })
        startupScheduled(rule.app)

        // With no per-package entry the fetch falls back to deviceConfig, so the changed retries
        // value shows which source was read.
        configs.clear()
        mdm.deviceConfig = CONFIG.replace("\"retries\":4", "\"retries\":1")
        assertEquals(1, fetch().getOrThrow().retries)

        mdm.deviceConfig = null
        assertTrue(fetch().exceptionOrNull() is AppConfigFailure)
        configs[PACKAGE] = "{not json"
        assertTrue(fetch().exceptionOrNull() is AppConfigFailure)
        // Both failed fetches left storage alone: it still holds the retries-1 config from the
        // last successful fetch.
        assertEquals(1, awaitMain { repository.getStored().first() }!!.retries)
    }

    companion object {
        const val CONFIG = """{"timeoutMs":2000,"retries":4,"retryDelayMs":500,"intervalMs":7200000,"extra":1,"endpoints":[
            {"id":"a","host":"h.example","protocol":"HTTPS","port":443,"expectedStatusCode":204},
            {"id":"b","host":"h.example","protocol":"GOPHER","port":70}]}"""
        /**
         * 2000 ms becomes 2 seconds and 7200000 ms becomes 2 hours; endpoint a takes the GET and
         * "/" defaults.
         */
        val EXPECTED = AppConfig(2.seconds, 4, 500.milliseconds, 2.hours,
            listOf(EndPoint("a", "h.example", Protocol.HTTPS, RequestType.GET, 443, "/", 204)))
    }
}

/** Without an MDM on the device, binding fails, and so does the fetch. */
@RunWith(AndroidJUnit4::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class AppConfigWithoutMdmTest {
    @get:Rule
    val rule = AppRule()

    @Test
    fun unreachableServiceFails() {
        startupScheduled(rule.app)
        val failure = awaitMain { koin<FetchAppConfigUseCase>()() }.exceptionOrNull()
        assertTrue(failure is AppConfigFailure)
        assertTrue(failure!!.message!!.contains("cannot be found"))
    }
}
