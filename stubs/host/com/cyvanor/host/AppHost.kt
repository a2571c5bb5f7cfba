// The start command's host (README): Robolectric starts MainActivity through the manifest's
// Application (on a tall phone screen, so that a whole session fits), with the stand-ins of this
// folder running and the MDM stand-in serving a config of
// local endpoints. It waits out the splash, shows the Session screen, runs a session, opens Info,
// sends the MDM's config-changed broadcast (a background session follows), and prints the text on screen after each step, with a PNG of each screen under target/screens.
// Run it with: mvn -B test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false
package com.cyvanor.host

import android.Manifest
import android.content.Intent
import android.os.Looper
import androidx.work.WorkInfo
import androidx.work.WorkManager
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import com.cyvanor.cloudservices.data.receivers.ConfigChangedReceiver
import com.cyvanor.cloudservices.presentation.activities.MainActivity
import com.cyvanor.cloudservices.presentation.activities.MainViewModel
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w411dp-h2600dp")
class AppHost {
    private val endpoints = LocalEndpoints()
    private val collector = OtlpCollector()
    private val compose = createAndroidComposeRule<MainActivity>()
    private var screen = 0

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            val app = Device.boot(MdmStandIn(mapOf(PACKAGE to endpoints.allProtocolsConfig())))
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        }

        override fun after() {
            endpoints.close()
            collector.close()
        }
    }).around(compose)

    @Test
    fun start() {
        val splash = compose.activity.getViewModel<MainViewModel>().splashLoading
        compose.waitUntil(10_000) { !splash.value }
        show("session")

        compose.onNodeWithText("Run session").performClick()
        compose.waitUntil(10_000) { exists("Session running") }
        show("session-running")
        compose.waitUntil(120_000) { exists("Run session") }
        compose.waitUntil(30_000) { collector.logs.isNotEmpty() }
        // Expands every card, so each IP row and failure reason is on screen.
        val cards = compose.onAllNodes(hasText(" • ", substring = true))
        for (i in 0 until cards.fetchSemanticsNodes().size) cards[i].performClick()
        show("session-results")
        println("== OTLP collector received:")
        collector.received.forEach { println("${it.path} ${it.body}") }

        compose.onNodeWithText("Info").performClick()
        show("info")

        // The MDM says its config changed: the background worker runs a session at once.
        compose.onNodeWithText("Session").performClick()
        val app = compose.activity.application
        app.sendBroadcast(Intent(ConfigChangedReceiver.ACTION).setPackage(app.packageName))
        compose.waitUntil(120_000) { shadowOf(Looper.getMainLooper()).idle(); collector.logs.size == 2 }
        compose.waitUntil(10_000) { !exists("Session running") }
        show("session-after-config-changed")
        println("== OTLP collector received, second record:")
        println(collector.logs[1])
        val next = WorkManager.getInstance(app).getWorkInfosForUniqueWork("session_periodic").get()
            .single { it.state == WorkInfo.State.ENQUEUED }
        println("== next periodic session enqueued in ${next.initialDelayMillis / 60_000} min")
    }

    private fun exists(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    /** Prints the text on screen and writes a PNG of the window. */
    private fun show(name: String) {
        compose.waitForIdle()
        val lines = mutableListOf<String>()
        fun walk(node: SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { lines += it.text }
            node.children.forEach(::walk)
        }
        walk(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode())
        println("== screen ${++screen}: $name")
        lines.forEach { println("  $it") }

        val view = compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screens/%02d-%s.png".format(screen, name))
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  (${file.absolutePath})")
    }

    companion object {
        const val PACKAGE = "com.cyvanor.cloudservices"
    }
}
