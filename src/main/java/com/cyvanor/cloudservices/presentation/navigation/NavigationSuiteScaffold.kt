/*
 * Builds the app's root screen: an adaptive navigation suite (bar, rail or none, chosen from the
 * window size and the current destination) around a Material Scaffold whose content shows the
 * navigation back stack. Three composition locals share state with descendants: one snackbar host
 * state, a map of anchor rectangles, and the root layout coordinates. The Scaffold writes its own
 * coordinates after each layout pass. The snackbar reads those coordinates and the anchor
 * rectangles through lambdas, so it stays clear of the regions descendants register. Reading any
 * of these locals outside this scaffold's provider throws.
 */
package com.cyvanor.cloudservices.presentation.navigation

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.exclude
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.MenuOpen
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.adaptive.currentWindowAdaptiveInfo
import androidx.compose.material3.adaptive.navigationsuite.NavigationSuiteScaffold as AdaptiveNavigationSuiteScaffold
import androidx.compose.material3.adaptive.navigationsuite.NavigationSuiteScaffoldDefaults
import androidx.compose.material3.adaptive.navigationsuite.NavigationSuiteScope
import androidx.compose.material3.adaptive.navigationsuite.NavigationSuiteType
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.stringResource
import androidx.navigation3.runtime.rememberNavBackStack

import com.cyvanor.cloudservices.R

/**
 * The default throws, so a read outside NavigationSuiteScaffold fails at once instead of silently
 * creating a second, unshown host.
 */
val LocalSnackbarHostState = compositionLocalOf<SnackbarHostState> {
    throw IllegalStateException("SnackbarHostState state should be initialized at runtime")
}

/**
 * This is a snapshot-state map, so readers observe entries that descendants add or remove. The
 * keys are whatever the caller chooses, and reusing a key replaces its rectangle.
 */
val LocalAnchorsForSnackbar = compositionLocalOf<SnapshotStateMap<Any, Rect>> {
    throw IllegalStateException("AnchorsForSnackbar state not initialized")
}

/**
 * The coordinates sit in a MutableState so the Scaffold can overwrite them after layout without
 * providing the local again. They are null until the first layout pass.
 */
val LocalRootLayoutCoordinates = compositionLocalOf<MutableState<LayoutCoordinates?>> {
    throw IllegalStateException("Root coordinates not provided")
}

/**
 * Main scaffold containing the navigation logic and the Snackbar anchoring system.
 */
@Composable
fun NavigationSuiteScaffold() {
    // The stack starts with Session as its only entry. Its last entry is the shown destination,
    // which is null only if the stack is empty.
    val backStack = rememberNavBackStack(NavigationScreen.Session)
    val currentDestination = backStack.lastOrNull()

    val navigationItems =
        remember { listOf(NavigationScreen.Session, NavigationScreen.Info) }
    val snackbarHostState = remember { SnackbarHostState() }
    val anchors = remember { mutableStateMapOf<Any, Rect>() }
    val rootCoordinatesState = remember { mutableStateOf<LayoutCoordinates?>(null) }

    CompositionLocalProvider(
        LocalSnackbarHostState provides snackbarHostState,
        LocalAnchorsForSnackbar provides anchors,
        LocalRootLayoutCoordinates provides rootCoordinatesState
    ) {
        val adaptiveInfo = currentWindowAdaptiveInfo()

        // True when the window width reaches the 600 breakpoint, which this code treats as tablet
        // mode and uses to decide whether the rail toggle appears and whether the suite can be
        // hidden.
        val isTablet = adaptiveInfo.windowSizeClass.isWidthAtLeastBreakpoint(600)
        var isNavigationRailExpanded by remember { mutableStateOf(false) }

        // logic to force the type of scaffold depending on the tablet mode or not
        val layoutType = if (currentDestination !in navigationItems && !isTablet) {
            // For example, on a phone with a destination other than Session or Info on top, no
            // navigation UI is shown. A tablet always keeps its default suite.
            NavigationSuiteType.None
        } else {
            NavigationSuiteScaffoldDefaults.navigationSuiteType(adaptiveInfo).let {
                // Only the collapsed wide rail is promoted to expanded. Other default types, such
                // as a bottom bar, ignore the toggle flag.
                if (it == NavigationSuiteType.WideNavigationRailCollapsed && isNavigationRailExpanded)
                    NavigationSuiteType.WideNavigationRailExpanded
                else
                    it
            }
        }

        val navigationContent: NavigationSuiteScope.() -> Unit = remember(isTablet, navigationItems, currentDestination, backStack) {
            {
                // The toggle is an extra item that only tablets get. It is never selected, so it
                // is never highlighted as a destination.
                if (isTablet) {
                    item(
                        selected = false,
                        onClick = { isNavigationRailExpanded = !isNavigationRailExpanded },
                        icon = {
                            Icon(
                                if (isNavigationRailExpanded) Icons.AutoMirrored.Filled.MenuOpen else Icons.Default.Menu,
                                null
                            )
                        },
                        label = { if (isNavigationRailExpanded) Text(stringResource(R.string.collapse)) }
                    )
                }

                navigationItems.forEach { screen ->
                    item(
                        selected = currentDestination == screen,
                        onClick = {
                            if (currentDestination != screen) {
                                // Clearing before adding keeps the stack at a single top-level
                                // entry. Switching tabs therefore drops any screens pushed on top,
                                // leaving no earlier entry to go back to.
                                backStack.clear()
                                backStack.add(screen)
                            }
                        },
                        icon = { Icon(screen.icon(), null) },
                        label = { Text(stringResource(screen.titleResId())) }
                    )
                }
            }
        }

        AdaptiveNavigationSuiteScaffold(
            navigationSuiteItems = navigationContent,
            layoutType = layoutType
        ) {
            // The modifier refreshes the root coordinates each time the Scaffold's global position
            // changes. The snackbar gets the safe-drawing insets minus the IME, so the keyboard
            // adds no padding to it. The anchor helper receives lambdas, so coordinates and
            // anchors are read when it calls them, not captured at composition. Zero
            // contentWindowInsets makes the content padding cover only the Scaffold's own slots.
            Scaffold(
                modifier = Modifier.onGloballyPositioned { rootCoordinatesState.value = it },
                snackbarHost = {
                    SnackbarHost(
                        hostState = LocalSnackbarHostState.current,
                        modifier = Modifier.windowInsetsPadding(
                            WindowInsets.safeDrawing.exclude(WindowInsets.ime)
                        )
                    ) { data ->
                        Snackbar(
                            modifier =
                                Modifier.bottomPaddingAnchor(
                                    { rootCoordinatesState.value },
                                    { anchors.values.toList() }
                                ),
                            snackbarData = data
                        )
                    }
                },
                contentWindowInsets = WindowInsets(0, 0, 0, 0)
            ) { padding ->
                NavDisplay(
                    backStack = backStack,
                    modifier = Modifier.padding(padding)
                )
            }
        }
    }
}
