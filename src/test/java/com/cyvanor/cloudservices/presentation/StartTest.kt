/*
 * Boots the app with no MDM and drives MainActivity. One test waits until MainViewModel's splash
 * flag clears, switches between Session and Info, and finally waits until start-up has enqueued
 * the periodic session. Two other tests count the selectable navigation items: two on the default
 * phone size, and three on an 800 dp wide screen, where clicking the first one shows Collapse.
 */
package com.cyvanor.cloudservices.presentation

import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.cyvanor.cloudservices.presentation.activities.MainActivity
import com.cyvanor.cloudservices.presentation.activities.MainViewModel
import org.junit.Assert.assertTrue
import com.cyvanor.cloudservices.support.AppRule
import com.cyvanor.cloudservices.support.startupScheduled
import org.junit.Rule
import org.junit.rules.RuleChain
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import org.koin.androidx.viewmodel.ext.android.getViewModel

/** The app starts through its manifest's Application and navigates between its screens. */
@RunWith(AndroidJUnit4::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class StartTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    /** No MDM on the device, so no config is stored. */
    @get:Rule
    val rules: RuleChain = RuleChain
        .outerRule(AppRule())
        .around(compose)

    @Test
    fun splashThenSessionThenInfoAndBack() {
        val viewModel = compose.activity.getViewModel<MainViewModel>()
        // Read right after launch, so the splash is still up; the wait that follows requires it to
        // clear within 10 seconds.
        assertTrue(viewModel.splashLoading.value)
        compose.waitUntil(10_000) { !viewModel.splashLoading.value }

        compose.onNodeWithText("Run session").assertExists()
        compose.onNodeWithText("Info").performClick()
        compose.onNodeWithText("No configuration stored").assertExists()
        // "Run session" only exists on the Session screen, so its absence shows that Info has
        // replaced it.
        compose.onNodeWithText("Run session").assertDoesNotExist()
        compose.onNodeWithText("Session").performClick()
        compose.onNodeWithText("Run session").assertExists()

        // Polls WorkManager for the unique work named session_periodic, idling the main looper
        // between checks.
        startupScheduled(compose.activity)
    }

    /** Phones get the bar with the two destinations only. */
    @Test
    fun phoneShowsTwoDestinations() {
        compose.onAllNodes(isSelectable()).assertCountEquals(2)
    }

    /** At >= 600 dp the rail adds its expand/collapse item, whose label shows once expanded. */
    @Test
    @Config(qualifiers = "w800dp-h600dp")
    fun tabletRailExpands() {
        compose.onAllNodes(isSelectable()).assertCountEquals(3)
        compose.onNodeWithText("Collapse").assertDoesNotExist()
        // Clicking the first selectable node makes Collapse appear, so that node is the rail's
        // expand item.
        compose.onAllNodes(isSelectable())[0].performClick()
        compose.onNodeWithText("Collapse").assertExists()
    }
}
