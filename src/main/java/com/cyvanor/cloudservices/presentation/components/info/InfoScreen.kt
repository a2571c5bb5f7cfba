/*
 * Resolves InfoViewModel through Koin, collects its uiState as Compose state and passes each
 * InfoUiState to InfoScreenContent; the preview renders the same screen inside MainTheme.
 */
package com.cyvanor.cloudservices.presentation.components.info

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.tooling.preview.Preview
import com.cyvanor.cloudservices.presentation.theme.MainTheme
import org.koin.compose.viewmodel.koinViewModel

@Composable
@Suppress("FunctionName")
fun InfoScreen() {
    val model = koinViewModel<InfoViewModel>()
    // The first frame shows the empty initial InfoUiState from stateIn until the config result
    // arrives.
    val state by model.uiState.collectAsState()
    InfoScreenContent(state)
}

@Preview
@Suppress("FunctionName")
@Composable
private fun InfoScreenPreview() {
    MainTheme {
        InfoScreen()
    }
}
