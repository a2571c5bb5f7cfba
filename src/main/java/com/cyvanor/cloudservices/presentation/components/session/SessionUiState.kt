/*
 * Immutable snapshot of the session screen; its defaults describe an idle screen with no session,
 * results, schedule or error.
 */
package com.cyvanor.cloudservices.presentation.components.session

data class SessionUiState(
    val isRunning: Boolean = false,
    val sessionInfo: SessionInfoUiItem? = null,
    val endPointResults: List<EndPointResultUiItem> = emptyList(),
    val nextScheduledAt: Long? = null,
    val appConfigStatus: AppConfigStatus = AppConfigStatus.DEFINED,
    val error: String? = null,
)
