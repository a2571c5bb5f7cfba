/*
 * Renders the session screen: SessionScreen takes SessionViewModel from Koin, collects its uiState
 * flow as Compose state and passes it, with the view model's onRunSession callback, to the
 * stateless SessionScreenContent. That content shows RunningSessionLayout while a session runs,
 * and otherwise a header plus a scrolling list of endpoint results. Because the content takes only
 * plain state and a lambda, the previews below can drive it with built states and no view model.
 */
package com.cyvanor.cloudservices.presentation.components.session

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.cyvanor.cloudservices.presentation.theme.MainTheme
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun SessionScreen() {
    val model = koinViewModel<SessionViewModel>()
    // collectAsState reads uiState on every emission, so each new state from the view model
    // recomposes the screen.
    val state by model.uiState.collectAsState()

    SessionScreenContent(
        state = state,
        onRunSession = model::onRunSession
    )
}

@Composable
internal fun SessionScreenContent(
    state: SessionUiState,
    onRunSession: () -> Unit
) {
    // isRunning alone picks the layout, so the results layout and its run button are hidden while
    // a session is in progress.
    if (state.isRunning) {
        RunningSessionLayout(state)
    } else {
        ResultsLayout(state, onRunSession)
    }
}

@Composable
private fun ResultsLayout(
    state: SessionUiState,
    onRunSession: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The run action is enabled only when appConfigStatus is DEFINED; with NOT_DEFINED or
        // NO_ENDPOINTS the header still shows but cannot start a session.
        SessionHeader(
            sessionInfo = state.sessionInfo,
            nextScheduledAt = state.nextScheduledAt,
            endPointResults = state.endPointResults,
            onRunSession = onRunSession,
            modifier = Modifier
                .padding(start = 16.dp, top = 16.dp, end = 16.dp),
            isRunEnabled = state.appConfigStatus == AppConfigStatus.DEFINED
        )

        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(4.dp),
            contentPadding = PaddingValues(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // With no results, a single placeholder item is chosen by config status, and the when
            // covers all three statuses it names.
            if (state.endPointResults.isEmpty()) {
                item {
                    when (state.appConfigStatus) {
                        AppConfigStatus.NOT_DEFINED -> NoAppConfigDefinedState()
                        AppConfigStatus.NO_ENDPOINTS -> NoEndpointsConfiguredState()
                        AppConfigStatus.DEFINED -> EmptyState()
                    }
                }
            } else {
                // Cards always get isRunning = false here because this layout is only reached when
                // isRunning is false.
                items(state.endPointResults) { endPointResultItem ->
                    EndPointResultCard(
                        item = endPointResultItem,
                        isRunning = false
                    )
                }
            }
        }
    }
}

@Preview(name = "Empty", showBackground = true, showSystemUi = true)
@Composable
private fun SessionScreenContentEmptyPreview() {
    MainTheme {
        // An empty result list sends the layout down the placeholder branch.
        SessionScreenContent(
            state = buildSessionUiState(emptyList()),
            onRunSession = {}
        )
    }
}

@Preview(name = "Results", showBackground = true, showSystemUi = true)
@Composable
private fun SessionScreenContentResultsPreview() {
    MainTheme {
        // Sample results exercise the card list branch instead.
        SessionScreenContent(
            state = buildSessionUiState(sampleEndPointResults()),
            onRunSession = {}
        )
    }
}
