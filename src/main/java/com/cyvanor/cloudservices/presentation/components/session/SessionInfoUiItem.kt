package com.cyvanor.cloudservices.presentation.components.session

/**
 * Session timing fields exposed to the UI.
 */
data class SessionInfoUiItem(
    val startedAt: Long,
    val endedAt: Long?
)
