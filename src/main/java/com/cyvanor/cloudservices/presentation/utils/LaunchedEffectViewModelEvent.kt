/*
 * Turns UI state into one-shot Compose side effects. The navigation helper watches a state reader,
 * navigates when the predicate matches while the lifecycle is at least STARTED, then reports
 * completion. The message helper shows each new message value, then acknowledges it.
 */
package com.cyvanor.cloudservices.presentation.utils

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.lifecycle.ViewModel
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.flowWithLifecycle
import kotlinx.coroutines.flow.filter

@Composable
fun <T> LaunchedEffectNavigationEvent(
    viewModel: ViewModel,
    navigationUiState: () -> T,
    triggerWhen: (T) -> Boolean,
    onNavigate: (T) -> Unit,
    onNavigationDone: () -> Unit
) {
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Lets the long-running effect call the newest onNavigate without restarting collection.
    val currentOnTriggered by rememberUpdatedState(onNavigate)
    LaunchedEffect(viewModel, lifecycle) { // Trigger the effect if the ViewModel or Lifecycle change
        snapshotFlow(navigationUiState)
            .filter(triggerWhen)
            .flowWithLifecycle(lifecycle)
            .collect {
                currentOnTriggered(it)
                // snapshotFlow re-emits only when the value read changes, so an unchanged matching
                // state navigates once.
                onNavigationDone()
            }
    }
}

@Composable
fun <T>LaunchedEffectTransientMessage(
    transientMessageUiState: T,
    showTransientMessage: suspend (T) -> Unit,
    onTransientMessageShown: () -> Unit
) {
    // A new message value cancels any display in progress and restarts; an equal value does not
    // rerun it.
    LaunchedEffect(transientMessageUiState) {
        showTransientMessage(transientMessageUiState)
        // Reached only if showing finished without being cancelled.
        onTransientMessageShown()
    }
}
