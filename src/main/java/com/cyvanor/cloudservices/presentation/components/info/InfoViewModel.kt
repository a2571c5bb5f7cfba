/*
 * Maps each Result from the config use case into InfoUiState: success converts the domain config
 * and endpoints into display items, and failure keeps only the error message.
 */
package com.cyvanor.cloudservices.presentation.components.info

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyvanor.cloudservices.domain.models.AppConfig
import com.cyvanor.cloudservices.domain.models.EndPoint
import com.cyvanor.cloudservices.domain.usecases.GetAppConfigUseCase
import kotlin.time.Duration
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

class InfoViewModel(
    private val getAppConfigUseCase: GetAppConfigUseCase,
) : ViewModel() {

    /**
     * Starts from an empty InfoUiState and keeps the upstream alive for 5 seconds after the last
     * collector leaves, so a quick resubscribe reuses it.
     */
    val uiState: StateFlow<InfoUiState> = getAppConfigUseCase()
        .map { result ->
            result.fold(
                onSuccess = { config -> InfoUiState(config = config?.toUiItem()) },
                onFailure = { error -> InfoUiState(error = error.message) },
            )
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), InfoUiState())
}

// ── Mappers ──────────────────────────────────────────────────

private fun AppConfig.toUiItem() = AppConfigUiItem(
    timeoutDisplay = timeout.toDisplayString(),
    retriesDisplay = retries.toString(),
    retryDelayDisplay = retryDelay.toDisplayString(),
    intervalDisplay = interval.toDisplayString(),
    endpoints = endpoints.map { it.toUiItem() },
)

private fun EndPoint.toUiItem() = EndPointUiItem(
    id = id,
    host = host,
    port = port,
    protocol = protocol,
    requestType = requestType,
)

/**
 * Picks the largest unit with a whole value of at least one and drops the remainder, so 90 minutes
 * gives "1h", 45 seconds gives "45s" and 500 milliseconds gives "500ms".
 */
private fun Duration.toDisplayString(): String = when {
    inWholeHours >= 1 -> "${inWholeHours}h"
    inWholeMinutes >= 1 -> "${inWholeMinutes}m"
    inWholeSeconds >= 1 -> "${inWholeSeconds}s"
    else -> "${inWholeMilliseconds}ms"
}
