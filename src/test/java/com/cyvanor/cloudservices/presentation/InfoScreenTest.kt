package com.cyvanor.cloudservices.presentation

import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.datastore.dataStoreFile
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.cyvanor.cloudservices.data.AppConfigTest
import com.cyvanor.cloudservices.data.PACKAGE
import com.cyvanor.cloudservices.presentation.activities.MainActivity
import com.cyvanor.cloudservices.support.AppRule
import com.cyvanor.host.MdmStandIn
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.annotation.experimental.LazyApplication

/** The Info screen shows the config the MDM handed over. */
@RunWith(AndroidJUnit4::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class InfoScreenTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(AppRule(MdmStandIn(mapOf(PACKAGE to AppConfigTest.CONFIG)))).around(compose)

    @Test
    fun showsTheStoredConfig() {
        compose.onNodeWithText("Info").performClick()
        // Waits for the host and port text, which appears only once the config is stored and read
        // back; the other values are then checked without waiting.
        compose.waitUntil(10_000) { compose.onAllNodes(androidx.compose.ui.test.hasText("h.example:443")).fetchSemanticsNodes().isNotEmpty() }
        // Each text must match a whole node exactly, such as "HTTPS GET".
        for (text in listOf("2s", "4", "500ms", "2h", "a", "HTTPS GET")) compose.onNodeWithText(text).assertExists()
    }
}

/** A stored config that cannot be read shows the error text. */
@RunWith(AndroidJUnit4::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class InfoScreenUnreadableTest {
    private val app = AppRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(app)
        .around(object : ExternalResource() {
            // Runs after AppRule has booted the app and before the activity starts; mkdirs creates
            // the DataStore folder first, and the written text is not valid JSON.
            override fun before() = app.app.dataStoreFile("stored_data.json").run { parentFile!!.mkdirs(); writeText("{broken") }
        })
        .around(compose)

    @Test
    fun showsTheError() {
        compose.onNodeWithText("Info").performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(androidx.compose.ui.test.hasText("Unable to read stream")).fetchSemanticsNodes().isNotEmpty() }
    }
}
