/*
 * Shows the app's navigation back stack in a list/detail layout whose pane count depends on what
 * is on the stack. It looks only at the entries above the most recent ListPane key and allows two
 * side-by-side panes only when a DetailPane is among them. Session and Info are drawn by the entry
 * provider, and back pops the stack. paneEntry registers an entry and tags it as a list or detail
 * pane from its key type.
 */
package com.cyvanor.cloudservices.presentation.navigation

import androidx.compose.material3.adaptive.ExperimentalMaterial3AdaptiveApi
import androidx.compose.material3.adaptive.currentWindowAdaptiveInfo
import androidx.compose.material3.adaptive.layout.calculatePaneScaffoldDirective
import androidx.compose.material3.adaptive.navigation3.ListDetailSceneStrategy
import androidx.compose.material3.adaptive.navigation3.rememberListDetailSceneStrategy
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation3.runtime.EntryProviderScope
import androidx.navigation3.runtime.NavBackStack
import androidx.navigation3.runtime.NavKey
import androidx.navigation3.runtime.entryProvider

@OptIn(ExperimentalMaterial3AdaptiveApi::class)
@Composable
fun NavDisplay(
    backStack: NavBackStack<NavKey>,
    modifier: Modifier = Modifier,
) {
    // Entries stacked on top of the last list pane
    val paneBackStack = backStack.takeLastWhile { it !is ListPane }
    // If no ListPane is on the stack, takeLastWhile returns the whole stack, so a DetailPane
    // anywhere in it counts.
    val isDetailPane = paneBackStack.any { it is DetailPane }

    val scaffoldDirective = calculatePaneScaffoldDirective(currentWindowAdaptiveInfo())
    // With no detail pane, one partition makes the single screen fill the window; otherwise the
    // window's own count is capped at two, so 3 becomes 2 and 1 stays 1.
    val paneDirective = if (isDetailPane.not()) {
        scaffoldDirective.copy(maxHorizontalPartitions = 1)
    } else {
        scaffoldDirective.copy(
            maxHorizontalPartitions = scaffoldDirective.maxHorizontalPartitions.coerceAtMost(2)
        )
    }
    val sceneStrategy = rememberListDetailSceneStrategy<NavKey>(directive = paneDirective)
    // removeLastOrNull does nothing on an empty stack instead of throwing, and the trailing Unit
    // stops the lambda from returning the removed key.
    val onBack = { backStack.removeLastOrNull(); Unit }

    androidx.navigation3.ui.NavDisplay(
        backStack = backStack,
        modifier = modifier,
        onBack = onBack,
        sceneStrategies = listOf(sceneStrategy),
        entryProvider = entryProvider {
            entry<NavigationScreen.Session> {
                ComposableSingletonsNavDisplay.sessionEntry(it)
            }
            entry<NavigationScreen.Info> {
                ComposableSingletonsNavDisplay.infoEntry(it)
            }
        }
    )
}

// Registers an entry whose list/detail pane metadata is derived from the key type
@OptIn(ExperimentalMaterial3AdaptiveApi::class)
private inline fun <reified K : Pane> EntryProviderScope<NavKey>.paneEntry(
    noinline clazzContentKey: (K) -> Any = { it.toString() },
    metadata: Map<String, Any> = emptyMap(),
    noinline content: @Composable (K) -> Unit
) {
    addEntryProvider(
        clazz = K::class,
        clazzContentKey = clazzContentKey,
        metadata = when {
            // Detail is checked first, so a key that is both DetailPane and ListPane gets detail
            // metadata; caller metadata is added afterwards and replaces any equal keys.
            DetailPane::class.java.isAssignableFrom(K::class.java) -> ListDetailSceneStrategy.detailPane()
            ListPane::class.java.isAssignableFrom(K::class.java) -> ListDetailSceneStrategy.listPane()
            else -> emptyMap()
        } + metadata,
        content = content,
    )
}
