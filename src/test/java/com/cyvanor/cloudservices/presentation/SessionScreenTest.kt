/*
 * Walks the Session screen through three empty states by saving configs straight to the config
 * repository, then runs a session from its button and checks the result cards. Every screen check
 * goes through shows, which polls the semantics tree for up to 20 seconds because saves and runs
 * reach the screen asynchronously. The tall qualifier gives the screen room for all three cards.
 */
package com.cyvanor.cloudservices.presentation

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.cyvanor.cloudservices.domain.models.AppConfig
import com.cyvanor.cloudservices.domain.models.EndPoint
import com.cyvanor.cloudservices.domain.models.Protocol
import com.cyvanor.cloudservices.domain.models.RequestType
import com.cyvanor.cloudservices.domain.repositories.IAppConfigRepository
import com.cyvanor.cloudservices.presentation.activities.MainActivity
import com.cyvanor.cloudservices.support.AppRule
import com.cyvanor.cloudservices.support.awaitMain
import com.cyvanor.cloudservices.support.koin
import com.cyvanor.host.LocalEndpoints
import kotlin.time.Duration.Companion.milliseconds
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication

/** The Session screen's empty states, then a stored session's cards. */
@RunWith(AndroidJUnit4::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w411dp-h1600dp")
class SessionScreenTest {
    private val endpoints = LocalEndpoints()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(AppRule()).around(compose)

    @After
    fun close() = endpoints.close()

    /**
     * Polls instead of asserting once; with substring set, a text such as "Duration: " matches a
     * node whose text only contains it.
     */
    private fun shows(text: String, substring: Boolean = false) =
        compose.waitUntil(20_000) { compose.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Saves on a background coroutine while the main looper keeps running; getOrThrow fails the
     * test if the save fails.
     */
    private fun store(config: AppConfig) = awaitMain { koin<IAppConfigRepository>().save(config).getOrThrow() }

    @Test
    fun emptyStatesThenResults() {
        shows("No configuration")
        compose.onNodeWithText("Run session").assertIsNotEnabled()

        // A config without endpoints moves the screen from "No configuration" to "No endpoints",
        // and Run stays disabled in both states.
        store(AppConfig())
        shows("No endpoints")
        compose.onNodeWithText("Run session").assertIsNotEnabled()

        // An accepting TCP port, a closed UDP port and the name dual.test, with a 1 s timeout and
        // one retry.
        store(AppConfig(timeout = 1_000.milliseconds, retries = 1, endpoints = listOf(
            EndPoint("up", "127.0.0.1", Protocol.TCP, RequestType.GET, endpoints.tcp),
            EndPoint("down", "127.0.0.1", Protocol.UDP, RequestType.GET, endpoints.udpClosed),
            EndPoint("dual", "dual.test", Protocol.TCP, RequestType.GET, endpoints.tcp))))
        // With endpoints but no session yet, the results are empty and Run is enabled.
        shows("No results")
        compose.onNodeWithText("No session yet").assertExists()
        compose.onNodeWithText("Run session").assertIsEnabled().performClick()

        shows("Duration: ", substring = true)
        // Each card is found by its "name • " prefix and clicked to expand it, which brings its IP
        // rows and reasons on screen.
        for (card in listOf("up • ", "down • ", "dual • ")) compose.onNode(hasText(card, substring = true)).performClick()
        // The grades and reasons shown by the expanded cards; the last text is the IPv6 loopback
        // address written out in full.
        for (text in listOf("OK", "KO", "WARN", "Port unreachable", "Connection failed", "0:0:0:0:0:0:0:1")) shows(text)
        compose.onNode(hasText("Next run: ", substring = true)).assertExists()
    }
}
