/*
 * Drives the session screen by merging the latest stored session and its results, the app
 * configuration and a local running flag into one SessionUiState stream. The init block collects
 * that merged flow on the IO dispatcher for the ViewModel's lifetime and rebuilds the state
 * through buildUiState on every emission. onRunSession raises the flag, waits for the run flow to
 * finish, sends pending sessions, then lowers the flag, and each flag change rebuilds the state.
 * Only the session flow's error reaches the UI; a failed config load appears as an undefined
 * config.
 */
package com.cyvanor.cloudservices.presentation.components.session

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.cyvanor.cloudservices.domain.models.AppConfig
import com.cyvanor.cloudservices.domain.models.SessionWithResults
import com.cyvanor.cloudservices.domain.usecases.GetAppConfigUseCase
import com.cyvanor.cloudservices.domain.usecases.GetLastSessionWithResultsUseCase
import com.cyvanor.cloudservices.domain.usecases.RunSessionUseCase
import com.cyvanor.cloudservices.domain.usecases.SendPendingSessionsToServerUseCase
import com.cyvanor.cloudservices.utils.IDispatchersProvider

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

import timber.log.Timber

class SessionViewModel(
    private val getLastSessionWithResultsUseCase: GetLastSessionWithResultsUseCase,
    private val getAppConfigUseCase: GetAppConfigUseCase,
    private val runSessionUseCase: RunSessionUseCase,
    private val sendPendingSessionsToServerUseCase: SendPendingSessionsToServerUseCase,
    private val dispatchersProvider: IDispatchersProvider,
) : ViewModel() {

    /**
     * Written only by the collector in init and exposed read-only through uiState.
     */
    private val _uiState = MutableStateFlow(SessionUiState())
    val uiState: StateFlow<SessionUiState> = _uiState.asStateFlow()

    /**
     * Blocks overlapping runs and feeds the combined flow, so the UI shows running before any
     * session row exists.
     */
    private val _isRunning = MutableStateFlow(false)

    init {
        viewModelScope.launch(dispatchersProvider.io) {
            // combine waits until all three flows have emitted once, then rebuilds the state
            // whenever any of them emits.
            combine(
                getLastSessionWithResultsUseCase(),
                getAppConfigUseCase(),
                _isRunning
            ) { sessionResult, configResult, running ->
                buildUiState(
                    sessionWithResults = sessionResult.getOrNull(),
                    config = configResult.getOrNull(),
                    isRunning = running,
                    error = sessionResult.exceptionOrNull()?.message
                )
            }.collect { _uiState.value = it }
        }
    }

    fun onRunSession() {
        // compareAndSet checks and sets the flag in one step, so a second tap during an active run
        // returns without launching another.
        if (!_isRunning.compareAndSet(false, true)) return
        viewModelScope.launch(dispatchersProvider.io) {
            // collect suspends until the run flow completes, so sending starts only afterwards;
            // failures are only logged here.
            runSessionUseCase().collect { result ->
                result.exceptionOrNull()?.let { Timber.w("RunSessionUseCase: ${it.message}")
                }
            }
            sendPendingSessionsToServerUseCase()
            // Cleared only after both the run and the send, so new runs stay blocked for the whole
            // sequence.
            _isRunning.value = false
        }
    }

    private fun buildUiState(
        sessionWithResults: SessionWithResults?,
        config: AppConfig?,
        isRunning: Boolean,
        error: String?
    ): SessionUiState {
        val session = sessionWithResults?.session
        val results = sessionWithResults?.results ?: emptyList()
        // A session without an end time is still in progress
        val running = isRunning || (session != null && session.endedAt == null)

        // Each configured endpoint gets a row once a session exists or a run is active, even
        // before it has any results, and its IP results keep their stored order.
        val endPointResults =
            if (session != null || running) {
                config?.endpoints?.map { endpoint ->
                    val ipResults = results
                        .filter { it.endpointId == endpoint.id }
                        .map { result ->
                            IpResultUiItem(
                                ip = result.ip,
                                success = result.success,
                                responseTimeMs = result.responseTime?.inWholeMilliseconds,
                                errorReason = result.errorReason
                            )
                        }
                    EndPointResultUiItem(
                        endpointId = endpoint.id,
                        host = endpoint.host,
                        port = endpoint.port,
                        protocol = endpoint.protocol,
                        ipResults = ipResults
                    )
                } ?: emptyList()
            } else {
                emptyList()
            }

        // No next time is shown while running or when the config is missing.
        val nextScheduledAt = if (!running) {
            config?.let {
                // For example, a session that ended at 1,000,000 ms with a 60,000 ms interval
                // gives 1,060,000. With no session, the current time is used, so the value moves
                // forward on each rebuild.
                val lastRunAt = session?.endedAt ?: System.currentTimeMillis()
                lastRunAt + it.interval.inWholeMilliseconds
            }
        } else {
            null
        }

        // Null is checked before endpoints, so a missing config reports NOT_DEFINED rather than
        // NO_ENDPOINTS.
        val configStatus = when {
            config == null -> AppConfigStatus.NOT_DEFINED
            config.endpoints.isEmpty() -> AppConfigStatus.NO_ENDPOINTS
            else -> AppConfigStatus.DEFINED
        }

        // sessionInfo stays null until a session has been stored.
        return SessionUiState(
            isRunning = running,
            sessionInfo = session?.let { SessionInfoUiItem(it.startedAt, it.endedAt) },
            endPointResults = endPointResults,
            nextScheduledAt = nextScheduledAt,
            appConfigStatus = configStatus,
            error = error
        )
    }
}
